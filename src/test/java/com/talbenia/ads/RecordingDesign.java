/*
 * Provider for tests that records calls instead of reaching any network. Each load stores its
 * callback, which also makes that ad type ready. Counters track interstitial loads and shows and
 * rewarded shows. The static last field gives tests the instance that TalbeniaAds built.
 */
package com.talbenia.ads;

import android.view.View;
import android.view.ViewGroup;

/** An app's own provider (AdBuilder.setAdsClass): keeps its callbacks and counts loads and shows. */
public class RecordingDesign extends AdDesign {

    /**
     * Each constructor call sets this, so it always points at the newest instance.
     */
    public static RecordingDesign last;

    public AdCallback banner, interstitial, rewarded;

    public int interstitialLoads, interstitialShows, rewardedShows;

    RecordingDesign(AdBuilder ad) {
        super(ad);
        last = this;
    }

    protected boolean isBanner() { return banner != null; }

    protected boolean isInterstitial() { return interstitial != null; }

    protected boolean isRewarded() { return rewarded != null; }

    protected void loadBanner(AdCallback c) { banner = c; }

    protected void loadInterstitial(AdCallback c) { interstitial = c; interstitialLoads++; }

    protected void loadRewarded(AdCallback c) { rewarded = c; }

    /**
     * Adds a plain View, so tests can tell this provider's banner apart by the child's class name.
     */
    protected void showBanner(ViewGroup parent) { parent.addView(new View(getContext())); }

    protected void showInterstitial() { interstitialShows++; }

    protected void showRewarded() { rewardedShows++; }

    /** A callback that writes down each event it gets. */
    public static class Events extends AdCallback {
        /**
         * Each event appends a word and a space, so the log reads as the events in call order.
         */
        public String log = "";
        public void onClicked() { log += "clicked "; }
        public void onClosed() { log += "closed "; }
        public void onCompleted() { log += "completed "; }
        public void onError(String cause) { log += "error:" + cause + " "; }
        public void onLoaded() { log += "loaded "; }
    }
}
