/*
 * Reads and writes single settings in one private preferences file. On write it picks the typed
 * SharedPreferences call from the runtime class of the value, and on read from the runtime class
 * of the default.
 */
package lm.tozmart.camera.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 相机参数的SharedPreferences读写，按值的类型存取。
 */
public class CameraSpUtils {
    private static final String FILE_NAME = "camera_param_config";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the value under its own type: String, Integer, Boolean, Float or Long.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        // Integer, Boolean, Float and Long keep their types; anything else is stored as its text,
        // so a Double becomes a String and null becomes "null".
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Reads the key with the type of the default value, which is returned when the key is unset.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = getSp(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A null default returns null when the key is unset; a default of any other class fails
        // the String cast; and a key stored under a different type makes SharedPreferences throw
        // ClassCastException.
        return sp.getString(key, (String) defaultValue);
    }
}
