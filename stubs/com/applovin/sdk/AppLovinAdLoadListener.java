/*
 * Stand-in for the AppLovin SDK, which no registry serves: told when an ad arrives or fails to.
 */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);

}
