/*
 * Holds one process-wide wrapper over the default SharedPreferences; getInstance returns null
 * until init has run. Writes use apply, so they show at once in memory and reach disk later.
 */
package com.yq.applock.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class PreferenceHelper {

    private static PreferenceHelper instance;
    private final SharedPreferences prefs;

    private PreferenceHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void init(Context context) {
        instance = new PreferenceHelper(context);
    }

    public static PreferenceHelper getInstance() {
        return instance;
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public Set<String> getLockedApps() {
        // The empty default means no locked apps yields an empty set, not null.
        return prefs.getStringSet("locked_apps", new HashSet<String>());
    }

    public void setAppLocked(String packageName, boolean locked) {
        // Copied first, as a set returned by SharedPreferences must not be modified in place.
        Set<String> apps = new HashSet<>(getLockedApps());
        // Remove then add makes repeats harmless: locking twice leaves one entry, unlocking an
        // unlisted app changes nothing.
        apps.remove(packageName);
        if (locked) {
            apps.add(packageName);
        }
        prefs.edit().putStringSet("locked_apps", apps).apply();
    }
}
