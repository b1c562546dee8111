/*
 * Stand-in for Google's mobile ads SDK, which no registry serves, under the short name its callers
 * use: the rewarded video ad. There is no network: a(unitId, request) marks it loaded and hands the
 * listener its loaded event at once; A() tells whether it is loaded; show() goes no further than
 * the opening event. a(context) resumes it, c(context) pauses it, b(context) destroys it.
 */
package com.google.android.gms.ads.f;

import android.content.Context;

import com.google.android.gms.ads.d_2;

public class c_2 {

    private d listener;

    private boolean loaded;

    public boolean A() {
        return loaded;
    }

    public void a(Context context) {
    }

    public void a(d listener) {
        this.listener = listener;
    }

    public void a(String adUnitId, d_2 request) {
        loaded = true;
        if (listener != null) {
            listener.L();
        }
    }

    public void b(Context context) {
        listener = null;
        loaded = false;
    }

    public void c(Context context) {
    }

    /**
     * Unlike the real ad, no reward or close event follows.
     */
    public void show() {
        if (loaded && listener != null) {
            listener.I();
        }
    }

}
