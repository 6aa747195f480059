package com.zalvabex.newos12.utilitys;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide flags kept apart from the "pre_lock" settings: "ston" (vendor auto-start prompt
 * answered) and "START_APP" (the lock service should run, also after a reboot).
 */
public class AppPref {
    private final SharedPreferences sharedPreferences;

    private AppPref(Context context) {
        sharedPreferences = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
    }

    public static AppPref getPref(Context context) {
        return new AppPref(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
