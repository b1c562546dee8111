/*
 * Stand-in for Google's mobile ads SDK, which no registry serves, under the short name its callers
 * use: the banner view, a plain view of banner height. There is no network: a() destroys it,
 * a(request) hands the listener its loaded event at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class f_2 extends View {

    private e_2 adSize = e_2.g;

    private b_2 listener;

    public f_2(Context context) {
        super(context);
    }

    public void a() {
        listener = null;
    }

    public void a(d_2 request) {
        if (listener != null) {
            listener.d();
        }
    }

    public void setAdListener(b_2 listener) {
        this.listener = listener;
    }

    public void setAdSize(e_2 adSize) {
        this.adSize = adSize;
    }

    /**
     * The unit id is dropped here; the real banner keeps it.
     */
    public void setAdUnitId(String adUnitId) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (adSize.height * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

}
