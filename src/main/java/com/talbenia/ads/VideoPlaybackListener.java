/*
 * Signals onCompleted on the design's rewardedCallback whenever a rewarded video's playback ends,
 * whatever percentViewed or fullyWatched report; playback start is ignored.
 */
package com.talbenia.ads;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

class VideoPlaybackListener implements AppLovinAdVideoPlaybackListener {

    final AppLovinAdDesign design;

    VideoPlaybackListener(AppLovinAdDesign design) {
        this.design = design;
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
        if (this.design.rewardedCallback != null) {
            this.design.rewardedCallback.onCompleted();
        }
    }

}
