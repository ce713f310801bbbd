// Stand-in for the ad network's native ad: the ad service is not rebuilt here. An ad holds the
// advertiser name, social context and call to action given to it.
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd {
    private final String advertiserName;
    private final String socialContext;
    private final String callToAction;

    public NativeAd(String advertiserName, String socialContext, String callToAction) {
        this.advertiserName = advertiserName;
        this.socialContext = socialContext;
        this.callToAction = callToAction;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdSocialContext() {
        return socialContext;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public boolean hasCallToAction() {
        return callToAction != null && !callToAction.isEmpty();
    }

    /** Makes the given views the ad's clickable views. */
    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
        // This only marks the views clickable and ignores view and mediaView; the ad library's
        // NativeAd also tracks clicks and impressions on them.
        for (View clickable : clickableViews) {
            clickable.setClickable(true);
        }
    }
}
