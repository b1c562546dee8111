/*
 * Base callback whose events all do nothing, so a subclass overrides only those it needs.
 */
package com.talbenia.ads;

public class AdCallback {

    public void onClicked() {
    }

    public void onClosed() {
    }

    public void onCompleted() {
    }

    public void onError(String cause) {
    }

    public void onLoaded() {
    }

}
