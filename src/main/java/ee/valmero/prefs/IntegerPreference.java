/*
 * Wraps one int key and its default, so callers can read and write it without repeating either.
 */
package ee.valmero.prefs;

import android.content.SharedPreferences;

/**
 * One int value kept in SharedPreferences under a fixed key, read back as the default when nothing
 * has been stored.
 */
public class IntegerPreference {
    private final SharedPreferences preferences;
    private final String key;
    private final int defaultValue;

    public IntegerPreference(SharedPreferences preferences, String key, int defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public int get() {
        // If a value of another type is stored under the same key, getInt throws
        // ClassCastException.
        return preferences.getInt(key, defaultValue);
    }

    public void set(int value) {
        // apply() writes to disk asynchronously and reports no failure. A later get() still sees
        // the new value at once.
        preferences.edit().putInt(key, value).apply();
    }
}
