/*
 * Adapts the AppLovin SDK to the AdDesign contract for banner, interstitial and rewarded ads. Each
 * load method creates or requests an ad and hands SDK events to small listener classes, which
 * forward them to an AdCallback. The interstitial and rewarded callbacks are kept in
 * package-visible fields because the display, click, reward and playback listeners receive only
 * this design. The is* checks report whether an ad object is held, and showBanner and
 * showInterstitial do nothing until the matching load has produced one.
 */
package com.talbenia.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

final class AppLovinAdDesign extends AdDesign {

    private AppLovinAdView bannerView;
    /**
     * Package-visible so the interstitial click and display listeners can read it when their
     * events fire; set by loadInterstitial.
     */
    AdCallback interstitialCallback;
    /**
     * Written by InterstitialLoadListener when an ad arrives and null until then, so
     * isInterstitial is false before the first successful load.
     */
    AppLovinAd interstitialAd;
    AdCallback rewardedCallback;
    private AppLovinIncentivizedInterstitial rewardedAd;

    AppLovinAdDesign(AdBuilder ad) {
        super(ad);
    }

    @Override
    protected void create(Context context) {
        super.create(context);

        // Consent is set before SDK initialisation, using the design's consent flag.
        AppLovinPrivacySettings.setHasUserConsent(this.isUseConsent(), context);
        AppLovinSdk.initializeSdk(context);
    }

    @Override
    protected void destroy() {
        super.destroy();

        if (this.bannerView != null) {
            this.bannerView.destroy();
        }
    }

    @Override
    protected boolean isBanner() {
        return this.bannerView != null;
    }

    @Override
    protected boolean isInterstitial() {
        return this.interstitialAd != null;
    }

    @Override
    protected boolean isRewarded() {
        return this.rewardedAd != null;
    }

    @Override
    protected void loadBanner(AdCallback callback) {
        // A repeated loadBanner destroys the previous view before replacing it.
        if (this.bannerView != null) {
            this.bannerView.destroy();
        }

        // isBanner becomes true here, before the ad itself has loaded.
        this.bannerView = new AppLovinAdView(AppLovinAdSize.BANNER, this.getContext());
        this.bannerView.setAdLoadListener(new AppLovinLoadListener(this, callback));
        this.bannerView.setAdClickListener(new AppLovinClickListener(this, callback));
        this.bannerView.loadNextAd();
    }

    @Override
    protected void loadInterstitial(AdCallback callback) {
        this.interstitialCallback = callback;

        AppLovinSdk sdk = AppLovinSdk.getInstance(this.getContext());
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new InterstitialLoadListener(this, callback));
    }

    @Override
    protected void loadRewarded(AdCallback callback) {
        this.rewardedCallback = callback;
        // Creates a fresh rewarded object on each load, so isRewarded is true from this point even
        // before preload finishes.
        this.rewardedAd = AppLovinIncentivizedInterstitial.create(this.getContext());
        this.rewardedAd.preload(new RewardedLoadListener(this, callback));
    }

    @Override
    protected void showBanner(ViewGroup container) {
        if (this.isBanner()) {
            container.addView(this.bannerView);
        }
    }

    @Override
    protected void showInterstitial() {
        if (this.isInterstitial()) {
            // Builds a new dialog with its own listeners on every show and renders the ad kept
            // from the last load.
            AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(
                    AppLovinSdk.getInstance(this.getContext()),
                    this.getContext());
            dialog.setAdDisplayListener(new InterstitialDisplayListener(this));
            dialog.setAdClickListener(new InterstitialClickListener(this));
            dialog.showAndRender(this.interstitialAd);
        }
    }

    @Override
    protected void showRewarded() {
        // Requires a prior loadRewarded, because rewardedAd is used here without a null check.
        this.rewardedAd.show(
                this.getContext(),
                new RewardListener(this),
                new VideoPlaybackListener(this),
                null,
                new RewardClickListener(this));
    }

}
