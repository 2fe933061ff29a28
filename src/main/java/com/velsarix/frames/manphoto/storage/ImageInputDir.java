/*
 * Builds a hidden ".image_input" folder path under external storage and the app's name, creating
 * the folder first if it is missing.
 */
package com.velsarix.frames.manphoto.storage;

import android.os.Environment;

import com.velsarix.frames.manphoto.AppConfig;

import java.io.File;

public class ImageInputDir {
    public static String getImageInputPath() {

        File directory = new File((Environment
                .getExternalStorageDirectory() + "/" + AppConfig.appName + "/.image_input"));
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // Rebuilds the same path string with no trailing slash, even if mkdirs failed.
        return Environment
                .getExternalStorageDirectory() + "/" + AppConfig.appName + "/.image_input";
    }
}
