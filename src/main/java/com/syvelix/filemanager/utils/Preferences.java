/*
 * Static boolean get and set over the default shared preferences; a key that was never set reads
 * as the caller's default.
 */
package com.syvelix.filemanager.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's settings in its default shared preferences.
 */
public class Preferences {

    public static boolean getPreferenceBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setPreferenceBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory values at once and writes them to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
