/*
 * Forwards clicks during a rewarded ad to the design's rewardedCallback, looked up when the click
 * happens rather than fixed at construction.
 */
package com.talbenia.ads;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;

class RewardClickListener implements AppLovinAdClickListener {

    final AppLovinAdDesign design;

    RewardClickListener(AppLovinAdDesign design) {
        this.design = design;
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        if (this.design.rewardedCallback != null) {
            this.design.rewardedCallback.onClicked();
        }
    }

}
