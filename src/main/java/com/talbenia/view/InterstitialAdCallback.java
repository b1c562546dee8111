package com.talbenia.view;

import com.talbenia.ads.AdCallback;

/**
 * Loads the next interstitial of a view that carries ads once the shown one is closed.
 */
class InterstitialAdCallback extends AdCallback
{
    final ViewDesignAd view;

    InterstitialAdCallback(ViewDesignAd view)
    {
        this.view = view;
    }

    @Override
    public void onClosed()
    {
        super.onClosed();
        // Passes itself again, so every later interstitial also reloads when it closes.
        view.ads.loadInterstitial(this);
    }
}
