/*
 * Robolectric test of the AppLovin provider built from an empty builder. Each load makes its ad
 * type ready, and a loaded banner does not count as an interstitial. The click, display, load,
 * reward and playback listeners deliver their events to the callback stored for the matching ad
 * type.
 */
package com.talbenia.ads;

import static org.junit.Assert.*;

import com.applovin.sdk.AppLovinAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLovinAdDesignTest {

    @Test
    public void forwardsAppLovinEventsToTheCallbacks() {
        AppLovinAdDesign design = new AppLovinAdDesign(new AdBuilder());
        design.create(RuntimeEnvironment.getApplication());
        RecordingDesign.Events banner = new RecordingDesign.Events();
        RecordingDesign.Events interstitial = new RecordingDesign.Events();
        RecordingDesign.Events rewarded = new RecordingDesign.Events();
        AppLovinAd ad = new AppLovinAd();

        design.loadBanner(banner);
        assertTrue(design.isBanner());
        assertFalse("a banner is no interstitial", design.isInterstitial());

        design.loadInterstitial(interstitial);
        assertTrue(design.isInterstitial());
        // The click and display listeners get only the provider, so their events must reach the
        // callback that loadInterstitial kept.
        new InterstitialClickListener(design).adClicked(ad);
        new InterstitialDisplayListener(design).adHidden(ad);
        new InterstitialLoadListener(design, interstitial).failedToReceiveAd(204);

        design.loadRewarded(rewarded);
        new RewardClickListener(design).adClicked(ad);
        new RewardListener(design).userDeclinedToViewAd(ad);
        new RewardListener(design).validationRequestFailed(ad, 7);
        // With these arguments the playback end still logs completed, and it comes after the
        // validation error.
        new VideoPlaybackListener(design).videoPlaybackEnded(ad, 50, false);

        // The banner log holds only its load, so none of the interstitial or rewarded events leak
        // into it.
        assertEquals("loaded ", banner.log);
        assertEquals("loaded clicked closed error:failedToReceiveAd: 204 ", interstitial.log);
        assertEquals("loaded clicked closed error:validationRequestFailed: 7 completed ", rewarded.log);
    }
}
