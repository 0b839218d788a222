package nt.cleanmydevice.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and counters, kept in one SharedPreferences file.
 */
public class SpUtil {
    /**
     * The single instance is created eagerly, but init must run before any get or put, or
     * preferences is null and the call throws NullPointerException.
     */
    private static final SpUtil instance = new SpUtil();
    private SharedPreferences preferences;

    public static SpUtil getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The file is named after the package and is private to this app.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background; getters see the new value straight away.
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }
}
