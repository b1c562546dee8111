/*
 * Wraps the caller's rewarded callback for TalbeniaAds.loadRewarded. It forwards every event, but
 * on completion it first writes state to the shared preferences. That write changes how
 * TalbeniaAds answers its is* checks from then on.
 */
package com.talbenia.ads;

class RewardedCallback extends AdCallback {

    final TalbeniaAds ads;

    final AdCallback callback;

    RewardedCallback(TalbeniaAds ads, AdCallback callback) {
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
        // Completion is recorded before the caller hears of it. rewardedCompletedKey makes
        // TalbeniaAds's is* checks return false until the next initialize, and the consent use is
        // reset to CONSENT_ASK. apply updates the in-memory preferences at once, so
        // isRewardedCompleted reads true right away.
        ads.prefs.edit().putBoolean(TalbeniaAds.rewardedCompletedKey, true).putInt(TalbeniaAds.getConsentUseKey(), TalbeniaAds.CONSENT_ASK).apply();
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
