/*
 * Looks up the five views of a native ad row once, when the holder is created, and returns them
 * through getters so each bind can fill them from a NativeAd without calling findViewById again.
 * If an id is missing from the inflated row, its field stays null instead of failing here. The
 * tests read back the title, social context and call-to-action text, and check which views became
 * clickable.
 */
package app.ui.list;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.MediaView;
import com.stalkertvlatinosmarter.stalkertvlatinosmarteriptvbox.R;

/** Holds the views of an ad row (layout add_epg_source_layout). */
public class AdViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView socialContextView;
    public Button callToActionView;
    public ImageView iconView;
    public MediaView mediaView;

    public AdViewHolder(@NonNull View adView) {
        super(adView);
        titleView = adView.findViewById(R.id.native_ad_title);
        socialContextView = adView.findViewById(R.id.native_ad_social_context);
        callToActionView = adView.findViewById(R.id.native_ad_call_to_action);
        iconView = adView.findViewById(R.id.native_ad_icon);
        mediaView = adView.findViewById(R.id.native_ad_media);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSocialContextView() {
        return socialContextView;
    }

    public Button getCallToActionView() {
        return callToActionView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public MediaView getMediaView() {
        return mediaView;
    }
}
