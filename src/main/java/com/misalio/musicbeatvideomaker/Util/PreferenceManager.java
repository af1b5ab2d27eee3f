/*
 * Stores one int index in private shared preferences, with 0 when none is saved. init must run
 * before either accessor, or the static field is still null.
 */
package com.misalio.musicbeatvideomaker.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept across runs. The Application class calls init at start-up.
 */
public class PreferenceManager {

    private static final String INDEX_ID = "index_id";
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("MBIX_preferences", Context.MODE_PRIVATE);
    }

    public static int getIndexId() {
        return preferences.getInt(INDEX_ID, 0);
    }

    public static void setIndexId(int indexId) {
        // apply writes to disk in the background, but getIndexId sees the new value at once.
        preferences.edit().putInt(INDEX_ID, indexId).apply();
    }
}
