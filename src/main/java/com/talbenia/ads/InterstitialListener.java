package com.talbenia.ads;

import com.google.android.gms.ads.b_2;

/**
 * Connects the Google Mobile Ads listener base b_2 to the interstitial. Each override keeps super
 * and then forwards: E to onClicked, a() to onClosed, a(int) to onError with its number, and d to
 * onLoaded. Every event is skipped when the callback is null.
 */
class InterstitialListener extends b_2 {

    final Admob admob;

    final AdCallback callback;

    InterstitialListener(Admob admob, AdCallback callback) {
        super();
        this.admob = admob;
        this.callback = callback;
    }

    @Override
    public void E() {
        super.E();
        if (callback != null) {
            callback.onClicked();
        }
    }

    @Override
    public void a() {
        super.a();
        if (callback != null) {
            callback.onClosed();
        }
    }

    @Override
    public void a(int error) {
        super.a(error);
        if (callback != null) {
            callback.onError("onAdFailedToLoad: " + error);
        }
    }

    @Override
    public void d() {
        super.d();
        if (callback != null) {
            callback.onLoaded();
        }
    }

}
