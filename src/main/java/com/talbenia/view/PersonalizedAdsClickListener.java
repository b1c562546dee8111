package com.talbenia.view;

import android.view.View;

import com.talbenia.ads.TalbeniaAds;

/**
 * The personalized ads button: stores the consent for the ads and tells the callback.
 */
class PersonalizedAdsClickListener implements View.OnClickListener
{
    final FlatSplash.Listeners listeners;

    PersonalizedAdsClickListener(FlatSplash.Listeners listeners)
    {
        this.listeners = listeners;
    }

    @Override
    public void onClick(View v)
    {
        FlatSplash splash = listeners.splash;
        // The consent is stored before the callback runs, so it is kept even when no callback is
        // set.
        TalbeniaAds.initialize(splash.getContext(), TalbeniaAds.CONSENT_YES);
        if (splash.data().callback != null)
            splash.data().callback.onConsent(true);
    }
}
