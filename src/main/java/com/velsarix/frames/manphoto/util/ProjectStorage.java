package com.velsarix.frames.manphoto.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.velsarix.frames.manphoto.model.ItemState;

/**
 * Keeps each saved item's state as JSON in one preferences file, keyed by the item's PNG path.
 */
public class ProjectStorage {

    private final SharedPreferences store;

    public ProjectStorage(Context context) {
        store = context.getSharedPreferences("project_storage", Context.MODE_PRIVATE);
    }

    public void save(String json, String path) {
        store.edit().putString(path, json).commit();
    }

    /**
     * Replaces the state stored under path, or stores it when there is none yet.
     */
    public void update(String json, String path) {
        save(json, path);
    }

    /**
     * Returns null when nothing is stored under path.
     */
    public ItemState load(Gson gson, String path) {
        String json = path == null ? null : store.getString(path, null);
        return json == null ? null : gson.fromJson(json, ItemState.class);
    }
}
