/*
 * Exercises Theme in three areas: attribute lookup that falls back from a given style to the style
 * the context theme names, case-insensitive highlighting of search words, and telling light themes
 * from dark ones. The context wraps the application in Theme_Talbenia so that themed attributes
 * resolve.
 */
package com.talbenia.sdk;

import static org.junit.Assert.*;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;

import com.talbenia.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Context context = new ContextThemeWrapper(app, R.style.Theme_Talbenia);

    @Test
    public void fallsBackFromGivenStyleToStyledOne() {
        // With a null attribute set, values come from the web_Browser style or from the style the
        // theme names through WebBrowser_webBrowser.
        Theme theme = new Theme(context, null, R.style.web_Browser, R.styleable.WebBrowser,
                R.styleable.WebBrowser_webBrowser);
        assertEquals("Go", theme.getString(R.styleable.WebBrowser_langLogin));
        assertEquals("Who", theme.getString(R.styleable.WebBrowser_langUsername));
        assertFalse(theme.getBoolean(R.styleable.WebBrowser_javaScript, true));
        // No style sets langPassword, so the supplied default is returned.
        assertEquals("none", theme.getString(R.styleable.WebBrowser_langPassword, "none"));
        theme.recycle();
    }

    @Test
    public void colorsEveryWordOfSearchIgnoringCase() {
        // The query "aB  cd", with two spaces, splits into the words ab and cd, and the empty
        // piece between the spaces marks nothing. ab matches at 0-2 and inside "cab" at 4-6, and
        // cd matches at 7-9, which gives three spans.
        Spanned text = (Spanned) Theme.colorTextSearch(context, "Ab cab CD", "aB  cd");
        StringBuilder marked = new StringBuilder();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            assertEquals(0xFFFF6F00, span.getForegroundColor());
            marked.append(text.getSpanStart(span)).append('-').append(text.getSpanEnd(span)).append(' ');
        }
        assertEquals("0-2 4-6 7-9 ", marked.toString());
        // A query of only whitespace returns the very same input object with no spans.
        assertSame("Ab", Theme.colorTextSearch(context, "Ab", " "));
    }

    @Test
    public void tellsLightFromDarkTheme() {
        assertTrue(Theme.isLightTheme(context));
        // The plain Theme_AppCompat is the dark base theme, so it does not read as light.
        assertFalse(Theme.isLightTheme(new ContextThemeWrapper(app, R.style.Theme_AppCompat)));
    }
}
