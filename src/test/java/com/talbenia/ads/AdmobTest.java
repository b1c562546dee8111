/*
 * Robolectric tests of the Admob provider. Without an app id, its load calls record no events and
 * leave no ad ready. With an app id, each load makes its ad type ready, and listener objects built
 * around the provider and a recording callback log the expected sequence of events. destroy then
 * clears every ad type.
 */
package com.talbenia.ads;

import static org.junit.Assert.*;

import android.content.Context;

import com.google.android.gms.ads.f.b_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdmobTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private final AdBuilder units = new AdBuilder().setBannerId("b").setInterstitialId("i").setRewardedId("r");

    @Test
    public void loadsNothingWithoutAnAppId() {
        Admob admob = new Admob(units);
        admob.create(ctx);
        RecordingDesign.Events events = new RecordingDesign.Events();
        admob.loadBanner(events);
        admob.loadInterstitial(events);
        admob.loadRewarded(events);
        // An empty log means no callback was called at all, not even with an error.
        assertEquals("", events.log);
        assertFalse(admob.isBanner() || admob.isInterstitial() || admob.isRewarded());
    }

    @Test
    public void forwardsAdmobEventsToTheCallbacks() {
        Admob admob = new Admob(units.setAppId("app"));
        admob.create(ctx);
        RecordingDesign.Events banner = new RecordingDesign.Events();
        RecordingDesign.Events interstitial = new RecordingDesign.Events();
        RecordingDesign.Events rewarded = new RecordingDesign.Events();
        admob.loadBanner(banner);
        admob.loadInterstitial(interstitial);
        admob.loadRewarded(rewarded);
        assertTrue(admob.isBanner() && admob.isInterstitial() && admob.isRewarded());

        // The listeners are called directly, so no network is needed. The logs below fix the order
        // of events that these calls must produce on the callback each listener was given.
        new BannerListener(admob, banner).a(3);
        new InterstitialListener(admob, interstitial).E();
        new InterstitialListener(admob, interstitial).a();
        RewardedListener listener = new RewardedListener(admob, rewarded);
        listener.w();
        listener.a(new b_2());
        listener.C();
        // Each logged event ends with a space, so every expected string keeps a trailing one.
        assertEquals("loaded error:onAdFailedToLoad: 3 ", banner.log);
        assertEquals("loaded clicked closed ", interstitial.log);
        assertEquals("loaded clicked completed closed ", rewarded.log);

        admob.destroy();
        // After destroy, none of the three ad types reports as ready, even though all three were
        // loaded.
        assertFalse(admob.isBanner() || admob.isInterstitial() || admob.isRewarded());
    }
}
