/*
 * Builds a dialog that lists one entry's fields read from ImportedDatabase, with buttons to copy
 * them as plain text or to toggle the entry's bookmark. The constructor opens one cursor that the
 * list adapter, the copy action and the dismiss handler all share. onDismiss closes that cursor
 * and then calls the subclass hook onDismissed.
 */
package com.talbenia.data.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;

/**
 * A custom dialog for copying search result
 */
public abstract class CopyDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    // The imported database
    private ImportedDatabase store;

    // Entry ID
    private long entryId;

    // Cursor
    private Cursor cursor;

    protected CopyDialog(Context context, ImportedDatabase store, long entryId, int positionInList, String query, String positive) {
        super(context);

        this.store = store;
        this.entryId = entryId;

        // Get the entry
        this.cursor = store.getRowValues(entryId);
        // The given position is moved back by one, so 1 selects the first row; column 2 of that
        // row becomes the title.
        this.cursor.moveToPosition(positionInList - 1);

        // Set the title
        setTitle(cursor.getString(2));

        // Adapter
        setAdapter(new SearchResultAdapter(context, cursor, query), null);

        // Buttons
        setPositiveButton(android.R.string.copy, this);
        // The neutral button carries the caller's label and onClick treats it as the bookmark
        // toggle; the cancel button has no listener and only closes.
        setNeutralButton(positive, this);
        setNegativeButton(android.R.string.cancel, null);

        // Dismiss listener
        setOnDismissListener(this);
    }

    public static void copy(Context context, Cursor cursor) {
        // Build the text
        StringBuilder sb = new StringBuilder();
        // Each row becomes a "column 1: column 2" line, for example "Word: Hello"; the loop moves
        // the cursor, leaving it on the last row.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String content = cursor.getString(2);

            sb.append(cursor.getString(1)).append(": ").append(content).append("\n");
        }
        // After a blank line, a store listing address built from the app's package name is
        // appended.
        sb.append("\n").append("https://play.google.com/store/apps/details?id=").append(context.getPackageName());

        // Clipboard
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText(context.getPackageName(), sb.toString());
        clipboard.setPrimaryClip(data);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If Bookmark button is clicked
        if (which == AlertDialog.BUTTON_NEUTRAL) {
            store.toggleBookmark(entryId);
        }
        // If Copy button is clicked
        else if (which == AlertDialog.BUTTON_POSITIVE) {
            copy(getContext(), cursor);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The cursor is closed only here, since the dialog's list reads it for as long as it is
        // shown.
        cursor.close();
        onDismissed();
    }

    public abstract void onDismissed();

}
