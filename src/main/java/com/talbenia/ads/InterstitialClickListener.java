/*
 * Forwards clicks on a shown interstitial to the design's interstitialCallback, read at click
 * time, so the callback from the latest loadInterstitial receives them.
 */
package com.talbenia.ads;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;

class InterstitialClickListener implements AppLovinAdClickListener {

    final AppLovinAdDesign design;

    InterstitialClickListener(AppLovinAdDesign design) {
        this.design = design;
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        if (this.design.interstitialCallback != null) {
            this.design.interstitialCallback.onClicked();
        }
    }

}
