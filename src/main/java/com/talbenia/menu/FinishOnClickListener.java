/*
 * Dialog button handler that closes the menu's screen: it finishes the shared context only when it
 * is an Activity, otherwise does nothing.
 */
package com.talbenia.menu;

import android.app.Activity;
import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {

	final TalbeniaMenu menu;

	FinishOnClickListener(TalbeniaMenu menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (this.menu.context instanceof Activity)
			((Activity) this.menu.context).finish();
	}

}
