/*
 * Passes AppLovin click events to the AdCallback as onClicked, so callers see clicks the same way
 * for every provider. With a null callback, each click is dropped.
 */
package com.talbenia.ads;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;

class AppLovinClickListener implements AppLovinAdClickListener {

    final AppLovinAdDesign design;

    final AdCallback callback;

    AppLovinClickListener(AppLovinAdDesign design, AdCallback callback) {
        this.design = design;
        this.callback = callback;
    }

    @Override
    public void adClicked(AppLovinAd ad) {
        if (callback != null) {
            callback.onClicked();
        }
    }

}
