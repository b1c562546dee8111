package com.talbenia.view;

import android.preference.PreferenceManager;
import android.view.View;

/**
 * The agree button of the policy panel: ends the first run, swaps the policy panel for the consent
 * panel and tells the callback.
 */
class AgreeClickListener implements View.OnClickListener
{
    final FlatSplash.Listeners listeners;

    AgreeClickListener(FlatSplash.Listeners listeners)
    {
        this.listeners = listeners;
    }

    @Override
    public void onClick(View v)
    {
        FlatSplash splash = listeners.splash;
        // The first-run flag goes to the application's default preferences; apply() saves it
        // asynchronously.
        PreferenceManager.getDefaultSharedPreferences(splash.getContext().getApplicationContext()).edit()
                .putBoolean(FlatSplash.getFirstKey(), false).apply();
        splash.view().policyWrapper.setVisibility(View.GONE);
        splash.view().consentWrapper.setVisibility(View.VISIBLE);
        // The callback is optional; the panels swap even without one.
        if (splash.data().callback != null)
            splash.data().callback.onAgree();
    }
}
