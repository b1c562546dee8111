/*
 * Stand-in for the AppLovin SDK, which no registry serves: with no ad server behind it, the consent
 * goes nowhere.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }

}
