/*
 * Stand-in for Google's mobile ads SDK, which no registry serves, under the short name its callers
 * use: a(context, appId) initialises the SDK, a(context) gives a rewarded video ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.f.c_2;

public class j {

    public static void a(Context context, String appId) {
    }

    public static c_2 a(Context context) {
        return new c_2();
    }

}
