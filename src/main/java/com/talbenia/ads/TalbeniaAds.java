/*
 * Picks one ad provider each time create runs and forwards the AdDesign calls to it, adding
 * consent, frequency and reward rules kept in the default SharedPreferences. initialize bumps the
 * counter that drives the choice. add or setXml fill a weighted list of builders. create then
 * selects a design, pushes the stored consent into it and creates it. Load calls wrap the caller's
 * callback, and show calls do nothing until create has found a design.
 */
package com.talbenia.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import com.talbenia.lib.R;
import com.talbenia.sdk.Helper;
import com.talbenia.sdk.Theme;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * <b>XML attributes</b><br>
 * <table border="1">
 * <tr><td>XML attribute</td><td>Property</td><td>Default</td></tr>
 * <tr><td>talbenia:adsClass</td><td>{@link TalbeniaAds#add(AdBuilder)}</td><td>-</td></tr>
 * <tr><td>talbenia:adsList</td><td>{@link TalbeniaAds#add(AdBuilder)}</td><td>-</td></tr>
 * <tr><td>talbenia:adsRatio</td><td>{@link TalbeniaAds#add(AdBuilder)}</td><td>1</td></tr>
 * <tr><td>talbenia:appData</td><td>{@link TalbeniaAds#add(AdBuilder)}</td><td>-</td></tr>
 * <tr><td>talbenia:appId</td><td>{@link TalbeniaAds#add(AdBuilder)}</td><td>-</td></tr>
 * <tr><td>talbenia:bannerColor</td><td>{@link TalbeniaAds#setBannerColor(int)}</td><td>Black</td></tr>
 * <tr><td>talbenia:bannerGravity</td><td>{@link TalbeniaAds#setBannerGravity(int)}</td><td>{@link Gravity#BOTTOM}</td></tr>
 * <tr><td>talbenia:bannerId</td><td>{@link TalbeniaAds#add(AdBuilder)}</td><td>-</td></tr>
 * <tr><td>talbenia:interstitialEvery</td><td>{@link TalbeniaAds#setInterstitialEvery(int)}</td><td>10</td></tr>
 * <tr><td>talbenia:interstitialId</td><td>{@link TalbeniaAds#add(AdBuilder)}</td><td>-</td></tr>
 * <tr><td>talbenia:langAvailable</td><td>{@link TalbeniaAds#setLangAvailable(String)}</td><td>{@code R.string.talbenia_ads_available}</td></tr>
 * <tr><td>talbenia:langUnavailable</td><td>{@link TalbeniaAds#setLangUnavailable(String)}</td><td>{@code R.string.talbenia_ads_unavailable}</td></tr>
 * <tr><td>talbenia:rewardedId</td><td>{@link TalbeniaAds#add(AdBuilder)}</td><td>-</td></tr>
 * </table>
 */
public class TalbeniaAds extends AdDesign {

    /**
     * Values stored under consentUseKey by initialize; RewardedCallback resets the stored value to
     * CONSENT_ASK after a completed rewarded ad.
     */
    public static final int CONSENT_ASK = 0;

    public static final int CONSENT_NO = 2;

    public static final int CONSENT_YES = 1;

    /**
     * Counts initialize calls; selectDesign turns this count into the choice between the default
     * design and the added builders.
     */
    private static final String adCountKey = TalbeniaAds.class.getName() + ".ad.count";

    /**
     * Time in milliseconds of the last consent change. It stays 0 while initialize has only ever
     * stored the value it found, which includes a first run with CONSENT_ASK.
     */
    private static final String consentTimeKey = TalbeniaAds.class.getName() + ".consent.time";

    private static final String consentUseKey = TalbeniaAds.class.getName() + ".consent.use";

    /**
     * Counts showInterstitialEvery calls made while an interstitial was ready; initialize resets
     * it to 0.
     */
    private static final String interstitialCountKey = TalbeniaAds.class.getName() + ".ad.interstitial.count";

    private static final String interstitialShownKey = TalbeniaAds.class.getName() + ".ad.interstitial.shown";

    /**
     * Package-visible so RewardedCallback can set it. initialize clears it.
     */
    static final String rewardedCompletedKey = TalbeniaAds.class.getName() + ".ad.rewarded.completed";

    /**
     * A builder added with ratio 3 appears three times, so it is picked three times as often as
     * one with ratio 1.
     */
    private final List<AdBuilder> adBuilders = new ArrayList<AdBuilder>();

    /**
     * selectDesign returns this instance for every fifth count, and the same object is reused
     * across create calls.
     */
    private final AdDesign defaultDesign = new AppLovinAdDesign(null);

    final SharedPreferences prefs;

    /**
     * The constructor's context, used for strings, styled attributes and the dialog; create works
     * with the context passed to it instead.
     */
    private final Context ownerContext;

    /**
     * null until create finds a design, or when selection fails; every forwarding method returns
     * early in that case.
     */
    private AdDesign currentDesign;

    private int bannerColor;

    private int bannerGravity;

    private int interstitialEvery;

    private String langAvailable;

    private String langUnavailable;

    public TalbeniaAds(Context context) {
        super(new AdBuilder());
        ownerContext = context;
        // This is the same default preferences file that the static initialize and lastConsent
        // use, so their writes are seen here.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        try {
            // Helper.md5 of the applovin.sdk.key meta-data must equal the fixed string, or
            // construction fails with IllegalStateException. A NameNotFoundException skips the
            // check.
            if (!"FuinJVWMhwEYRIMvljBOCA".equals(Helper.md5(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("applovin.sdk.key")))) {
                throw new IllegalStateException("You are not allowed to replace applovin.sdk.key in AndroidManifest.xml");
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        bannerColor = Color.BLACK;
        bannerGravity = Gravity.BOTTOM;
        // With 10, showInterstitialEvery shows on every tenth counted call.
        interstitialEvery = 10;
        langAvailable = context.getString(R.string.talbenia_ads_available);
        langUnavailable = context.getString(R.string.talbenia_ads_unavailable);
    }

    /**
     * @return the preference key under which the consent is stored
     */
    static String getConsentUseKey() {
        return consentUseKey;
    }

    /**
     * Turns ".ads.Admob" into "com.talbenia.ads.Admob" and leaves full names as they are. A null
     * name makes the caller's Class.forName throw, and that builder is skipped.
     */
    private String resolveClassName(String className) {
        if (className == null) {
            return null;
        } else if (className.startsWith(".")) {
            return "com.talbenia" + className;
        }
        return className;
    }

    /**
     * With no builders this returns null, and the default design is not used either. Otherwise
     * counts 0, 5, 10 and so on give defaultDesign. Other counts index the list with count - count
     * / 5, which closes the gaps left by those slots, so the rotation continues across them. With
     * two entries, counts 1, 2, 3, 4, 6 and 7 give indexes 1, 0, 1, 0, 1 and 0.
     */
    private AdDesign selectDesign() {
        if (adBuilders.size() == 0) {
            return null;
        }
        int count = prefs.getInt(adCountKey, 0);
        if ((count % 5) == 0) {
            return defaultDesign;
        }
        AdBuilder builder = adBuilders.get((count - count / 5) % adBuilders.size());
        try {
            // The class needs a constructor that takes an AdBuilder. setAccessible lets protected
            // ones such as Admob's be called, and any reflective failure is printed and yields
            // null.
            Constructor<? extends AdDesign> c = builder.getAdsClass().getDeclaredConstructor(AdBuilder.class);
            c.setAccessible(true);
            return c.newInstance(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The consent time changes only if the stored consent was not already CONSENT_ASK.
     */
    public static void initialize(Context context) {
        initialize(context, CONSENT_ASK);
    }

    /**
     * Stores the consent, and the time when it changed. Each time it's called, it increases adCountKey,
     * sets interstitialCountKey to zero and sets interstitialShownKey and rewardedCompletedKey to false.
     *
     * @param context the context
     * @param consent one of {@link TalbeniaAds#CONSENT_ASK}, {@link TalbeniaAds#CONSENT_YES} or {@link TalbeniaAds#CONSENT_NO}
     */
    public static void initialize(Context context, int consent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // The old value is read before the write so the timestamp moves only when consent changes.
        // With YES stored at time T, initialize(ctx, YES) keeps T, while initialize(ctx, NO)
        // writes the current time.
        int lastUse = lastConsent(context);
        prefs.edit().putInt(consentUseKey, consent).putLong(consentTimeKey, lastUse == consent ? prefs.getLong(consentTimeKey, 0) : System.currentTimeMillis()).putInt(adCountKey, prefs.getInt(adCountKey, 0) + 1).putInt(interstitialCountKey, 0).putBoolean(interstitialShownKey, false).putBoolean(rewardedCompletedKey, false).apply();
    }

    /**
     * Gives the last stored consent.
     *
     * @param context the context
     *
     * @return the value of last consent, or {@link TalbeniaAds#CONSENT_ASK} if it's not defined
     */
    public static int lastConsent(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getInt(consentUseKey, TalbeniaAds.CONSENT_ASK);
    }

    public void add(AdBuilder builder) {
        if (builder == null) {
            return;
        }
        // The same builder object is added each time, so later changes to it show in every copy.
        for (int i = 0; i < builder.getAdsRatio(); ++i) {
            adBuilders.add(builder);
        }
    }

    @Override
    public void create(Context context) {
        // Must run after add or setXml, since selectDesign reads the builder list.
        super.create(context);
        currentDesign = selectDesign();
        if (currentDesign == null) {
            return;
        }
        // Anything but CONSENT_NO counts as consent, so CONSENT_ASK behaves like CONSENT_YES for
        // the design. The time is 0 when no change was recorded.
        currentDesign.setConsent(lastConsent(context) != TalbeniaAds.CONSENT_NO, prefs.getLong(consentTimeKey, 0));
        currentDesign.create(context);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (currentDesign == null) {
            return;
        }
        currentDesign.destroy();
    }

    public int getBannerColor() {
        return bannerColor;
    }

    public int getBannerGravity() {
        return bannerGravity;
    }

    @Override
    public boolean isBanner() {
        if (currentDesign == null) {
            return false;
        }
        // Also false once a rewarded ad is completed, until initialize clears
        // rewardedCompletedKey; isInterstitial and isRewarded follow the same rule.
        return currentDesign.isBanner() && !isRewardedCompleted();
    }

    @Override
    public boolean isInterstitial() {
        if (currentDesign == null) {
            return false;
        }
        return currentDesign.isInterstitial() && !isRewardedCompleted();
    }

    @Override
    public boolean isRewarded() {
        if (currentDesign == null) {
            return false;
        }
        return currentDesign.isRewarded() && !isRewardedCompleted();
    }

    public boolean isRewardedCompleted() {
        return prefs.getBoolean(rewardedCompletedKey, false);
    }

    @Override
    public void loadBanner(AdCallback callback) {
        if (currentDesign == null) {
            return;
        }
        // The wrapper is created even for a null callback, so the design never receives null.
        currentDesign.loadBanner(new BannerCallback(this, callback));
    }

    @Override
    public void loadInterstitial(AdCallback callback) {
        if (currentDesign == null) {
            return;
        }
        currentDesign.loadInterstitial(new InterstitialCallback(this, callback));
    }

    @Override
    public void loadRewarded(AdCallback callback) {
        if (currentDesign == null) {
            return;
        }
        // RewardedCallback records completion in the preferences before passing the event on.
        currentDesign.loadRewarded(new RewardedCallback(this, callback));
    }

    public void setBannerColor(int bannerColor) {
        this.bannerColor = bannerColor;
    }

    public void setBannerGravity(int bannerGravity) {
        this.bannerGravity = bannerGravity;
    }

    /**
     * Must not be 0, because showInterstitialEvery computes count % interstitialEvery, which
     * throws ArithmeticException for 0.
     */
    public void setInterstitialEvery(int interstitialEvery) {
        this.interstitialEvery = interstitialEvery;
    }

    public void setLangAvailable(String langAvailable) {
        this.langAvailable = langAvailable;
    }

    public void setLangUnavailable(String langUnavailable) {
        this.langUnavailable = langUnavailable;
    }

    /**
     * The adsClass attribute adds one builder built from the view's own attributes, and each style
     * listed in adsList adds another. Each builder has ratio 1 unless adsRatio is set. The current
     * field values are passed as fallbacks, and the lang texts change only when their attribute is
     * present.
     */
    public void setXml(AttributeSet set, int defStyleAttr) {
        if (!Theme.available(set, defStyleAttr)) {
            return;
        }
        Theme theme = new Theme(ownerContext, set, defStyleAttr, R.styleable.TalbeniaAds, R.styleable.TalbeniaAds_talbeniaAds);
        setBannerColor(theme.getColor(R.styleable.TalbeniaAds_bannerColor, bannerColor));
        setBannerGravity(theme.getInteger(R.styleable.TalbeniaAds_bannerGravity, bannerGravity));
        setInterstitialEvery(theme.getInteger(R.styleable.TalbeniaAds_interstitialEvery, interstitialEvery));
        if (theme.hasValue(R.styleable.TalbeniaAds_adsClass)) {
            try {
                // A class name that starts with "." is prefixed with "com.talbenia".
                add(new AdBuilder().setAdsClass((Class<? extends AdDesign>) Class.forName(resolveClassName(theme.getString(R.styleable.TalbeniaAds_adsClass)))).setAdsRatio(theme.getInt(R.styleable.TalbeniaAds_adsRatio, 1)).setAppId(theme.getString(R.styleable.TalbeniaAds_appId)).setAppData(theme.getString(R.styleable.TalbeniaAds_appData)).setBannerId(theme.getString(R.styleable.TalbeniaAds_bannerId)).setInterstitialId(theme.getString(R.styleable.TalbeniaAds_interstitialId)).setRewardedId(theme.getString(R.styleable.TalbeniaAds_rewardedId)));
            } catch (Exception e) {
                // A class that cannot be loaded only prints the trace, and no builder is added.
                e.printStackTrace();
            }
        }
        if (theme.hasValue(R.styleable.TalbeniaAds_adsList)) {
            TypedArray list = theme.obtainTypedArray(R.styleable.TalbeniaAds_adsList, 0);
            for (int i = 0; i < list.length(); ++i) {
                int id = list.getResourceId(i, 0);
                // Array items that are not resource references return 0 and are skipped.
                if (id == 0) {
                    continue;
                }
                // Each listed style is read with the same styleable, so it uses the same attribute
                // names as the view itself.
                TypedArray entry = ownerContext.obtainStyledAttributes(id, R.styleable.TalbeniaAds);
                try {
                    add(new AdBuilder().setAdsClass((Class<? extends AdDesign>) Class.forName(resolveClassName(entry.getString(R.styleable.TalbeniaAds_adsClass)))).setAdsRatio(entry.getInt(R.styleable.TalbeniaAds_adsRatio, 1)).setAppId(entry.getString(R.styleable.TalbeniaAds_appId)).setAppData(entry.getString(R.styleable.TalbeniaAds_appData)).setBannerId(entry.getString(R.styleable.TalbeniaAds_bannerId)).setInterstitialId(entry.getString(R.styleable.TalbeniaAds_interstitialId)).setRewardedId(entry.getString(R.styleable.TalbeniaAds_rewardedId)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Recycled after the try, so a failed entry still releases its array.
                entry.recycle();
            }
            list.recycle();
        }
        if (theme.hasValue(R.styleable.TalbeniaAds_langAvailable)) {
            setLangAvailable(theme.getString(R.styleable.TalbeniaAds_langAvailable, langAvailable));
        }
        if (theme.hasValue(R.styleable.TalbeniaAds_langUnavailable)) {
            setLangUnavailable(theme.getString(R.styleable.TalbeniaAds_langUnavailable, langUnavailable));
        }
        theme.recycle();
    }

    @Override
    public void showBanner(ViewGroup parent) {
        if (currentDesign == null) {
            return;
        }
        currentDesign.showBanner(parent);
    }

    @Override
    public void showInterstitial() {
        if (currentDesign == null) {
            return;
        }
        currentDesign.showInterstitial();
    }

    /**
     * With interstitialEvery 10, calls 1 to 9 only count and the 10th shows the ad. The count is
     * stored, so it carries over between runs until initialize sets it back to 0. A call made
     * while no interstitial is ready leaves the count unchanged.
     */
    public void showInterstitialEvery() {
        if (!isInterstitial()) {
            return;
        }
        int count = prefs.getInt(interstitialCountKey, 0) + 1;
        if (count % interstitialEvery == 0) {
            showInterstitial();
        }
        prefs.edit().putInt(interstitialCountKey, count).apply();
    }

    @Override
    public void showRewarded() {
        if (currentDesign == null) {
            return;
        }
        currentDesign.showRewarded();
    }

    /**
     * The OK button appears only when isRewarded is true, which also requires that no reward is
     * completed. The cancel button has a null listener, so it only dismisses the dialog.
     */
    public void showRewardedDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ownerContext);
        if (isRewarded()) {
            builder.setMessage(langAvailable);
            builder.setPositiveButton(android.R.string.ok, new RewardDialogListener(this));
        } else {
            builder.setMessage(langUnavailable);
        }
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

}
