/*
 * Handles the rate dialog's button by starting a view intent for the store page. The page is named
 * by the package of the menu's context, and that same context starts the activity.
 */
package com.talbenia.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RateAppClickListener implements DialogInterface.OnClickListener {

	final TalbeniaMenu menu;

	RateAppClickListener(TalbeniaMenu menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Opens this app's page in the store.
		this.menu.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.menu.context.getPackageName())));
	}

}
