/*
 * Handles the OK button of TalbeniaAds.showRewardedDialog; pressing it calls showRewarded on that
 * TalbeniaAds instance.
 */
package com.talbenia.ads;

import android.content.DialogInterface;

class RewardDialogListener implements DialogInterface.OnClickListener {

    final TalbeniaAds ads;

    RewardDialogListener(TalbeniaAds ads) {
        this.ads = ads;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ads.showRewarded();
    }

}
