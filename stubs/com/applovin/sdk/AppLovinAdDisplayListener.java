/*
 * Stand-in for the AppLovin SDK, which no registry serves: told when an ad is shown or hidden.
 */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);

}
