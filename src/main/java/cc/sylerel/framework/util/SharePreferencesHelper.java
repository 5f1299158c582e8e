/*
 * Writes one string into a named SharedPreferences file opened with the given mode; apply writes
 * in the background, so the call returns before the value reaches disk.
 */
package cc.sylerel.framework.util;

import android.content.Context;

public class SharePreferencesHelper {
    private static SharePreferencesHelper instance = null;

    public static SharePreferencesHelper getInstance() {
        if (instance == null) {
            instance = new SharePreferencesHelper();
        }
        return instance;
    }

    public void setCommonPreferences(Context context, int mode, String file, String key, String value) {
        context.getSharedPreferences(file, mode).edit().putString(key, value).apply();
    }
}
