/*
 * Process-wide static defaults, read directly; the tests change autoPlay and then reset it.
 */
package app.iptv.core.common.player;

public class PlayerSettings {
    public static String defaultPlaylist = "default";
    public static boolean autoPlay = false;
}
