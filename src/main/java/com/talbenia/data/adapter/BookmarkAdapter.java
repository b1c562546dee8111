/*
 * Lists bookmark rows from a cursor as built-in-code rows, each with a bold title and a smaller
 * subtitle on the left and a bookmark icon and a detail icon on the right. newView builds one row
 * and keeps its changing views in a holder stored as the row's tag. bindView reads columns 1, 2
 * and 3 of the current row into that holder and highlights the search term in both texts.
 * setQueryCursor stores the cleaned term and then swaps in the new cursor, so both change
 * together.
 */
package com.talbenia.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import com.talbenia.lib.R;
import com.talbenia.sdk.Helper;
import com.talbenia.sdk.Theme;

public class BookmarkAdapter extends CursorAdapter {

    /**
     * Search term after the LIKE wildcards are removed, passed to Theme.colorTextSearch on every
     * bind; it stays null until setQueryCursor runs.
     */
    private String query;

    public BookmarkAdapter(Context context) {
        // Starts with no cursor and flags 0, so nothing is shown and there is no automatic requery
        // until setQueryCursor supplies rows.
        super(context, null, 0);
    }

    private static class BookmarkViewHolder {
        private TextView title, subtitle;
        private ImageView icon;

        BookmarkViewHolder(TextView title, TextView subtitle, ImageView icon) {
            this.title = title;
            this.subtitle = subtitle;
            this.icon = icon;
        }

        /**
         * Only a value of exactly 1 shows the icon; 0 or any other value hides it with GONE, so it
         * takes no room and the text can widen.
         */
        void setIconVisible(int isBookmark) {
            this.icon.setVisibility(isBookmark == 1 ? View.VISIBLE : View.GONE);
        }

        void setTitleHighlighted(String title, String query) {
            this.title.setText(Theme.colorTextSearch(this.title.getContext(), title, query));
        }

        void setSubtitleHighlighted(String subtitle, String query) {
            this.subtitle.setText(Theme.colorTextSearch(this.subtitle.getContext(), subtitle, query));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Root layout
        RelativeLayout rootLayout = new RelativeLayout(context);

        // Icons view
        LinearLayout iconsLayout = new LinearLayout(context);
        // The id lets the text layout's START_OF and LEFT_OF rules point at this layout; without
        // it the text could run under the icons.
        Helper.assignId(iconsLayout);
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        // RIGHT repeats END so the icons stay on the trailing side whether or not the relative
        // rule is honoured.
        iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rootLayout.addView(iconsLayout, iconLayoutParams);

        // Icons
        ImageView iconBookmarked = new ImageView(context);
        iconsLayout.addView(iconBookmarked);
        // The detail icon is not put in the holder, so bindView never changes it and it shows on
        // every row.
        ImageView iconDetail = new ImageView(context);
        iconsLayout.addView(iconDetail);

        // Text view
        LinearLayout textLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        textLayoutParams.addRule(RelativeLayout.START_OF, iconsLayout.getId());
        textLayoutParams.addRule(RelativeLayout.LEFT_OF, iconsLayout.getId());
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rootLayout.addView(textLayout, textLayoutParams);

        // Text Views
        TextView title = new TextView(context);
        textLayout.addView(title);
        TextView detail = new TextView(context);
        textLayout.addView(detail);

        // Set attributes
        int paddingTopBottom = Helper.dpToPx(context, 8);
        int paddingStartEnd = Helper.dpToPx(context, 16);
        ViewCompat.setPaddingRelative(rootLayout, paddingStartEnd, paddingTopBottom, paddingTopBottom, paddingTopBottom);

        // Icons view
        iconsLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Bookmark icon
        iconBookmarked.setImageResource(R.drawable.dictionary_bookmark);
        iconBookmarked.setColorFilter(Theme.getColorAccent(context));

        // Detail icon
        iconDetail.setImageResource(R.drawable.dictionary_detail);
        iconDetail.setColorFilter(Theme.getColorText(context));
        Drawable detailIcon = iconDetail.getDrawable();
        // Auto-mirroring flips the detail arrow in right-to-left layouts.
        DrawableCompat.setAutoMirrored(detailIcon, true);

        // Text view
        textLayout.setOrientation(LinearLayout.VERTICAL);

        title.setTextSize(16f);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);

        detail.setTextSize(14f);
        detail.setSingleLine();
        detail.setEllipsize(TextUtils.TruncateAt.END);

        // Store views to holder
        BookmarkViewHolder holder = new BookmarkViewHolder(title, detail, iconBookmarked);
        // bindView casts this tag back to BookmarkViewHolder, so every view it binds must have
        // been made by this newView.
        rootLayout.setTag(holder);

        return rootLayout;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        BookmarkViewHolder holder = (BookmarkViewHolder) view.getTag();

        // The column indexes are fixed: 1 is the title, 2 the subtitle, 3 the bookmark flag, so
        // the cursor's projection must keep that order.
        holder.setTitleHighlighted(cursor.getString(1), query);
        holder.setSubtitleHighlighted(cursor.getString(2), query);
        holder.setIconVisible(cursor.getInt(3));
    }

    public void setQueryCursor(Cursor cursor, String query) {
        // Example: "%cat_ " becomes " cat  " and then "cat" after trim; a null query stays null.
        this.query = query != null ? query.replace('%', ' ').replace('_', ' ').trim() : query;

        // The query is set first so rows rebound after the swap use the new term; changeCursor
        // also closes the previous cursor.
        super.changeCursor(cursor);
    }

}
