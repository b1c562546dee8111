/*
 * Base view that adds an ad banner and a content frame to ViewDesign's life cycle. initialize
 * creates TalbeniaAds from the XML attributes. onCreate, run on every attach, places a banner
 * container at the top or bottom and a frame filling the rest, which subclasses fill through
 * getFrame, and starts interstitial and rewarded loads. Configuration changes reload the ads, and
 * detach destroys them.
 */
package com.talbenia.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talbenia.ads.AdCallback;
import com.talbenia.ads.TalbeniaAds;
import com.talbenia.sdk.Helper;

public abstract class ViewDesignAd extends ViewDesign
{
    /**
     * These initializers run only after ViewDesign's constructor has already called initialize, so
     * the callbacks are null during initialize. ads has no initializer, so the value set there
     * survives.
     */
    private AdCallback interstitialCallback = new InterstitialAdCallback(this);
    private AdCallback rewardedCallback = new RewardedAdCallback(this);
    private FrameLayout frame;
    RelativeLayout adContainer;
    TalbeniaAds ads;

    public ViewDesignAd(Context context)
    {
        super(context);
    }

    public ViewDesignAd(Context context, int defStyleAttr)
    {
        super(context, defStyleAttr);
    }

    public ViewDesignAd(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TalbeniaAds ads()
    {
        return ads;
    }

    protected FrameLayout getFrame()
    {
        return frame;
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyleAttr)
    {
        // Subclasses that override initialize must call this first, since everything else in this
        // class uses ads.
        ads = new TalbeniaAds(getContext());
        ads.setXml(attrs, defStyleAttr);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (ads.isBanner())
        {
            // After a configuration change the banner is reloaded with no callback and shown again
            // in the existing container.
            ads.loadBanner(null);
            ads.showBanner(adContainer);
        }
        ads.loadInterstitial(interstitialCallback);
        ads.loadRewarded(rewardedCallback);
    }

    @Override
    protected void onCreate()
    {
        super.onCreate();
        if (getId() == 0)
            Helper.assignId(this);
        frame = new FrameLayout(getContext());
        adContainer = new RelativeLayout(getContext());
        adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        ads.create(getContext());
        ads.loadBanner(null);
        if (ads.isBanner())
        {
            adContainer.setBackgroundColor(ads.getBannerColor());
            ads.showBanner(adContainer);
        }
        // The container always gets an id, because the frame's BELOW and ABOVE rules refer to it.
        Helper.assignId(adContainer);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With TOP gravity the banner sits at the top and the frame runs from below it to the
        // bottom. Any other gravity puts the banner at the bottom and the frame above it.
        if (ads.getBannerGravity() == Gravity.TOP)
            params.addRule(ALIGN_PARENT_TOP);
        else
            params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(adContainer, params);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (ads.getBannerGravity() == Gravity.TOP)
        {
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.addRule(BELOW, adContainer.getId());
        }
        else
        {
            params.addRule(ALIGN_PARENT_TOP);
            params.addRule(ABOVE, adContainer.getId());
        }
        addView(frame, params);
        ads.loadInterstitial(interstitialCallback);
        ads.loadRewarded(rewardedCallback);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ads.destroy();
    }
}
