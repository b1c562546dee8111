/*
 * Turns AppLovin load results into AdCallback events: a received ad becomes onLoaded and a failure
 * becomes onError. A null callback ignores both.
 */
package com.talbenia.ads;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

/**
 * Reports the banner's ad as loaded; the banner view shows it itself.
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
        if (callback != null) {
            callback.onLoaded();
        }
    }

    /**
     * The SDK's numeric code is kept in the text, so code 5 gives "failedToReceiveAd: 5".
     */
    @Override
    public void failedToReceiveAd(int errorCode) {
        if (callback != null) {
            callback.onError("failedToReceiveAd: " + errorCode);
        }
    }

}
