package com.talbenia.ads;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

/**
 * Stores the received ad on the design for a later show, then reports it as loaded.
 */
class AppLovinLoadListener implements AppLovinAdLoadListener {

    final AppLovinAdDesign design;

    final AdCallback callback;

    AppLovinLoadListener(AppLovinAdDesign design, AdCallback callback) {
        this.design = design;
        this.callback = callback;
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        // Overwrites any ad received earlier.
        design.interstitialAd = ad;
        if (callback != null) {
            callback.onLoaded();
        }
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        if (callback != null) {
            callback.onError("failedToReceiveAd: " + errorCode);
        }
    }

}
