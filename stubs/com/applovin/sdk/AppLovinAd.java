/*
 * Stand-in for the AppLovin SDK, which no registry serves: a blank placeholder ad. Only the members
 * that com.talbenia.ads calls are here.
 */
package com.applovin.sdk;

public class AppLovinAd {

    private static long lastAdIdNumber;

    private final long adIdNumber;

    public AppLovinAd() {
        adIdNumber = ++lastAdIdNumber;
    }

    public long getAdIdNumber() {
        return adIdNumber;
    }

}
