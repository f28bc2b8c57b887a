/*
 * Reads and writes single values in one private preferences file. put picks the typed editor call
 * from the value's runtime type, and get picks the typed getter from the default's type, so a key
 * must be written and read with the same type.
 */
package gov.lanrario.lunzi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings, kept in the file that Flutter's shared_preferences writes, so a key
 * "flutter.x" is the value the Flutter side stored under "x". The default's type picks the getter.
 */
public class LanrarioSPUtils {

    private static final String FILE_NAME = "FlutterSharedPreferences";

    /**
     * Going through the application context means every caller opens the same file, whatever
     * context it passes.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, such as Double or String, is stored as its toString text.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory copy at once and writes to disk later, without reporting a
        // write failure.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = getPreferences(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }
}
