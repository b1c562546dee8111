/*
 * Cancels a pending HTTP authentication request when its login dialog is cancelled by a back
 * press, so WebView stops waiting for credentials.
 */
package com.talbenia.data.web;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

/**
 * HTTP auth dialog cancelled
 */
class HttpAuthCancelListener implements DialogInterface.OnCancelListener {
    final WebBrowserViewClient owner;
    final HttpAuthHandler handler;

    HttpAuthCancelListener(WebBrowserViewClient owner, HttpAuthHandler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        handler.cancel();
    }
}
