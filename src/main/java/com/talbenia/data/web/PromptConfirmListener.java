/*
 * Completes a pending JavaScript prompt when OK is pressed, returning the field's current text to
 * the page.
 */
package com.talbenia.data.web;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

/**
 * Javascript "prompt()" confirmed with the entered text on OK button clicked
 */
class PromptConfirmListener implements DialogInterface.OnClickListener {
    final BrowserChromeClient owner;
    final JsPromptResult result;
    final EditText input;

    PromptConfirmListener(BrowserChromeClient owner, JsPromptResult result, EditText input) {
        this.owner = owner;
        this.result = result;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An empty field returns an empty string, not a cancel.
        result.confirm(input.getText().toString());
    }
}
