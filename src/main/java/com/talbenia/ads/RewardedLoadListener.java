/*
 * Relays a rewarded ad's preload result to the callback passed to loadRewarded: onLoaded on
 * receipt, or onError with the code appended on failure. The received ad is not stored, because
 * showRewarded shows the design's rewardedAd object.
 */
package com.talbenia.ads;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

class RewardedLoadListener implements AppLovinAdLoadListener {

    final AppLovinAdDesign design;
    final AdCallback callback;

    RewardedLoadListener(AppLovinAdDesign design, AdCallback callback) {
        this.design = design;
        this.callback = callback;
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        if (this.callback != null) {
            this.callback.onLoaded();
        }
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        if (this.callback != null) {
            this.callback.onError("failedToReceiveAd: " + errorCode);
        }
    }

}
