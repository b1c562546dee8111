/*
 * Robolectric tests of how PDFReader lays out its ad banner and content frame and how it reacts to
 * ad callbacks. Each test builds a resumed AppCompatActivity, wraps it in UnlistedContext, and
 * calls TalbeniaAds.initialize on that context before any reader exists. One test checks the
 * style-driven banner and then starts TalbeniaAds again to load a banner. The other test registers
 * a RecordingDesign and fires its interstitial and rewarded callbacks by hand.
 */
package com.talbenia.view;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.f_2;
import com.talbenia.UnlistedContext;
import com.talbenia.ads.AdBuilder;
import com.talbenia.ads.RecordingDesign;
import com.talbenia.ads.TalbeniaAds;
import com.talbenia.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PDFReaderTest {

    private AppCompatActivity activity;

    private Context ctx;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so setContentView attaches
        // the reader to a live window.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ctx = new UnlistedContext(activity);
        TalbeniaAds.initialize(ctx); // start count 1: the second provider, not the default
    }

    @Test
    public void laysOutBannerAndContentFrameFromItsStyle() {
        PDFReader reader = new PDFReader(ctx, R.style.ads_reader);
        activity.setContentView(reader);
        RelativeLayout banner = reader.adContainer;
        // An f_2 as the first child shows which provider built the banner after the start in
        // setUp.
        assertTrue(banner.getChildAt(0) instanceof f_2);
        assertEquals(0xff123456, ((ColorDrawable) banner.getBackground()).getColor());
        // getRules() is indexed by verb constant: ALIGN_PARENT_TOP holds TRUE when set, and BELOW
        // holds the anchor view's id, so the frame sits under a banner pinned to the top.
        int[] bannerRules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        int[] frameRules = ((RelativeLayout.LayoutParams) reader.getFrame().getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, bannerRules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(banner.getId(), frameRules[RelativeLayout.BELOW]);

        RecordingDesign.last = null; // the next start takes the provider the style names itself
        TalbeniaAds.initialize(ctx);
        // create comes before loadBanner, so the design that RecordingDesign.last records exists
        // by the time the banner loads.
        reader.ads().create(ctx);
        reader.ads().loadBanner(null);
        assertNotNull(RecordingDesign.last.banner);
    }

    @Test
    public void reloadsClosedInterstitialAndDropsBannerAfterReward() {
        PDFReader reader = new PDFReader(ctx);
        // The builder is added before attaching, so setContentView creates this design and loads
        // one banner into adContainer.
        reader.ads().add(new AdBuilder().setAdsClass(RecordingDesign.class));
        activity.setContentView(reader);
        RecordingDesign design = RecordingDesign.last;
        assertEquals(1, reader.adContainer.getChildCount());

        design.interstitial.onClosed();
        // Two loads means the first one plus the reload the close triggers.
        assertEquals(2, design.interstitialLoads);
        design.rewarded.onCompleted();
        assertEquals(View.GONE, reader.adContainer.getVisibility());
        assertFalse(reader.ads().isBanner());
    }
}
