/*
 * Robolectric tests of WebBrowser that call its WebViewClient and WebChromeClient callbacks
 * directly and check the parts it exposes: progress bar, refresh layout, error panel, dialogs and
 * WebView. JUnit makes a new instance for each test, so every test gets a fresh activity and
 * browser from the field initialisers. The attach and click helpers idle the main looper, so
 * posted work such as layout, loads and dialog results runs before the next assertion. Dialog
 * helpers always act on the most recently shown AlertDialog.
 */
package com.talbenia.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talbenia.UnlistedContext;
import com.talbenia.lib.R;
import com.talbenia.sdk.ZipArchiveTest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
    private static final String PAGE = "http://127.0.0.1/a";
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * With this style JavaScript is off, while the one-argument constructor leaves it on.
     */
    private final WebBrowser browser = new WebBrowser(new UnlistedContext(activity), R.style.web_Browser);
    /**
     * Captured before attaching, and detaching destroys this WebView, so the reattach test reads
     * the new one from view().getWebView().
     */
    private final WebView web = browser.view().getWebView();
    private final WebViewClient client = browser.data().getWebViewClient();
    /**
     * Collects the auth handler's answers in call order.
     */
    private final List<String> answers = new ArrayList<>();

    private void attach() {
        activity.setContentView(browser);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Expects the dialog's custom view to be a ViewGroup of EditTexts: index 0 for the user name
     * or prompt text, 1 for the password.
     */
    private EditText field(int index) {
        return (EditText) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(index);
    }

    private void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsUrl() {
        attach();
        browser.data().loadUrl(PAGE);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageLoadMovesProgressAndShowsPage() {
        attach();
        View progress = browser.view().getProgress();
        client.onPageStarted(web, PAGE, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        browser.data().getWebChromeClient().onProgressChanged(web, 50);
        // The bar width is proportional to progress out of 100, e.g. a 480-pixel browser at 50
        // gives a 240-pixel bar.
        assertEquals(browser.getWidth() / 2, progress.getLayoutParams().width);
        browser.view().getRefresh().setRefreshing(true);
        // Finishing the page also stops the swipe-refresh spinner set just above.
        client.onPageFinished(web, PAGE);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(browser.view().getRefresh().isRefreshing());
    }

    @Test
    public void pageErrorShowsPanelAndReloadClearsIt() {
        attach();
        browser.data().loadUrl(PAGE);
        // The failing URL differs from the page, so a failed subresource leaves the error state
        // unset.
        client.onReceivedError(web, -2, "down", "http://127.0.0.1/image.png");
        assertFalse(browser.data().isError());
        client.onReceivedError(web, -2, "down", PAGE);
        // The error panel appears only once the page finishes, not at onReceivedError itself.
        client.onPageFinished(web, PAGE);
        assertTrue(browser.data().isError());
        assertEquals(View.VISIBLE, browser.view().getErrorWrapper().getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // The message is "ERROR", the code, a newline, then the description.
        assertEquals("ERROR -2\ndown", browser.view().getErrorMessage().getText().toString());
        browser.view().getReload().performClick();
        client.onPageFinished(web, PAGE);
        assertFalse(browser.data().isError());
        assertEquals(View.GONE, browser.view().getErrorWrapper().getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        ((SwipeRefreshLayout.OnRefreshListener) client).onRefresh();
        // One reload comes from the reload button and one from onRefresh, because the client also
        // serves as the refresh listener.
        assertEquals(2, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void httpAuthDialogAnswersHandler() {
        attach();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override public void proceed(String username, String password) { answers.add(username + ":" + password); }
            @Override public void cancel() { answers.add("cancel"); }
        };
        client.onReceivedHttpAuthRequest(web, handler, "127.0.0.1", "realm");
        assertEquals("Who", field(0).getHint().toString());
        assertEquals("Go", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        field(0).setText("tal");
        field(1).setText("secret");
        // The positive button passes the typed name and password to proceed.
        click(AlertDialog.BUTTON_POSITIVE);
        client.onReceivedHttpAuthRequest(web, handler, "127.0.0.1", "realm");
        click(AlertDialog.BUTTON_NEGATIVE);
        client.onReceivedHttpAuthRequest(web, handler, "127.0.0.1", "realm");
        // Cancelling the dialog, as with back, answers cancel just like the negative button.
        dialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("tal:secret", "cancel", "cancel"), answers);
    }

    @Test
    public void jsDialogsAnswerTheirResults() {
        attach();
        // The receiver does nothing, so only the JsResult state is checked.
        JsResult.ResultReceiver page = result -> { };
        JsResult alert = new JsResult(page), confirm = new JsResult(page);
        JsPromptResult prompt = new JsPromptResult(page);
        WebChromeClient chrome = browser.data().getWebChromeClient();
        // Returning true means the browser shows its own dialog instead of the WebView default.
        assertTrue(chrome.onJsAlert(web, PAGE, "hello", alert));
        assertEquals("hello", shadowOf(dialog()).getMessage().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(alert.getResult());
        chrome.onJsConfirm(web, PAGE, "sure?", confirm);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(confirm).wasCancelled());
        // The prompt field starts with the page's default value, and the positive button returns
        // whatever was typed.
        chrome.onJsPrompt(web, PAGE, "name?", "default", prompt);
        assertEquals("default", field(0).getText().toString());
        field(0).setText("tal");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("tal", prompt.getStringResult());
    }

    @Test
    public void loadsZipPagesFromExtractedFile() throws Exception {
        File zip = ZipArchiveTest.zip(new File(activity.getCacheDir(), "site.zip"), "index.html", "hi", "b.html", "b");
        browser.data().loadZip(zip);
        browser.data().loadUrl("zip://index.html");
        attach();
        ZipArchiveTest.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        String base = "file://" + browser.data().getZipArchive().getOutputPath() + "/";
        assertEquals(base + "index.html", shadowOf(web).getLastLoadedUrl());
        browser.data().loadUrl("zip://b.html");
        assertEquals(base + "b.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "zip://index.html"));
        assertEquals(base + "index.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void handsOtherSchemesAndDownloadsToApps() {
        attach();
        // Plain http stays in the WebView, while other schemes leave as ACTION_VIEW intents.
        assertFalse(client.shouldOverrideUrlLoading(web, PAGE));
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:tal@example.com"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:tal@example.com", mail.getDataString());
        // A download is opened as an intent for its URL.
        shadowOf(web).getDownloadListener().onDownloadStart(PAGE + ".pdf", "", "", "application/pdf", 1);
        assertEquals(PAGE + ".pdf", shadowOf(activity).getNextStartedActivity().getDataString());
        // With no app for them, the link and the download are dropped instead of crashing.
        shadowOf(activity.getApplication()).checkActivities(true);
        // The test passes as long as neither call throws.
        assertTrue(client.shouldOverrideUrlLoading(web, "nothing:here"));
        shadowOf(web).getDownloadListener().onDownloadStart("nothing:file", "", "", "x/none", 1);
    }

    @Test
    public void attachedAgainGetsNewWebViewWithSettings() {
        attach();
        browser.data().loadUrl(PAGE);
        assertFalse("the style turns JavaScript off", web.getSettings().getJavaScriptEnabled());
        activity.setContentView(new View(activity));
        // Leaving the window destroys the WebView.
        assertTrue(shadowOf(web).wasDestroyCalled());
        attach();
        WebView again = browser.view().getWebView();
        assertSame(browser.view().getRefresh(), again.getParent());
        assertFalse(shadowOf(again).wasDestroyCalled());
        // The new WebView goes back into the refresh layout, reloads the last URL and gets the
        // style's settings again.
        assertEquals(PAGE, shadowOf(again).getLastLoadedUrl());
        assertFalse(again.getSettings().getJavaScriptEnabled());
        WebBrowser plain = new WebBrowser(new UnlistedContext(activity));
        activity.setContentView(plain);
        assertTrue(plain.view().getWebView().getSettings().getJavaScriptEnabled());
    }

    @Test
    public void backGoesThroughHistory() {
        attach();
        shadowOf(web).pushEntryToHistory(PAGE);
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/b");
        // With two history entries, back goes to PAGE and returns true; at the first entry it
        // returns false, leaving back handling to the caller.
        assertTrue(browser.onBackPressed());
        assertEquals(PAGE, web.getUrl());
        assertFalse(browser.onBackPressed());
    }
}
