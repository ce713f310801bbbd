/*
 * Reads the playlist name from the private "playlist" preferences and falls back to
 * PlayerSettings.defaultPlaylist. That static default is read on every call, so a change to it
 * takes effect at once.
 */
package app.iptv.core.ui.storage.playlist;

import android.content.Context;

import app.iptv.core.common.player.PlayerSettings;

/** The user's current playlist, kept in SharedPreferences. */
public class UserPlaylist {
    public Context context;

    public UserPlaylist(Context context) {
        this.context = context;
    }

    public String getName() {
        return context.getSharedPreferences("playlist", Context.MODE_PRIVATE)
                .getString("name", PlayerSettings.defaultPlaylist);
    }
}
