/*
 * Controls page navigation and error display for a WebBrowser's WebView. onPageStarted and
 * onPageFinished toggle the progress bar and the refresh indicator, while onReceivedError swaps
 * the page for an error panel with a reload button. The errorShown flag they share keeps a failed
 * page hidden until a new load or a reload clears it. URL loading goes through handleUrl, which
 * lets WebView load standard schemes, rewrites zip URLs through the browser's archive and hands
 * anything else to an outside app. HTTP authentication is answered through a dialog whose labels
 * come from the setters, so they must be set before a request arrives.
 */
package com.talbenia.data.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talbenia.sdk.Helper;
import com.talbenia.sdk.ZipArchive;
import com.talbenia.view.WebBrowser;

/**
 * Web view client base
 */
public class WebBrowserViewClient extends WebViewClient implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Title, hints and button label for the auth dialog; each is null until its setter runs.
     */
    private String authTitle;

    private String usernameHint;

    private String passwordHint;

    private String positiveLabel;

    /**
     * True from an error on the main page until the next page start or reload, and read by
     * onPageFinished.
     */
    private boolean errorShown;

    private WebBrowser browser;

    public WebBrowserViewClient(WebBrowser browser) {
        this.browser = browser;
    }

    private void showError(WebView webView, int error, String description, String failUrl) {
        // Only failures of the current or original URL show the panel; a failing image on a page
        // that loaded leaves the page visible.
        if (!webView.getUrl().equals(failUrl) && !webView.getOriginalUrl().equals(failUrl)) {
            return;
        }

        errorShown = true;

        // Text
        browser.view().getErrorMessage().setText("ERROR " + error + "\n" + description);

        // Elements
        browser.view().getWebView().setVisibility(View.GONE);
        browser.view().getErrorWrapper().setVisibility(View.VISIBLE);
        browser.view().getReload().setOnClickListener(this);
    }

    private boolean handleUrl(WebView view, String url) {
        // Returning false lets WebView load these schemes itself.
        if (URLUtil.isAboutUrl(url)
                || URLUtil.isAssetUrl(url)
                || URLUtil.isContentUrl(url)
                || URLUtil.isDataUrl(url)
                || URLUtil.isJavaScriptUrl(url)
                || URLUtil.isFileUrl(url)
                || URLUtil.isNetworkUrl(url))
        {
            return false;
        }

        // Zip archive
        ZipArchive archive = browser.data().getZipArchive();
        // Zip URLs are rewritten only when an archive exists; without one they take the
        // outside-app path below.
        if (archive != null && ZipArchive.isZipUrl(url)) {
            view.loadUrl(archive.translateZipUrl(url));
            return true;
        }

        // Other URL
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Any other scheme is handed to an outside app via a view intent; without one it is dropped.
        try {
            browser.getContext().startActivity(i);
        } catch (ActivityNotFoundException ignored) {}

        // True stops WebView from loading the URL after a zip rewrite or an outside-app handoff.
        return true;
    }

    public void setAuthTitle(String authTitle) {
        this.authTitle = authTitle;
    }

    public void setUsernameHint(String usernameHint) {
        this.usernameHint = usernameHint;
    }

    public void setPasswordHint(String passwordHint) {
        this.passwordHint = passwordHint;
    }

    public void setPositiveLabel(String positiveLabel) {
        this.positiveLabel = positiveLabel;
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh reuses the reload button's handler.
        onClick(browser.view().getReload());
    }

    public boolean isErrorShown() {
        return errorShown;
    }

    @Override
    public void onClick(View v) {
        // The flag is cleared before reloading so onPageFinished can show the page again.
        errorShown = false;

        browser.view().getErrorWrapper().setVisibility(View.GONE);
        browser.view().getWebView().reload();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Hide progress
        browser.view().getProgress().setVisibility(View.GONE);

        // Show interstitial unless there is forward history
        if (!view.canGoForward()) {
            browser.ads().showInterstitialEvery();
        }

        // Show the page unless an error is displayed
        if (!errorShown && !browser.data().isError()) {
            view.setVisibility(View.VISIBLE);
            browser.view().getErrorWrapper().setVisibility(View.GONE);
        }

        // Stop the refresh indicator
        browser.view().getRefresh().setRefreshing(false);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // A new load resets the flag so an earlier error does not hide the new page.
        errorShown = false;

        // Show progress
        browser.view().getProgress().setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int error, String description, String failUrl) {
        // The older overload carries the error code and URL directly; both overloads feed
        // showError.
        showError(view, error, description, failUrl);

        super.onReceivedError(view, error, description, failUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The newer overload also fires for subresources, which showError's URL check filters out.
        showError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());

        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Create a linear layout
        LinearLayout layout = new LinearLayout(browser.getContext());

        // Padding
        int margin = Helper.dpToPx(browser.getContext(), 16);
        layout.setPadding(margin, 0, margin, 0);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Username
        EditText username = new EditText(browser.getContext());
        layout.addView(username);
        username.setInputType(InputType.TYPE_CLASS_TEXT);
        username.setHint(usernameHint);

        // Password
        EditText password = new EditText(browser.getContext());
        layout.addView(password);
        // The password variation together with the transformation masks the typed characters.
        password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        password.setHint(passwordHint);

        new AlertDialog.Builder(browser.getContext())
                .setTitle(authTitle)
                .setView(layout)
                .setPositiveButton(positiveLabel, new HttpAuthLoginListener(this, username, password, handler))
                .setNegativeButton(android.R.string.cancel, new HttpAuthNegativeListener(this, handler))
                .setOnCancelListener(new HttpAuthCancelListener(this, handler))
                .show();

        // Show keyboard
        if (browser.getContext() instanceof Activity) {
            Helper.showKeyboard((Activity) browser.getContext());
        }

        // The handler is answered by the dialog; the default implementation would cancel it right away
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Both overloads share handleUrl, so old and new WebView versions route URLs the same way.
        return handleUrl(view, request.getUrl().toString());

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, url);
    }

}
