/*
 * Stand-in for the AppLovin SDK, which no registry serves. Nothing is drawn: showing an ad goes no
 * further than the display event.
 */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {

    private AppLovinAdDisplayListener displayListener;

    /**
     * Clicks are ignored here, unlike the real dialog.
     */
    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void showAndRender(AppLovinAd ad) {
        if (displayListener != null) {
            displayListener.adDisplayed(ad);
        }
    }

}
