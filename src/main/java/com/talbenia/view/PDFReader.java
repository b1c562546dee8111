/*
 * Ad-bearing view whose constructors and both lifecycle overrides only delegate to ViewDesignAd,
 * so it shows the banner container and the empty frame that ViewDesignAd lays out.
 */
package com.talbenia.view;

import android.content.Context;
import android.util.AttributeSet;

public class PDFReader extends ViewDesignAd
{
    public PDFReader(Context context)
    {
        super(context);
    }

    public PDFReader(Context context, int defStyleAttr)
    {
        super(context, defStyleAttr);
    }

    public PDFReader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyleAttr)
    {
        super.initialize(attrs, defStyleAttr);
    }

    @Override
    protected void onCreate()
    {
        super.onCreate();
    }
}
