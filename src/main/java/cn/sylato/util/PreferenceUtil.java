/*
 * Wraps one private preferences file named "preference" behind a lazily made singleton. Every
 * getter and setter goes through prefs(), which opens the file from the application's context if
 * init was never called, so callers may skip init. Writes use apply, and missing keys return 0, ""
 * or the given default.
 */
package cn.sylato.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sylato.UbiaApplication;

/**
 * One shared preferences file for app-wide settings. Until init is called it opens the file
 * through the application context.
 */
public class PreferenceUtil {

    private static PreferenceUtil instance;
    private SharedPreferences preferences;

    /**
     * Synchronized, so two threads cannot each create an instance.
     */
    public static synchronized PreferenceUtil getInstance() {
        if (instance == null) {
            instance = new PreferenceUtil();
        }
        return instance;
    }

    public void init(Context context) {
        // Uses the application context, so no activity passed in is held by the singleton.
        preferences = context.getApplicationContext().getSharedPreferences("preference", Context.MODE_PRIVATE);
    }

    /**
     * Lazily opens the file when init was not called first.
     */
    private SharedPreferences prefs() {
        if (preferences == null) {
            init(UbiaApplication.context);
        }
        return preferences;
    }

    public void putInt(String key, int value) {
        // apply saves to disk in the background, but a read straight after it sees the new value.
        prefs().edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // Gives "" rather than null when the key is missing.
        return prefs().getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
