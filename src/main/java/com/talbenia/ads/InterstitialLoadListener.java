/*
 * Receives the result of an interstitial request. A received ad is stored on the design, which
 * makes isInterstitial true and gives showInterstitial something to render, and then onLoaded
 * fires. A failure reaches onError with the SDK's numeric code appended to the message.
 */
package com.talbenia.ads;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

class InterstitialLoadListener implements AppLovinAdLoadListener {

    final AppLovinAdDesign design;
    final AdCallback callback;

    InterstitialLoadListener(AppLovinAdDesign design, AdCallback callback) {
        this.design = design;
        this.callback = callback;
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        this.design.interstitialAd = appLovinAd;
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
