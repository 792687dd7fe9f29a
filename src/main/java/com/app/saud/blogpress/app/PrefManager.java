/*
 * Reads the list layout choice from the app's default shared preferences, returning "small" when
 * the "list_layout" key has never been set.
 */
package com.app.saud.blogpress.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefManager {

    private final SharedPreferences pref;

    public PrefManager(Context context) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // "title-overlay", "large" or "small"
    public String getListLayout() {
        return pref.getString("list_layout", "small");
    }
}
