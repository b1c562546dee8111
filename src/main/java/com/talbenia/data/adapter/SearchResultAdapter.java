/*
 * Shows each cursor row as a selectable bold title from column 1 and a detail text from column 2
 * in which the query is highlighted and links are made clickable. A holder kept in each row's tag
 * lets bindView refill recycled rows without new views. The query is cleaned of LIKE wildcards
 * once, in setQuery, and reused for every row.
 */
package com.talbenia.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.talbenia.sdk.Helper;
import com.talbenia.sdk.Theme;

public class SearchResultAdapter extends CursorAdapter {

    private String query;

    /**
     * Without a query the highlight term stays null until setQuery is called.
     */
    public SearchResultAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }

    public SearchResultAdapter(Context context, Cursor c, String query) {
        super(context, c, 0);
        // Cleaning the query here means the first rows bound already use it.
        setQuery(query);
    }

    private static class ResultViewHolder {
        private TextView title, detail;

        ResultViewHolder(TextView title, TextView detail) {
            this.title = title;
            this.detail = detail;
        }

        void setTitle(String title) {
            this.title.setText(title);
        }

        /**
         * Highlighting is applied first; Linkify then adds link spans to the text the view now
         * holds.
         */
        void setDetailHighlighted(String detail, String query) {
            this.detail.setText(Theme.colorTextSearch(this.detail.getContext(), detail, query));
            // Linkify on the bound text, keeping its highlight
            Linkify.addLinks(this.detail, Linkify.ALL);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Root layout
        LinearLayout rootLayout = new LinearLayout(context);

        // Text Views
        TextView title = new TextView(context);
        rootLayout.addView(title);
        TextView detail = new TextView(context);
        rootLayout.addView(detail);

        // Set attributes
        int paddingVertical = Helper.dpToPx(context, 8);
        int paddingHorizontal = Helper.dpToPx(context, 16);
        rootLayout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        title.setTextSize(16f);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);

        detail.setTextSize(14f);

        // Selectable text lets the user copy any part of either field.
        title.setTextIsSelectable(true);
        detail.setTextIsSelectable(true);

        // Store views to holder
        ResultViewHolder holder = new ResultViewHolder(title, detail);
        rootLayout.setTag(holder);

        return rootLayout;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ResultViewHolder holder = (ResultViewHolder) view.getTag();

        holder.setTitle(cursor.getString(1));
        holder.setDetailHighlighted(cursor.getString(2), query);
    }

    @Override
    public boolean isEnabled(int position) {
        // Every position counts as enabled, whatever the cursor holds.
        return true;
    }

    public void setQuery(String query) {
        // Example: "%cat_ " becomes " cat  " and then "cat" after trim; a null query stays null.
        this.query = query != null ? query.replace('%', ' ').replace('_', ' ').trim() : query;
    }

}
