/*
 * Wraps one boolean key and its default, so callers can read and write it without repeating
 * either.
 */
package ee.valmero.prefs;

import android.content.SharedPreferences;

/**
 * One boolean value kept in SharedPreferences under a fixed key, read back as the default when nothing
 * has been stored.
 */
public class BooleanPreference {
    private final SharedPreferences preferences;
    private final String key;
    private final boolean defaultValue;

    public BooleanPreference(SharedPreferences preferences, String key, boolean defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public boolean get() {
        return preferences.getBoolean(key, defaultValue);
    }

    public void set(boolean value) {
        // apply() writes to disk asynchronously and reports no failure. A get() right afterwards
        // still returns the new value, because the in-memory copy updates at once.
        preferences.edit().putBoolean(key, value).apply();
    }
}
