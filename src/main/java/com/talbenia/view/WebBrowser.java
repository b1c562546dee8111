/*
 * Ad-bearing web browser view built on ViewDesignAd. initialize creates the widget holder
 * (TalbeniaView), then the settings holder (TalbeniaData), which attaches its page and chrome
 * clients to the web view, then a DownloadHandler. Each attach runs onCreate, which places a
 * swipe-to-refresh web view, a thin progress strip and a hidden error panel in the frame from
 * getFrame, and starts extracting a zip source if one was given. DownloadHandler opens downloads
 * in another app and also receives the extraction callbacks; on success it loads the remembered
 * URL inside the archive. Detach destroys the web view, so the next attach builds a new one with
 * the same clients and URL.
 */
package com.talbenia.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talbenia.lib.R;
import com.talbenia.sdk.Helper;
import com.talbenia.sdk.Theme;
import com.talbenia.sdk.ZipArchive;

import java.io.File;

public class WebBrowser extends ViewDesignAd
{
    /**
     * Keeps the browser's state across reattach: the requested URL, the zip source and extracted
     * archive, the JavaScript flag, and the two clients, which outlive any one web view.
     */
    public static class TalbeniaData extends com.talbenia.data.TalbeniaData
    {
        /**
         * Set only by DownloadHandler.onSuccess; while it is null, zip URLs are stored but not
         * loaded.
         */
        private ZipArchive archive;
        /**
         * Zip sources; onCreate prefers zipFile, and a zipResId of 0 means none.
         */
        private File zipFile;
        private int zipResId;
        /**
         * Last URL passed to loadUrl, replayed on reattach and by the zip success callback.
         */
        private String url;
        /**
         * Set only by DownloadHandler.onError and never cleared, so isError stays true afterwards.
         */
        private boolean error;
        /**
         * Defaults to true and is applied to each new web view in onCreate.
         */
        private boolean javaScript = true;
        private WebBrowser browser;
        private Context context;
        private com.talbenia.data.web.WebBrowserViewClient webViewClient;
        private com.talbenia.data.web.BrowserChromeClient chromeClient;

        /**
         * Needs browser.view() to exist, so WebBrowser.initialize builds the view first; XML is
         * applied only when Theme.available accepts the attributes.
         */
        private TalbeniaData(WebBrowser browser, AttributeSet attrs, int defStyleAttr)
        {
            this.browser = browser;
            context = browser.getContext();
            webViewClient = new com.talbenia.data.web.WebBrowserViewClient(browser);
            chromeClient = new com.talbenia.data.web.BrowserChromeClient(browser);
            this.browser.view().webView.setWebViewClient(webViewClient);
            this.browser.view().webView.setWebChromeClient(chromeClient);
            if (Theme.available(attrs, defStyleAttr))
                setXml(attrs, defStyleAttr);
        }

        public boolean canGoBack()
        {
            // Returns true only when the history is non-empty, its first entry exists, both the
            // current URL and the original URL differ from that entry's, and the web view can go
            // back. For example, history A, B, A with A current gives false even though the web
            // view could go back.
            WebBackForwardList history = browser.view().webView.copyBackForwardList();
            if (history != null && history.getSize() != 0)
            {
                if (history.getItemAtIndex(0) != null)
                {
                    String url = history.getItemAtIndex(0).getUrl();
                    String originalUrl = history.getItemAtIndex(0).getOriginalUrl();
                    // the current page must differ from the first history entry
                    if (!url.equals(browser.view().webView.getUrl()) && !originalUrl.equals(browser.view().webView.getOriginalUrl()))
                    {
                        if (browser.view().webView.canGoBack())
                            return true;
                    }
                }
            }
            return false;
        }

        public boolean canGoForward()
        {
            return browser.view().webView.canGoForward();
        }

        public WebChromeClient getWebChromeClient()
        {
            return chromeClient;
        }

        public WebViewClient getWebViewClient()
        {
            return webViewClient;
        }

        public ZipArchive getZipArchive()
        {
            return archive;
        }

        public void goBack()
        {
            browser.view().webView.goBack();
        }

        public void goForward()
        {
            browser.view().webView.goForward();
        }

        public boolean isError()
        {
            // True after a zip extraction error or while the page client reports an error.
            return error || webViewClient.isErrorShown();
        }

        public boolean isHomePage()
        {
            // True only when the first history entry's URL equals the current URL; a null first
            // entry gives false.
            WebBackForwardList history = browser.view().webView.copyBackForwardList();
            WebHistoryItem firstItem = history.getItemAtIndex(0);
            if (firstItem == null)
                return false;
            String firstUrl = firstItem.getUrl();
            String url = browser.view().webView.getUrl();
            if (firstUrl != null && firstUrl.equals(url))
                return true;
            return false;
        }

        /**
         * A zip URL is only remembered until the archive exists; the zip success callback loads it
         * later. Once the archive exists it is translated into the extracted folder.
         */
        public void loadUrl(String url)
        {
            this.url = url;
            if (!ZipArchive.isZipUrl(url))
                browser.view().webView.loadUrl(url);
            else if (archive != null)
                browser.view().webView.loadUrl(archive.translateZipUrl(url));
        }

        /**
         * Only records the resource. Extraction starts in onCreate, so a call made after attach
         * takes effect at the next attach; when a zip file is also set, the file wins.
         */
        public void loadZip(int resId)
        {
            this.zipResId = resId;
        }

        public void loadZip(File zipFile)
        {
            this.zipFile = zipFile;
        }

        public void setJavaScript(boolean enable)
        {
            // The flag is kept so that onCreate applies it to replacement web views too.
            javaScript = enable;
            browser.view().webView.getSettings().setJavaScriptEnabled(enable);
        }

        public void setLangAuthRequired(String label)
        {
            webViewClient.setAuthTitle(label);
        }

        public void setLangLogin(String login)
        {
            webViewClient.setPositiveLabel(login);
        }

        public void setLangPassword(String password)
        {
            webViewClient.setPasswordHint(password);
        }

        public void setLangUsername(String username)
        {
            webViewClient.setUsernameHint(username);
        }

        public void setXml(AttributeSet attrs, int defStyleAttr)
        {
            Theme theme = new Theme(context, attrs, defStyleAttr,
                    R.styleable.WebBrowser, R.styleable.WebBrowser_webBrowser);
            // The URL is read before the zip, so a zip URL from XML is only stored here and is
            // loaded once extraction succeeds.
            if (theme.hasValue(R.styleable.WebBrowser_url))
                loadUrl(theme.getString(R.styleable.WebBrowser_url));
            if (theme.hasValue(R.styleable.WebBrowser_zip))
                loadZip(theme.getResourceId(R.styleable.WebBrowser_zip, 0));
            setJavaScript(theme.getBoolean(R.styleable.WebBrowser_javaScript, true));
            // Each label falls back to a library string when its attribute is absent.
            setLangAuthRequired(theme.getString(R.styleable.WebBrowser_langAuthRequired, context.getString(R.string.web_browser_auth_required)));
            setLangLogin(theme.getString(R.styleable.WebBrowser_langLogin, context.getString(R.string.web_browser_login)));
            setLangUsername(theme.getString(R.styleable.WebBrowser_langUsername, context.getString(R.string.web_browser_username)));
            setLangPassword(theme.getString(R.styleable.WebBrowser_langPassword, context.getString(R.string.web_browser_password)));
            theme.recycle();
        }
    }

    /**
     * Creates the widgets once; onCreate adds them to a new layout on every attach and replaces
     * only the destroyed web view.
     */
    public static class TalbeniaView extends com.talbenia.view.TalbeniaView
    {
        private Context context;
        private TextView errorMessage;
        private LinearLayout errorWrapper;
        private ImageButton reload;
        private View progress;
        private WebView webView;
        private SwipeRefreshLayout refreshLayout;

        private TalbeniaView(WebBrowser browser)
        {
            context = browser.getContext();
            webView = new WebView(context);
            refreshLayout = new SwipeRefreshLayout(context);
            progress = new View(context);
            errorWrapper = new LinearLayout(context);
            errorMessage = new TextView(context);
            reload = new ImageButton(context);
        }

        public TextView getErrorMessage()
        {
            return errorMessage;
        }

        public LinearLayout getErrorWrapper()
        {
            return errorWrapper;
        }

        public View getProgress()
        {
            return progress;
        }

        public SwipeRefreshLayout getRefresh()
        {
            return refreshLayout;
        }

        public ImageButton getReload()
        {
            return reload;
        }

        public WebView getWebView()
        {
            return webView;
        }
    }

    /**
     * One object serves as the web view's download listener and as the ZipArchive callback for
     * extraction.
     */
    private static class DownloadHandler implements DownloadListener, ZipArchive.Callback
    {
        private WebBrowser browser;

        public DownloadHandler(WebBrowser browser)
        {
            this.browser = browser;
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
        {
            // The download URL is handed to whatever app handles ACTION_VIEW for it, instead of
            // being fetched here.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // A download that no app takes is dropped.
            try
            {
                browser.getContext().startActivity(intent);
            }
            catch (ActivityNotFoundException ignored)
            {
            }
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onError(Exception e)
        {
            // Marks the data as failed and shows the exception message in place of the web view;
            // the reload button is hidden.
            browser.data().error = true;
            browser.view().errorMessage.setText("ERROR\n" + e.getMessage());
            browser.view().webView.setVisibility(View.GONE);
            browser.view().errorWrapper.setVisibility(View.VISIBLE);
            browser.view().reload.setVisibility(View.GONE);
        }

        @Override
        public void onProgress(int progress)
        {
            // Extraction progress is reported through the chrome client's onProgressChanged, as if
            // the web view were loading a page.
            browser.data().chromeClient.onProgressChanged(browser.view().webView, progress);
        }

        @Override
        public void onSuccess(ZipArchive zipArchive)
        {
            // The archive is stored before loading, so later loadUrl calls with zip URLs are
            // translated directly.
            browser.data().archive = zipArchive;
            browser.view().webView.loadUrl(zipArchive.translateZipUrl(browser.data().url));
        }
    }

    /**
     * Set in initialize, which ViewDesign's constructor calls before field initializers would run;
     * these fields must stay without initializers or those values would be overwritten.
     */
    private WebBrowser.TalbeniaData browserData;
    private WebBrowser.TalbeniaView browserView;
    private DownloadHandler downloadHandler;

    public WebBrowser(Context context)
    {
        super(context);
    }

    public WebBrowser(Context context, int defStyleAttr)
    {
        super(context, defStyleAttr);
    }

    public WebBrowser(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WebBrowser.TalbeniaData data()
    {
        return browserData;
    }

    public WebBrowser.TalbeniaView view()
    {
        return browserView;
    }

    @Override
    protected void initialize(AttributeSet attrs, int defStyleAttr)
    {
        // The parent creates ads first, and the view must exist before TalbeniaData, whose
        // constructor attaches clients to it.
        super.initialize(attrs, defStyleAttr);
        browserView = new WebBrowser.TalbeniaView(this);
        browserData = new WebBrowser.TalbeniaData(this, attrs, defStyleAttr);
        downloadHandler = new DownloadHandler(this);
    }

    @Override
    public boolean onBackPressed()
    {
        // Back goes to the previous page while canGoBack allows it. Otherwise ViewDesign's default
        // returns false and the event is not consumed.
        if (browserData.canGoBack())
        {
            browserData.goBack();
            return true;
        }
        else
            return super.onBackPressed();
    }

    @Override
    protected void onCreate()
    {
        super.onCreate();
        // Attached again: the kept views leave the layout of the last attach, and a new web view
        // with the same clients and URL takes the place of the one destroyed on detach.
        if (browserView.refreshLayout.getParent() != null)
        {
            ((ViewGroup) browserView.refreshLayout.getParent()).removeAllViews();
            browserView.refreshLayout.removeView(browserView.webView);
            browserView.errorWrapper.removeAllViews();
            browserView.webView = new WebView(getContext());
            browserView.webView.setWebViewClient(browserData.webViewClient);
            browserView.webView.setWebChromeClient(browserData.chromeClient);
            // Replays the last URL. A zip URL is translated if an archive was extracted earlier;
            // otherwise it is only stored until the extraction below succeeds again.
            if (browserData.url != null)
                browserData.loadUrl(browserData.url);
        }
        // A new inner layout on each attach holds the web area inside the frame that
        // ViewDesignAd.onCreate creates.
        RelativeLayout browser = new RelativeLayout(getContext());
        getFrame().addView(browser);
        browser.addView(browserView.refreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The progress strip is added after the refresh layout, so it draws across the top of the
        // page; its height is Helper.dpToPx of 2.
        browser.addView(browserView.progress, LayoutParams.MATCH_PARENT, Helper.dpToPx(getContext(), 2));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        browser.addView(browserView.errorWrapper, params);
        browserView.refreshLayout.addView(browserView.webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        browserView.refreshLayout.setColorSchemeColors(Theme.getColorAccent(getContext()));
        // The page client also serves as the pull-to-refresh listener.
        browserView.refreshLayout.setOnRefreshListener(browserData.webViewClient);
        browserView.webView.setDownloadListener(downloadHandler);
        // JavaScript is on unless the XML or setJavaScript turned it off.
        browserView.webView.getSettings().setJavaScriptEnabled(browserData.javaScript);
        // Set on every attach because the web view may be a new instance.
        browserView.webView.getSettings().setDomStorageEnabled(true);
        browserView.progress.setBackgroundColor(Theme.getColorAccent(getContext()));
        browserView.errorWrapper.addView(browserView.errorMessage);
        browserView.errorWrapper.addView(browserView.reload);
        // The error panel starts hidden; DownloadHandler.onError makes it visible.
        browserView.errorWrapper.setVisibility(View.GONE);
        browserView.errorWrapper.setGravity(Gravity.CENTER);
        browserView.errorWrapper.setOrientation(LinearLayout.VERTICAL);
        int padding = Helper.dpToPx(getContext(), 10);
        browserView.errorMessage.setPadding(padding, padding, padding, padding);
        browserView.errorMessage.setGravity(Gravity.CENTER);
        browserView.reload.setImageResource(R.drawable.webbrowser_reload);
        browserView.reload.setColorFilter(Theme.getColorText(getContext()));
        // Extraction runs on every attach; a zip file takes precedence over a resource id, and
        // success loads the remembered URL from the archive.
        if (browserData.zipFile != null)
            ZipArchive.clone(getContext(), browserData.zipFile, downloadHandler);
        else if (browserData.zipResId != 0)
            ZipArchive.clone(getContext(), browserData.zipResId, downloadHandler);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The destroyed web view is replaced in the next onCreate.
        browserView.webView.destroy();
    }
}
