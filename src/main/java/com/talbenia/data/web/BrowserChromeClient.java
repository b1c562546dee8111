/*
 * Handles page-side events for a WebBrowser's WebView: it logs console output, replaces JavaScript
 * alert, confirm and prompt with native AlertDialogs, and stretches a progress bar as loading
 * advances. Each dialog is given the page's JsResult through listener objects, so OK confirms it
 * while the cancel button or a back press cancels it. Returning true from these handlers tells
 * WebView the page's call is being answered here. The other overrides defer to WebChromeClient.
 */
package com.talbenia.data.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talbenia.sdk.Helper;
import com.talbenia.view.WebBrowser;

/**
 * Web client module
 */
public class BrowserChromeClient extends WebChromeClient {

    // Browser
    private WebBrowser browser;

    public BrowserChromeClient(WebBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Logs "source:line message" under the tag Console; returning true marks the message as
        // handled.
        Log.d("Console", consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + " " + consoleMessage.message());
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Alert has only an OK button; a back press reaches CancelListener, so the page's waiting
        // call is answered either way.
        new AlertDialog.Builder(browser.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new ConfirmListener(result))
                .setOnCancelListener(new CancelListener(result))
                .show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Confirm sends OK to result.confirm and both the cancel button and a back press to
        // result.cancel, which the page receives as false.
        new AlertDialog.Builder(browser.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new ConfirmListener(result))
                .setNegativeButton(android.R.string.cancel, new CancelListener(result))
                .setOnCancelListener(new CancelListener(result))
                .show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Create a linear layout
        LinearLayout layout = new LinearLayout(browser.getContext());

        // Padding
        int margin = Helper.dpToPx(browser.getContext(), 16);
        // 16dp of side padding keeps the field in line with the dialog message.
        layout.setPadding(margin, 0, margin, 0);

        // Edit text
        EditText input = new EditText(browser.getContext());
        layout.addView(input);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // The field starts with the page's default value; OK returns whatever it then holds
        // through PromptConfirmListener.
        input.setText(defaultValue);

        new AlertDialog.Builder(browser.getContext())
                .setMessage(message)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new PromptConfirmListener(this, result, input))
                .setNegativeButton(android.R.string.cancel, new CancelListener(result))
                .setOnCancelListener(new CancelListener(result))
                .show();
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        super.onPermissionRequest(request);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Before layout the width is 0, so there is nothing to scale the bar against and it is
        // left unchanged.
        if (browser.getWidth() == 0) {
            return;
        }

        // Progress layout params
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) browser.view().getProgress().getLayoutParams();
        // Multiplying before dividing keeps integer precision: width 1080 at 40% gives 1080*40/100
        // = 432, whereas 40/100 alone would be 0.
        params.width = browser.getWidth() * newProgress / 100;
        browser.view().getProgress().setLayoutParams(params);

        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    // Listener when "ok" is clicked
    private class ConfirmListener implements DialogInterface.OnClickListener {
        private final JsResult result;

        ConfirmListener(JsResult result) {
            this.result = result;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            result.confirm();
        }
    }

    // Listener when alert is cancelled or "no" is clicked
    private class CancelListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
        private final JsResult result;

        CancelListener(JsResult result) {
            this.result = result;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            result.cancel();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            result.cancel();
        }
    }

}
