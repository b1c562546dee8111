/*
 * Stand-in for Google's mobile ads SDK, which no registry serves, under the short name its callers
 * use: the interstitial ad. There is no network: a(request) marks it loaded and hands the listener
 * its loaded event at once; b() tells whether it is loaded, c() shows it, which draws nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class i {

    private b_2 listener;

    private boolean loaded;

    public i(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    public void a(d_2 request) {
        loaded = true;
        if (listener != null) {
            listener.d();
        }
    }

    public boolean b() {
        return loaded;
    }

    /**
     * Unlike the real ad, fires no events.
     */
    public void c() {
    }

}
