/*
 * Wraps one key of a SharedPreferences store as a String value. get falls back to the default
 * given at construction, while set and delete write through apply(), so the in-memory value
 * changes at once and the disk write follows later.
 */
package ee.valmero.prefs;

import android.content.SharedPreferences;

/**
 * One String value kept in SharedPreferences under a fixed key, read back as the default when nothing
 * has been stored.
 */
public class StringPreference {
    private final SharedPreferences preferences;
    private final String key;
    private final String defaultValue;

    public StringPreference(SharedPreferences preferences, String key, String defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String get() {
        return preferences.getString(key, defaultValue);
    }

    /**
     * True once a value has been stored under the key, even an empty one.
     */
    public boolean isSet() {
        return preferences.contains(key);
    }

    public void set(String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void delete() {
        // After removal isSet returns false and get returns the default again.
        preferences.edit().remove(key).apply();
    }
}
