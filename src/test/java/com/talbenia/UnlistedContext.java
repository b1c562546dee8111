package com.talbenia;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * A context whose package the package manager does not hold: the case that TalbeniaAds' constructor
 * says skips its applovin.sdk.key check. Tests of the views that carry ads begin behind that check
 * with it.
 */
public class UnlistedContext extends ContextWrapper {

    public UnlistedContext(Context base) {
        super(base);
    }

    @Override
    public String getPackageName() {
        // Only the package name changes; every other call goes to the wrapped context.
        return "com.talbenia.unlisted";
    }

}
