/*
 * Sets the life cycle that every ad provider follows. The builder comes in through the constructor
 * and the context through create. After that, callers use load* with a callback, check is* and
 * then call show*. destroy ends the design. Subclasses read their ids from getAd.
 */
package com.talbenia.ads;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Base for one ad provider. Consent is pushed in by TalbeniaAds before create runs.
 */
public abstract class AdDesign {

    private AdBuilder ad;

    private Context context;

    private long timeConsent;

    private boolean useConsent;

    protected AdDesign(AdBuilder ad) {
        super();
        this.ad = ad;
    }

    /**
     * Whitespace-only text counts as empty, so "  " gives true. Providers use this check to skip
     * loads whose ids are unset.
     */
    protected static boolean empty(String data) {
        return data == null || data.trim().length() == 0;
    }

    /**
     * A subclass that overrides this must call super, or getContext stays null.
     */
    protected void create(Context context) {
        this.context = context;
    }

    protected abstract boolean isBanner();

    protected abstract boolean isInterstitial();

    protected abstract boolean isRewarded();

    protected abstract void loadBanner(AdCallback callback);

    protected abstract void loadInterstitial(AdCallback callback);

    protected abstract void loadRewarded(AdCallback callback);

    protected abstract void showBanner(ViewGroup parent);

    protected abstract void showInterstitial();

    protected abstract void showRewarded();

    protected void destroy() {
    }

    protected final AdBuilder getAd() {
        return ad;
    }

    protected final Context getContext() {
        return context;
    }

    protected final long getTimeConsent() {
        return timeConsent;
    }

    protected final boolean isUseConsent() {
        return useConsent;
    }

    /**
     * TalbeniaAds.create is the only caller shown. Until it runs, isUseConsent is false and
     * getTimeConsent is 0.
     */
    protected final void setConsent(boolean useConsent, long time) {
        this.useConsent = useConsent;
        timeConsent = time;
    }

}
