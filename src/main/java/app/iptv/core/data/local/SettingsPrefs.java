/*
 * Reads user settings from the private "settings" SharedPreferences file, and each getter falls
 * back to a fixed default when its key is absent. The tests write the same file and keys directly
 * to switch modes.
 */
package app.iptv.core.data.local;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs {

    /**
     * This is fetched again on each call, which costs little because the framework keeps one
     * SharedPreferences instance per file name within a process.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** "1" sorts A to Z, "2" Z to A; the default keeps the given order. */
    public static String getSortOrder(Context context) {
        return preferences(context).getString("sort_order", "0");
    }

    public static String getLanguage(Context context) {
        return preferences(context).getString("language", "English");
    }

    /** "m3u" for an m3u playlist; the default is the api. */
    public static String getPlayerType(Context context) {
        return preferences(context).getString("player_type", "api");
    }

    /** Seconds that a stream count may take. */
    public static int getTimeout(Context context) {
        return preferences(context).getInt("timeout", 10);
    }
}
