package com.velsarix.frames.manphoto.exitpage;

import android.os.Environment;

import com.velsarix.frames.manphoto.AppConfig;

/**
 * Where the exit page's entries are kept: a JSON file under the app's external folder, written by
 * ExitActivity.saveItems and read by ExitActivity.
 */
public class ExitStore {

    public static String dataPath = Environment.getExternalStorageDirectory() + "/" + AppConfig.appName + "/.exit/exit_data.json";

    /**
     * Set once saveItems has written the file.
     */
    public static boolean saved;
}
