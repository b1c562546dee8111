/*
 * Maps the reward outcomes of a rewarded ad onto the design's rewardedCallback. A declined view or
 * a rejected reward counts as onClosed, and an exceeded quota or a failed validation counts as
 * onError with a text message. A verified reward triggers nothing here.
 */
package com.talbenia.ads;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdRewardListener;

import java.util.Map;

class RewardListener implements AppLovinAdRewardListener {

    final AppLovinAdDesign design;

    RewardListener(AppLovinAdDesign design) {
        this.design = design;
    }

    @Override
    public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
        if (this.design.rewardedCallback != null) {
            this.design.rewardedCallback.onClosed();
        }
    }

    @Override
    public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
        if (this.design.rewardedCallback != null) {
            // The message carries the ad's id number, not the entries of the map.
            this.design.rewardedCallback.onError("userOverQuota: " + appLovinAd.getAdIdNumber());
        }
    }

    @Override
    public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
        if (this.design.rewardedCallback != null) {
            this.design.rewardedCallback.onClosed();
        }
    }

    /**
     * Successful viewing reaches the callback only through VideoPlaybackListener's onCompleted.
     */
    @Override
    public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
    }

    @Override
    public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
        if (this.design.rewardedCallback != null) {
            this.design.rewardedCallback.onError("validationRequestFailed: " + errorCode);
        }
    }

}
