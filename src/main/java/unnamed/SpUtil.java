/*
 * Typed access to one private SharedPreferences file. The runtime type of the default or the value
 * chooses the call: Boolean, Integer, Long, Float, and String for everything else. A key must be
 * read with the same type it was stored with. Reading a key stored as another type throws
 * ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.frame.application.App;

public class SpUtil {

    private static SharedPreferences sp() {
        return App.getInstance().getSharedPreferences("frame", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T def) {
        SharedPreferences sp = sp();
        Object v;
        if (def instanceof Boolean) {
            v = sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            v = sp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            v = sp.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            v = sp.getFloat(key, (Float) def);
        } else {
            // A null def also lands here and is read as a String.
            v = sp.getString(key, (String) def);
        }
        // The unchecked cast is safe only because T follows def, so get("k", 0) returns an
        // Integer.
        return (T) v;
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as a Double, fails this cast; a null value removes the key.
            editor.putString(key, (String) value);
        }
        // apply writes to disk in the background and returns at once; a get right after it already
        // sees the new value in memory.
        editor.apply();
    }
}
