/*
 * Answers a pending HTTP authentication request with the username and password fields' text when
 * the dialog's login button is pressed.
 */
package com.talbenia.data.web;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

/**
 * HTTP auth login pressed
 */
class HttpAuthLoginListener implements DialogInterface.OnClickListener {
    final WebBrowserViewClient owner;
    final EditText username;
    final EditText password;
    final HttpAuthHandler handler;

    HttpAuthLoginListener(WebBrowserViewClient owner, EditText username, EditText password, HttpAuthHandler handler) {
        this.owner = owner;
        this.username = username;
        this.password = password;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The fields are read at click time, so the last typed text is sent; empty fields go as
        // empty strings.
        String usernameString = username.getText().toString();
        String passwordString = password.getText().toString();

        handler.proceed(usernameString, passwordString);
    }
}
