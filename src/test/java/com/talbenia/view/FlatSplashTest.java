/*
 * Tests FlatSplash, a first-run view that shows policy links with an Agree button and then a
 * consent panel for personalized or non-personalized ads. show() builds the view with fixed EULA
 * and privacy URLs, records every callback into calls, attaches it and idles the main looper. The
 * first-run flag lives in the default shared preferences under getFirstKey, and consent is stored
 * through TalbeniaAds. The tests cover panel switching, link text and taps, storing consent, and
 * replaying it on later runs.
 */
package com.talbenia.view;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talbenia.ads.TalbeniaAds;
import com.talbenia.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlatSplashTest {

    private static final String EULA = "https://example.com/eula";
    private static final String PRIVACY = "https://example.com/privacy";
    private AppCompatActivity activity;
    /**
     * Callback events in order, as short strings, compared against the expected lists.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private FlatSplash show() {
        FlatSplash splash = new FlatSplash(activity, R.style.Theme_Talbenia);
        splash.data().setUrlEula(EULA);
        splash.data().setUrlPrivacy(PRIVACY);
        splash.data().setCallback(new FlatSplash.Callback() {
            public void onAgree() { calls.add("agree"); }
            public void onConsent(boolean consent) { calls.add("consent " + consent); }
            public void onEula(String title, String url) { calls.add(title + " " + url); }
            public void onPrivacy(String title, String url) { calls.add(title + " " + url); }
        });
        activity.setContentView(splash);
        // Idling runs whatever the splash posted to the main looper on attach, before the panels
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static void assertPanels(FlatSplash splash, int policy, int consent) {
        // The policy panel and the consent panel are checked together as a pair of visibilities.
        assertEquals(policy, splash.view().getPolicyWrapper().getVisibility());
        assertEquals(consent, splash.view().getConsentWrapper().getVisibility());
    }

    @Test
    public void firstRunShowsPolicyLinksAndAgree() {
        FlatSplash splash = show();
        assertPanels(splash, View.VISIBLE, View.GONE);
        assertEquals("Agree", splash.view().getAgree().getText().toString());
        Spanned text = (Spanned) splash.view().getPolicy().getText();
        List<String> links = new ArrayList<>();
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class))
            links.add(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)) + " " + link.getURL());
        assertEquals(asList("End User License Agreement " + EULA, "Privacy Policy " + PRIVACY), links);
        assertEquals(asList(), calls);
        // Setting the URL rebuilds the policy text at once, and the text is read back without
        // re-attaching.
        splash.data().setUrlPrivacy("no url");
        text = (Spanned) splash.view().getPolicy().getText();
        assertEquals("an invalid URL leaves plain text", 1, text.getSpans(0, text.length(), URLSpan.class).length);
    }

    @Test
    public void agreeSwapsPanelsAndEndsFirstRun() {
        FlatSplash splash = show();
        splash.view().getAgree().performClick();
        assertPanels(splash, View.GONE, View.VISIBLE);
        // Agree stores false under the first-run key; the default of true stands for not yet
        // agreed.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(FlatSplash.getFirstKey(), true));
        assertEquals(asList("agree"), calls);
        activity.setContentView(new View(activity));
        // Re-attaching after the flag has been stored shows the consent panel, not the policy
        // panel.
        activity.setContentView(splash);
        assertPanels(splash, View.GONE, View.VISIBLE);
    }

    @Test
    public void consentButtonsStoreTheChoice() {
        FlatSplash splash = show();
        splash.view().getPersonalizedAds().performClick();
        // Each button stores its consent value at once, and the later click overwrites the earlier
        // one.
        assertEquals(TalbeniaAds.CONSENT_YES, TalbeniaAds.lastConsent(activity));
        splash.view().getNonPersonalizedAds().performClick();
        assertEquals(TalbeniaAds.CONSENT_NO, TalbeniaAds.lastConsent(activity));
        assertEquals(asList("consent true", "consent false"), calls);
    }

    @Test
    public void laterRunsReplayStoredConsent() {
        // A stored consent of yes while the first-run flag is still unset.
        TalbeniaAds.initialize(activity, TalbeniaAds.CONSENT_YES);
        show();
        assertEquals("first run waits for the user", asList(), calls);
        // commit writes synchronously, so the next show sees the cleared flag.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(FlatSplash.getFirstKey(), false).commit();
        // On a later run, the consent panel shows and the stored yes is reported to the callback.
        assertPanels(show(), View.GONE, View.VISIBLE);
        // Switching the stored consent to no makes the third show report false, which gives the
        // two entries checked below.
        TalbeniaAds.initialize(activity, TalbeniaAds.CONSENT_NO);
        show();
        assertEquals(asList("consent true", "consent false"), calls);
    }

    @Test
    public void linkTapsGoToCallback() {
        FlatSplash splash = show();
        // One link a line, tapped at the line's start: Robolectric's text metrics find that offset.
        splash.data().setLangPolicy("[EULA]<br>[PRIVACY]");
        tap(splash.view().getPolicy(), 0);
        tap(splash.view().getPolicy(), 1);
        assertEquals(asList("End User License Agreement " + EULA, "Privacy Policy " + PRIVACY), calls);
        // Taps go only to the callback, and no activity is started to open the URL.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    private static void tap(TextView view, int line) {
        Layout layout = view.getLayout();
        // One pixel right of the line's left edge, plus padding, lands on the line's first
        // character, and y is the line's vertical middle in view coordinates.
        float x = layout.getLineLeft(line) + view.getTotalPaddingLeft() + 1;
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        // A down event followed by an up event at the same point forms the tap that the text
        // view's link handling acts on.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
