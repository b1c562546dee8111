package com.talbenia.ads;

import com.google.android.gms.ads.f.b_2;
import com.google.android.gms.ads.f.d;

/**
 * Implements d for rewarded ads: C goes to onClosed, L to onLoaded, a(int) to onError, a(b_2) to
 * onCompleted and w to onClicked. I, i and j have empty bodies, so those events never reach the
 * callback.
 */
class RewardedListener implements d {

    final Admob admob;

    final AdCallback callback;

    RewardedListener(Admob admob, AdCallback callback) {
        this.admob = admob;
        this.callback = callback;
    }

    @Override
    public void C() {
        if (callback != null) {
            callback.onClosed();
        }
    }

    @Override
    public void I() {

    }

    @Override
    public void L() {
        if (callback != null) {
            callback.onLoaded();
        }
    }

    @Override
    public void a(int error) {
        if (callback != null) {
            callback.onError("onRewardedVideoAdFailedToLoad: " + error);
        }
    }

    /**
     * The b_2 argument is not read. Only the event itself reaches the callback, and it arrives as
     * onCompleted.
     */
    @Override
    public void a(b_2 reward) {
        if (callback != null) {
            callback.onCompleted();
        }
    }

    @Override
    public void i() {

    }

    @Override
    public void j() {

    }

    @Override
    public void w() {
        if (callback != null) {
            callback.onClicked();
        }
    }

}
