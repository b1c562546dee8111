/*
 * Stand-in for the AppLovin SDK, which no registry serves. There is no network: a load hands the
 * listener a blank placeholder ad at once.
 */
package com.applovin.sdk;

public class AppLovinAdService {

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        listener.adReceived(new AppLovinAd());
    }

}
