/*
 * Reads an int from the app's default SharedPreferences and returns defValue when the key is
 * absent.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 读取默认 SharedPreferences
 */
public class PreferencesHelper {

    public static int getInt(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }
}
