/*
 * Stand-in for the AppLovin SDK, which no registry serves: a plain banner-high view. There is no
 * network: loadNextAd hands the load listener a blank placeholder ad at once.
 */
package com.applovin.adview;

import android.content.Context;
import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends View {

    private final AppLovinAdSize size;

    private AppLovinAdLoadListener loadListener;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
        this.size = size;
    }

    public void destroy() {
        loadListener = null;
    }

    public void loadNextAd() {
        if (loadListener != null) {
            loadListener.adReceived(new AppLovinAd());
        }
    }

    /**
     * Ignored here; the real AppLovin view calls this listener on a click.
     */
    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (size.getHeight() * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

}
