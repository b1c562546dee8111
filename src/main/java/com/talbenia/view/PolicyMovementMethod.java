/*
 * Runs only on a finger lift. It maps the touch point to a character offset in the text layout,
 * looks for a URL span at that offset and, if one is there, passes its URL to the splash callback
 * as either the EULA or the privacy link. Other actions, and lifts that land off any link, fall
 * through to the normal link handling.
 */
package com.talbenia.view;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Hands a tap on the EULA or privacy link of the policy text to the callback instead of opening a
 * browser.
 */
class PolicyMovementMethod extends LinkMovementMethod
{
    final FlatSplash.Listeners listeners;

    PolicyMovementMethod(FlatSplash.Listeners listeners)
    {
        this.listeners = listeners;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
    {
        if (event.getAction() != MotionEvent.ACTION_UP)
            return super.onTouchEvent(widget, buffer, event);
        // Removes the padding and adds the scroll offset, so a tap on scrolled text maps to the
        // right line and character.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        if (links.length == 0)
            return super.onTouchEvent(widget, buffer, event);
        FlatSplash.TalbeniaData data = listeners.splash.data();
        if (data.callback != null)
        {
            String url = links[0].getURL();
            // Any link whose URL differs from the EULA URL is reported as the privacy link.
            if (url.equals(data.urlEula))
                data.callback.onEula(data.langEula, url);
            else
                data.callback.onPrivacy(data.langPrivacy, url);
        }
        // Returns true even when no callback is set, so the default handling never opens this
        // link.
        return true;
    }
}
