/*
 * Stand-in for the AppLovin SDK, which no registry serves: told when an ad is clicked.
 */
package com.applovin.sdk;

public interface AppLovinAdClickListener {

    void adClicked(AppLovinAd ad);

}
