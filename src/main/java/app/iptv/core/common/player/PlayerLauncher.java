/*
 * Builds an explicit Intent for BuiltInPlayerActivity and starts it from the given context, with
 * the stream's details stored as extras under fixed snake_case keys that the player reads back by
 * name.
 */
package app.iptv.core.common.player;

import android.content.Context;
import android.content.Intent;

public class PlayerLauncher {

    /** Starts the built-in player with every argument as an Intent extra. */
    public static void launch(Context context, String player, int streamId, String type, int position,
                              String url, String extension, String icon, String categoryId,
                              String epgChannelId, String name) {
        // These keys are what the receiving side reads, so renaming one breaks it; for example,
        // the list tests read "type", "category_id" and "name" back from the started Intent.
        Intent intent = new Intent(context, BuiltInPlayerActivity.class);
        intent.putExtra("player", player);
        intent.putExtra("stream_id", streamId);
        intent.putExtra("type", type);
        intent.putExtra("position", position);
        intent.putExtra("url", url);
        intent.putExtra("extension", extension);
        intent.putExtra("icon", icon);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("epg_channel_id", epgChannelId);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }
}
