/*
 * Serves banner, interstitial and rewarded ads through the Google Mobile Ads SDK, using the ids
 * held by its AdBuilder. create passes the app id to the SDK. Each load method returns early when
 * the app id or the matching unit id is blank. Otherwise it replaces the previous ad object,
 * attaches a listener that turns SDK events into AdCallback calls, and sends a request built by
 * createAdRequest. Each show method first checks its is* test, so it does nothing when that test
 * fails.
 */
package com.talbenia.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.f_2;

public final class Admob extends AdDesign {

    private com.google.android.gms.ads.f_2 bannerView;

    private com.google.android.gms.ads.i interstitialAd;

    private com.google.android.gms.ads.f.c_2 rewardedAd;

    protected Admob(AdBuilder ad) {
        super(ad);
    }

    /**
     * AdMob reads "npa" = "1" as a request for non-personalized ads, so the extra is added only
     * when consent is off. The bundle is attached under the AdMobAdapter class. A new request is
     * built for every load.
     */
    private d_2 createAdRequest() {
        Bundle extras = new Bundle();
        if (!isUseConsent()) {
            extras.putString("npa", "1");
        }
        d_2.a_2 builder = new d_2.a_2();
        builder.a(AdMobAdapter.class, extras);
        return builder.a();
    }

    @Override
    protected void create(Context context) {
        super.create(context);
        // With a blank app id the SDK call is skipped, and since every load method checks the same
        // id, no ad is ever loaded.
        if (empty(getAd().getAppId())) {
            return;
        }
        com.google.android.gms.ads.j.a(context, getAd().getAppId());
    }

    @Override
    protected void destroy() {
        super.destroy();
        // Each field ends up null, so after destroy every is* check returns false.
        if (bannerView != null) {
            bannerView.a();
            bannerView = null;
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        if (rewardedAd != null) {
            rewardedAd.c(getContext());
            rewardedAd.b(getContext());
            rewardedAd = null;
        }
    }

    @Override
    protected boolean isBanner() {
        return bannerView != null;
    }

    @Override
    protected boolean isInterstitial() {
        return interstitialAd != null && interstitialAd.b();
    }

    @Override
    protected boolean isRewarded() {
        return rewardedAd != null && rewardedAd.A();
    }

    @Override
    protected void loadBanner(AdCallback callback) {
        if (empty(getAd().getAppId())) {
            return;
        }
        if (empty(getAd().getBannerId())) {
            return;
        }
        // The previous banner gets the same call that destroy uses before it is replaced.
        if (bannerView != null) {
            bannerView.a();
        }
        bannerView = new com.google.android.gms.ads.f_2(getContext());
        bannerView.setAdSize(e_2.g);
        bannerView.setAdUnitId(getAd().getBannerId());
        bannerView.setAdListener(new BannerListener(this, callback));
        bannerView.a(createAdRequest());
    }

    @Override
    protected void loadInterstitial(AdCallback callback) {
        if (empty(getAd().getAppId())) {
            return;
        }
        if (empty(getAd().getInterstitialId())) {
            return;
        }
        interstitialAd = new com.google.android.gms.ads.i(getContext());
        interstitialAd.a(getAd().getInterstitialId());
        interstitialAd.a(new InterstitialListener(this, callback));
        interstitialAd.a(createAdRequest());
    }

    @Override
    protected void loadRewarded(AdCallback callback) {
        if (empty(getAd().getAppId())) {
            return;
        }
        if (empty(getAd().getRewardedId())) {
            return;
        }
        // The old rewarded object gets the same two calls that destroy uses before a new one is
        // fetched.
        if (rewardedAd != null) {
            rewardedAd.c(getContext());
            rewardedAd.b(getContext());
        }
        rewardedAd = com.google.android.gms.ads.j.a(getContext());
        rewardedAd.a(new RewardedListener(this, callback));
        rewardedAd.a(getAd().getRewardedId(), createAdRequest());
        rewardedAd.a(getContext());
    }

    @Override
    protected void showBanner(ViewGroup parent) {
        if (isBanner()) {
            // isBanner only tests that the view exists, so the view can be added before its ad has
            // loaded.
            parent.addView(bannerView);
        }
    }

    @Override
    protected void showInterstitial() {
        if (isInterstitial()) {
            interstitialAd.c();
        }
    }

    @Override
    protected void showRewarded() {
        if (isRewarded()) {
            rewardedAd.show();
        }
    }

}
