package com.talbenia.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.talbenia.data.adapter.CopyDialog;
import com.talbenia.data.adapter.ImportedDatabase;
import com.talbenia.data.adapter.SearchResultAdapter;
import com.talbenia.lib.R;
import com.talbenia.sdk.Theme;

import java.io.File;

/**
 * This view is used to display the detail information in a dictionary.
 */
public class DictionaryDetail extends ViewDesignAd {

	/** the views of the detail page */
	private TalbeniaView view;
	/** the attributes of the detail page */
	private TalbeniaData data;

	/** Constructor. */
	public DictionaryDetail(Context context) {
		super(context);
	}

	/** Constructor. */
	public DictionaryDetail(Context context, int style) {
		super(context, style);
	}

	/** Constructor. */
	public DictionaryDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Gets the attributes of the detail page. */
	public TalbeniaData data() {
		return data;
	}

	/** Gets the views of the detail page. */
	public TalbeniaView view() {
		return view;
	}

	/** Creates the views and the attributes. */
	@Override
	protected void initialize(AttributeSet attrs, int defStyle) {
		super.initialize(attrs, defStyle);
		view = new TalbeniaView(this);
		data = new TalbeniaData(this, attrs, defStyle);
	}

	/** Shows an interstitial before leaving. */
	@Override
	public boolean onBackPressed() {
		// Counts this exit toward the interstitial frequency before leaving.
		ads().showInterstitialEvery();
		return super.onBackPressed();
	}

	/** Builds the layout. */
	@Override
	protected void onCreate() {
		super.onCreate();

		// Attached again: the list leaves the frame of the last attach.
		if (view.listView.getParent() != null) {
			((ViewGroup) view.listView.getParent()).removeView(view.listView);
		}
		getFrame().addView(view.listView);
		view.listView.setAdapter(data.adapter);
	}

	/** extends the available settings */
	public static class TalbeniaData extends com.talbenia.data.TalbeniaData {

		/** the database holding the entry */
		private ImportedDatabase bookmarkDatabase;
		/** the title column */
		private int titleColumn = 1;
		/** the sub title column */
		private int subtitleColumn = 2;
		/** the parent view */
		private DictionaryDetail detail;
		/** the context from the views */
		private Context context;
		/** the adapter showing the entry */
		private final CursorAdapter adapter;
		/** the detail information */
		private Cursor cursor;
		/** the id of the entry */
		private long id;

		/** Constructor. */
		private TalbeniaData(DictionaryDetail detail, AttributeSet attrs, int defStyle) {
			this.detail = detail;
			this.context = detail.getContext();
			// The cursor is still null here; setId later passes the real rows to the adapter.
			adapter = new SearchResultAdapter(context, cursor);
			if (Theme.available(attrs, defStyle)) {
				setXml(attrs, defStyle);
			}
		}

		/** Sets the database to read the entry from. */
		private void setBookmarkDatabase(ImportedDatabase db) {
			this.bookmarkDatabase = db;
		}

		/** Copies the information in this row. */
		public void copy() {
			if (bookmarkDatabase == null || cursor == null) {
				return;
			}
			CopyDialog.copy(detail.getContext(), cursor);
		}

		/** the data container for listView */
		public CursorAdapter getAdapter() {
			return adapter;
		}

		/** Gets the text of the subtitle column. */
		public String getSubtitle() {
			if (cursor == null) {
				return null;
			}
			// Each row of the detail cursor is one column of the entry, with the text at index 2;
			// the column number is 1-based, so column 1 is position 0.
			cursor.moveToPosition(subtitleColumn - 1);
			return cursor.getString(2);
		}

		/** Gets the text of the title column. */
		public String getTitle() {
			if (cursor == null) {
				return null;
			}
			cursor.moveToPosition(titleColumn - 1);
			return cursor.getString(2);
		}

		/** checks whether this row has been bookmarked */
		public boolean isBookmarked() {
			return bookmarkDatabase != null && cursor != null && bookmarkDatabase.isBookmarked(id);
		}

		/** Sets whether this row is bookmarked. */
		public void setBookmarked(boolean bookmark) {
			if (bookmarkDatabase == null || cursor == null) {
				return;
			}
			bookmarkDatabase.setBookmark(id, bookmark);
		}

		/** Opens the database from a file. */
		public void setCsvFile(File csvFile) {
			setBookmarkDatabase(ImportedDatabase.fromFile(context, csvFile));
		}

		/** Opens the database from a resource. */
		public void setCsvResource(int csvResource) {
			setBookmarkDatabase(ImportedDatabase.fromRawResource(context, csvResource));
		}

		/** Sets the id to show the information for. */
		public void setId(long id) {
			this.id = id;
			// Without a database the id is kept but no rows are loaded, so the page stays empty
			// and the getters return null.
			if (bookmarkDatabase == null) {
				return;
			}
			cursor = bookmarkDatabase.getRowValues(id);
			adapter.changeCursor(cursor);
		}

		/**
		 * Sets the intent to be used to initialize this view.
		 */
		public void setIntent(Intent intent) {
			// Must run before setId, which needs the database to load the rows; the extras come
			// from the dictionary listener.
			setBookmarkDatabase(ImportedDatabase.openExisting(context, intent.getStringExtra("db_name")));
			setTitleColumn(intent.getIntExtra("title", titleColumn));
			setSubtitleColumn(intent.getIntExtra("subtitle", subtitleColumn));
			// A missing id falls back to 0.
			setId(intent.getLongExtra("id", 0));
			setSearch(intent.getStringExtra("search"));
		}

		/** Sets the string for highlighting the search keywords */
		public void setSearch(String search) {
			((SearchResultAdapter) adapter).setQuery(search);
		}

		/** Sets the subtitle column to display in the result. */
		public void setSubtitleColumn(int column) {
			this.subtitleColumn = column;
		}

		/** Sets the title column to display in the result. */
		public void setTitleColumn(int column) {
			this.titleColumn = column;
		}

		/** Sets the xml as source for this instance. */
		public void setXml(AttributeSet attrs, int defStyle) {
			Theme theme = new Theme(context, attrs, defStyle, R.styleable.Dictionary, R.styleable.Dictionary_dictionary);
			setTitleColumn(theme.getInt(R.styleable.Dictionary_titleColumn, 1));
			setSubtitleColumn(theme.getInt(R.styleable.Dictionary_subtitleColumn, 2));
			// The resource is only opened when the attribute is present, so a database from an
			// intent is not replaced by an empty one.
			if (theme.hasValue(R.styleable.Dictionary_csv)) {
				setCsvResource(theme.getResourceId(R.styleable.Dictionary_csv, 0));
			}
			theme.recycle();
		}

		/** Toggles the bookmark of this row. */
		public void switchBookmark() {
			if (bookmarkDatabase == null || cursor == null) {
				return;
			}
			bookmarkDatabase.toggleBookmark(id);
		}
	}

	/** extends the view settings */
	public static class TalbeniaView extends com.talbenia.view.TalbeniaView {

		/** shows the entry in a list view */
		private ListView listView;
		/** the context where this view is created */
		private Context context;

		/** Constructor. */
		private TalbeniaView(DictionaryDetail detail) {
			this.context = detail.getContext();
			listView = new ListView(context);
		}
	}

}
