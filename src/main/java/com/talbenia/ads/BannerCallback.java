package com.talbenia.ads;

/**
 * Wraps the caller's banner callback, which may be null. It adds no behaviour of its own, but
 * gives TalbeniaAds one place to hook banner events.
 */
class BannerCallback extends AdCallback {

    final TalbeniaAds ads;

    final AdCallback callback;

    BannerCallback(TalbeniaAds ads, AdCallback callback) {
        super();
        this.ads = ads;
        this.callback = callback;
    }

    @Override
    public void onClicked() {
        super.onClicked();
        if (callback != null) {
            callback.onClicked();
        }
    }

    @Override
    public void onClosed() {
        super.onClosed();
        if (callback != null) {
            callback.onClosed();
        }
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        if (callback != null) {
            callback.onCompleted();
        }
    }

    @Override
    public void onError(String cause) {
        super.onError(cause);
        if (callback != null) {
            callback.onError(cause);
        }
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        if (callback != null) {
            callback.onLoaded();
        }
    }

}
