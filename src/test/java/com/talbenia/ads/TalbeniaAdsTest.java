/*
 * Robolectric tests of TalbeniaAds, which chooses an ad provider on create and passes load and
 * show calls on to it. Every test uses an UnlistedContext around a fresh activity. Most tests add
 * RecordingDesign, so they can inspect its stored callbacks and counters through
 * RecordingDesign.last. TalbeniaAds.initialize is called, with or without a consent value, before
 * or between creates, and the tests check what the following create and the provider see.
 */
package com.talbenia.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talbenia.UnlistedContext;
import com.talbenia.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TalbeniaAdsTest {

    private Context ctx;

    @Before
    public void setUp() {
        ctx = new UnlistedContext(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
    }

    /**
     * Builds ads whose only provider is RecordingDesign. add comes before create, after which the
     * created provider is RecordingDesign.last.
     */
    private TalbeniaAds recordingAds() {
        TalbeniaAds ads = new TalbeniaAds(ctx);
        ads.add(new AdBuilder().setAdsClass(RecordingDesign.class));
        ads.create(ctx);
        return ads;
    }

    @Test
    public void refusesAWrongSdkKey() {
        // Installs a package whose metadata holds a wrong applovin.sdk.key. The constructor is
        // then given a context that reports this package's name, so the key check runs instead of
        // being skipped as it is for the unlisted package.
        PackageInfo info = new PackageInfo();
        info.packageName = "ads.wrongkey";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("applovin.sdk.key", "not-the-key");
        shadowOf(ctx.getPackageManager()).installPackage(info);
        Context app = new ContextWrapper(ctx) {
            @Override
            public String getPackageName() {
                return "ads.wrongkey";
            }
        };
        assertThrows(IllegalStateException.class, () -> new TalbeniaAds(app));
    }

    @Test
    public void defaultProviderLoadsAndShowsEachAd() {
        TalbeniaAds ads = new TalbeniaAds(ctx);
        // An empty builder selects the default provider. Each load here logs loaded at once, and
        // showing the banner adds exactly one child to its parent.
        ads.add(new AdBuilder());
        ads.create(ctx);
        RecordingDesign.Events events = new RecordingDesign.Events();
        ads.loadBanner(events);
        ads.loadInterstitial(events);
        ads.loadRewarded(events);
        assertEquals("loaded loaded loaded ", events.log);
        assertTrue(ads.isBanner() && ads.isInterstitial() && ads.isRewarded());
        FrameLayout parent = new FrameLayout(ctx);
        ads.showBanner(parent);
        assertEquals(1, parent.getChildCount());
        ads.showInterstitial();
        ads.showRewarded();
    }

    @Test
    public void rotatesProvidersByStartCountAndRatio() {
        TalbeniaAds ads = new TalbeniaAds(ctx);
        ads.add(new AdBuilder().setAdsClass(Admob.class).setAdsRatio(2).setAppId("app").setBannerId("banner"));
        ads.add(new AdBuilder().setAdsClass(RecordingDesign.class));
        String seen = "";
        // Seven starts in a row. Each create picks a provider for that start, and initialize
        // follows it before the next one. A fresh parent each time holds only that start's banner
        // view. The class names collected in seen give the order asserted below.
        for (int start = 0; start < 7; start++) {
            ads.create(ctx);
            // A null callback is accepted: the banner loads without anyone to notify.
            ads.loadBanner(null);
            FrameLayout parent = new FrameLayout(ctx);
            ads.showBanner(parent);
            seen += parent.getChildAt(0).getClass().getSimpleName() + " ";
            TalbeniaAds.initialize(ctx);
        }
        assertEquals("AppLovinAdView f_2 View f_2 f_2 AppLovinAdView View ", seen);
    }

    @Test
    public void consentReachesTheProviderAndARewardHidesAdsUntilNextStart() {
        TalbeniaAds.initialize(ctx, TalbeniaAds.CONSENT_NO);
        TalbeniaAds ads = recordingAds();
        // A refusal stored before create reaches the provider: it reports no consent use and a
        // nonzero consent time.
        assertFalse(RecordingDesign.last.isUseConsent());
        long time = RecordingDesign.last.getTimeConsent();
        assertNotEquals(0, time);
        // Storing the same refusal again and creating again keeps the consent time, so repeating
        // an answer does not change the stored time.
        TalbeniaAds.initialize(ctx, TalbeniaAds.CONSENT_NO);
        ads.create(ctx);
        assertEquals(time, RecordingDesign.last.getTimeConsent());
        RecordingDesign.Events events = new RecordingDesign.Events();
        ads.loadBanner(null);
        ads.loadInterstitial(null);
        ads.loadRewarded(events);
        assertTrue(ads.isBanner() && ads.isInterstitial() && ads.isRewarded());

        // Completing the reward reaches the rewarded callback, clears every ad type and resets the
        // stored consent to CONSENT_ASK.
        RecordingDesign.last.rewarded.onCompleted();
        assertEquals("completed ", events.log);
        assertFalse(ads.isBanner() || ads.isInterstitial() || ads.isRewarded());
        assertEquals(TalbeniaAds.CONSENT_ASK, TalbeniaAds.lastConsent(ctx));

        // A new answer followed by create makes ads usable again, so the hiding lasts only until
        // the next start.
        TalbeniaAds.initialize(ctx, TalbeniaAds.CONSENT_YES);
        ads.create(ctx);
        assertTrue(RecordingDesign.last.isUseConsent());
        ads.loadRewarded(null);
        assertTrue(ads.isRewarded());
    }

    @Test
    public void showsAnInterstitialEveryNthCallWhileOneIsReady() {
        TalbeniaAds.initialize(ctx);
        TalbeniaAds ads = recordingAds();
        // Ten calls in all, the first two before any interstitial is loaded, result in two
        // recorded shows.
        ads.setInterstitialEvery(3);
        ads.showInterstitialEvery();
        ads.showInterstitialEvery();
        ads.loadInterstitial(null);
        for (int i = 0; i < 8; i++) {
            ads.showInterstitialEvery();
        }
        assertEquals(2, RecordingDesign.last.interstitialShows);
    }

    @Test
    public void rewardedDialogOffersTheVideoOnlyWhenReady() {
        TalbeniaAds.initialize(ctx);
        TalbeniaAds ads = recordingAds();
        // Before any rewarded load, the dialog shows the unavailable text and hides its positive
        // button.
        ads.showRewardedDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.talbenia_ads_unavailable), message(dialog));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        ads.loadRewarded(null);
        ads.showRewardedDialog();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.talbenia_ads_available), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The show is counted only after the main looper has been idled following the click.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, RecordingDesign.last.rewardedShows);
    }

    /**
     * Reads the text of the dialog's standard message view.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
