package com.talbenia.view;

import android.view.View;

import com.talbenia.ads.TalbeniaAds;

/**
 * The non personalized ads button: stores the refused consent for the ads and tells the callback.
 */
class NonPersonalizedAdsClickListener implements View.OnClickListener
{
    final FlatSplash.Listeners listeners;

    NonPersonalizedAdsClickListener(FlatSplash.Listeners listeners)
    {
        this.listeners = listeners;
    }

    @Override
    public void onClick(View v)
    {
        FlatSplash splash = listeners.splash;
        // The refusal is stored before the callback runs, so it is kept even when no callback is
        // set.
        TalbeniaAds.initialize(splash.getContext(), TalbeniaAds.CONSENT_NO);
        if (splash.data().callback != null)
            splash.data().callback.onConsent(false);
    }
}
