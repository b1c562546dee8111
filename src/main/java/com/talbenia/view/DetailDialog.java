package com.talbenia.view;

import android.content.Context;

import com.talbenia.data.adapter.CopyDialog;
import com.talbenia.data.adapter.ImportedDatabase;

/**
 * Shows one dictionary entry with its copy and bookmark buttons. When it is dismissed the
 * dictionary's results are run again, so a toggled bookmark shows.
 */
class DetailDialog extends CopyDialog {

	/** the listener of the dictionary that opened this dialog */
	private final Dictionary.Listener listener;

	/** Constructor; the title column is the entry's row that gives the dialog its title. */
	DetailDialog(Dictionary.Listener listener, Context context, ImportedDatabase database, long id, int titleColumn, String query, String langBookmark) {
		super(context, database, id, titleColumn, query, langBookmark);
		this.listener = listener;
	}

	/** Refreshes the results of the dictionary. */
	@Override
	public void onDismissed() {
		// Runs on every dismissal, whether or not a bookmark changed. The listener is used without
		// a check, so it must not be null.
		listener.refreshResults();
	}

}
