/*
 * Holds the fields of one exit-page entry, with version defaulting to zero.
 */
package com.velsarix.frames.manphoto.exitpage;

class ExitItem {
    String name,link,iconUrl,localUrl;
    String packageName;
    int version=0;
}
