package com.talbenia.view;

import android.view.View;

import com.talbenia.ads.AdCallback;

/**
 * Loads the next rewarded ad of a view that carries ads once the shown one is closed; a completed
 * reward takes the banner away.
 */
class RewardedAdCallback extends AdCallback
{
    final ViewDesignAd view;

    RewardedAdCallback(ViewDesignAd view)
    {
        this.view = view;
    }

    @Override
    public void onClosed()
    {
        super.onClosed();
        // Only the banner container is hidden; the next rewarded ad still loads when this one
        // closes.
        view.ads.loadRewarded(this);
    }

    @Override
    public void onCompleted()
    {
        super.onCompleted();
        view.adContainer.setVisibility(View.GONE);
    }
}
