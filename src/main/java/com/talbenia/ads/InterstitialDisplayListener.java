/*
 * Reports a hidden interstitial as onClosed on the design's current interstitialCallback, looked
 * up when the event fires.
 */
package com.talbenia.ads;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

class InterstitialDisplayListener implements AppLovinAdDisplayListener {

    final AppLovinAdDesign design;

    InterstitialDisplayListener(AppLovinAdDesign design) {
        this.design = design;
    }

    /**
     * No callback method is called when the ad appears.
     */
    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        if (this.design.interstitialCallback != null) {
            this.design.interstitialCallback.onClosed();
        }
    }

}
