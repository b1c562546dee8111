/*
 * Cancels a pending HTTP authentication request when the login dialog's cancel button is pressed,
 * so WebView stops waiting for credentials.
 */
package com.talbenia.data.web;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

/**
 * HTTP auth negative pressed
 */
class HttpAuthNegativeListener implements DialogInterface.OnClickListener {
    final WebBrowserViewClient owner;
    final HttpAuthHandler handler;

    HttpAuthNegativeListener(WebBrowserViewClient owner, HttpAuthHandler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.cancel();
    }
}
