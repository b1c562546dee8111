package com.talbenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * This class, which is an interface between the user and the data model, is useful to extend to ensure that all classes which extend this class, implement the same basic methods.
 */
public abstract class ViewDesign extends RelativeLayout
{
    public ViewDesign(Context context)
    {
        super(context);
        // initialize runs from the superclass constructor, before any subclass field initializers
        // run, so subclasses should set their state in initialize.
        initialize(null, 0);
    }

    public ViewDesign(Context context, int defStyleAttr)
    {
        // The defStyleAttr goes only to initialize, not to RelativeLayout.
        super(context);
        initialize(null, defStyleAttr);
    }

    public ViewDesign(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(attrs, 0);
    }

    /**
     * This method is useful to initialize all variables which need it, like {@link TalbeniaView} and TalbeniaData.
     *
     * @param attrs Set of attributes read from {@link AttributeSet}
     * @param resId Value for theme reading
     */
    protected abstract void initialize(AttributeSet attrs, int resId);

    /**
     * onCreate runs on every attach, so a view detached and attached again builds its children
     * again.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        onCreate();
    }

    /**
     * This method is useful to implement user click on back hardware button or arrow.
     * You can override it to intercept each back button press.
     *
     * @return true to consume the event, false to dismiss.
     */
    public boolean onBackPressed()
    {
        return false;
    }

    /**
     * Override this method on subclasses to prepare the view. Every view item must be added in this method.
     */
    protected void onCreate()
    {

    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        onDestroy();
    }

    /**
     * Called when the view is detached from its window.
     */
    protected void onDestroy()
    {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed only when onBackPressed returns true; otherwise the default key
        // handling runs.
        return keyCode == KeyEvent.KEYCODE_BACK && onBackPressed() || super.onKeyDown(keyCode, event);
    }

    /**
     * Called by {@link #onWindowFocusChanged(boolean)} when the window loses focus.
     */
    protected void onPause()
    {

    }

    /**
     * Called by {@link #onWindowFocusChanged(boolean)} when the window gains focus.
     */
    protected void onResume()
    {

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus)
            onResume();
        else
            onPause();
    }
}
