package com.talbenia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import com.talbenia.data.adapter.BookmarkAdapter;
import com.talbenia.data.adapter.ImportedDatabase;
import com.talbenia.lib.R;
import com.talbenia.sdk.GoogleSpeech;
import com.talbenia.sdk.Helper;
import com.talbenia.sdk.Theme;

import java.io.File;
import java.util.regex.Pattern;

/**
 * This view is used to display a searchable dictionary.
 */
public class Dictionary extends ViewDesignAd {

	/** the views of this dictionary */
	private TalbeniaView view;
	/** the attributes of this dictionary */
	private TalbeniaData data;
	/** listens to the views and the import */
	private Listener listener;

	/** Constructor. */
	public Dictionary(Context context) {
		super(context);
	}

	/** Constructor. */
	public Dictionary(Context context, int style) {
		super(context, style);
	}

	/** Constructor. */
	public Dictionary(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Gets the attributes of this dictionary. */
	public TalbeniaData data() {
		return data;
	}

	/** Gets the views of this dictionary. */
	public TalbeniaView view() {
		return view;
	}

	/** Creates the views, the listener and the attributes. */
	@Override
	protected void initialize(AttributeSet attrs, int defStyle) {
		super.initialize(attrs, defStyle);
		// The views must exist before the listener and the attributes, because the attribute
		// constructor may apply the XML hint directly to the search box.
		view = new TalbeniaView(this);
		listener = new Listener(this);
		// Created last so setXml can reach the search view through the dictionary.
		data = new TalbeniaData(this, attrs, defStyle);
	}

	/**
	 * Clears the search or scrolls the list back to the top before the back
	 * press is passed on.
	 */
	@Override
	public boolean onBackPressed() {
		// A non-empty search is cleared first; the list is still scrolled to the top and the press
		// is consumed.
		if (!Helper.empty(view.search.getText().toString())) {
			view.search.setText("");
		} else if (view.separator.getVisibility() != View.VISIBLE) {
			return super.onBackPressed();
		}
		view.listView.smoothScrollToPosition(0);
		return true;
	}

	/** Builds the layout and starts importing the data. */
	@Override
	protected void onCreate() {
		super.onCreate();

		LinearLayout parent = new LinearLayout(getContext());
		getFrame().addView(parent);

		parent.addView(view.searchWrapper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		parent.addView(view.listWrapper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		parent.setOrientation(LinearLayout.VERTICAL);

		int margin = Helper.dpToPx(getContext(), 10);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, margin, margin, margin);
		view.searchWrapper.addView(view.searchBox, params);

		// The progress bar starts with wrap width and is resized by onProgress as the import
		// advances.
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Helper.dpToPx(getContext(), 2));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		view.searchWrapper.addView(view.progress, params);
		view.searchWrapper.setClipToPadding(false);

		// The voice button needs an id before the search field can be laid out START_OF and
		// LEFT_OF it.
		Helper.assignId(view.voice);
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Both the relative and the absolute rules are set so the button stays at the end on
		// layouts with and without RTL support.
		params.addRule(RelativeLayout.ALIGN_PARENT_END);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		view.searchBox.addView(view.voice, params);

		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.START_OF, view.voice.getId());
		params.addRule(RelativeLayout.LEFT_OF, view.voice.getId());
		view.searchBox.addView(view.search, params);

		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(Helper.dpToPx(getContext(), 2));
		background.setColor(Theme.getColorTheme(getContext()));
		ViewCompat.setBackground(view.searchBox, background);
		ViewCompat.setElevation(view.searchBox, Helper.dpToPx(getContext(), 2));
		view.searchBox.setGravity(Gravity.CENTER_VERTICAL);

		view.voice.setPadding(margin, margin, margin, margin);
		view.voice.setBackgroundResource(Theme.getAttribute(getContext(),
				R.attr.selectableItemBackground).resourceId);
		view.voice.setImageResource(R.drawable.dictionary_voice);
		view.voice.setColorFilter(Theme.getColorText(getContext()));
		view.voice.setOnClickListener(listener);

		view.search.setLines(1);
		ViewCompat.setBackground(view.search, null);
		view.search.setPadding(margin, margin, margin, margin);
		view.search.addTextChangedListener(listener);
		view.search.setMaxLines(1);
		view.search.setInputType(InputType.TYPE_CLASS_TEXT);

		view.progress.setVisibility(View.GONE);
		view.progress.setBackgroundColor(Theme.getColorAccent(getContext()));

		view.listWrapper.addView(view.listView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		view.listWrapper.addView(view.errorMessage, params);
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Helper.dpToPx(getContext(), 1));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		view.listWrapper.addView(view.separator, params);
		view.listWrapper.setGravity(Gravity.CENTER);

		view.listView.setAdapter(data.adapter);
		view.listView.setOnItemClickListener(listener);
		view.listView.setOnScrollListener(listener);
		view.errorMessage.setPadding(margin, margin, margin, margin);
		view.errorMessage.setGravity(Gravity.CENTER);
		view.errorMessage.setVisibility(View.GONE);
		view.separator.setVisibility(View.GONE);
		ViewCompat.setBackground(view.separator, Theme.getDrawable(getContext(), android.R.attr.listDivider));

		// A file set in code takes precedence over a resource from XML; with neither, no import
		// starts and the database stays null, so searches show nothing.
		if (data.csvFile != null) {
			ImportedDatabase.importFile(getContext(), data.csvFile, data.separator, listener);
		} else if (data.csvResource != 0) {
			ImportedDatabase.importResource(getContext(), data.csvResource, data.separator, listener);
		}
	}

	/** Refreshes the results. */
	@Override
	protected void onResume() {
		super.onResume();
		// Re-runs the current query so results, including bookmarks changed on a detail page, are
		// current when the view returns.
		listener.refreshResults();
	}

	/** extends the available settings */
	public static class TalbeniaData extends com.talbenia.data.TalbeniaData {

		/** the file containing the content */
		private File csvFile;
		/** the resource containing the content */
		private int csvResource;
		/** the separator in the source file */
		private char separator;
		/** the imported database */
		private ImportedDatabase database;
		/** the columns to be searched */
		private int[] searchColumns;
		/** the title column */
		private int titleColumn;
		/** the subtitle column */
		private int subtitleColumn;
		/** the activity class showing the details of a result */
		private Class<?> detailClass;
		/** the language specific string for bookmarks */
		private String langBookmark;
		/** the parent view */
		private Dictionary dictionary;
		/** the context where this view is created */
		private Context context;
		/** query adapter */
		private CursorAdapter adapter;

		/** Constructor. */
		private TalbeniaData(Dictionary dictionary, AttributeSet attrs, int defStyle) {
			this.dictionary = dictionary;
			this.context = dictionary.getContext();
			this.adapter = new BookmarkAdapter(context);
			if (Theme.available(attrs, defStyle)) {
				setXml(attrs, defStyle);
			}
		}

		/** the data container for listView */
		public CursorAdapter getAdapter() {
			return adapter;
		}

		/** Sets the file containing the data (.csv Format). */
		public void setCsvFile(File csvFile) {
			this.csvFile = csvFile;
		}

		/** Sets the resource containing the data (.csv Format) */
		public void setCsvResource(int csvResource) {
			this.csvResource = csvResource;
		}

		/** Sets the activity class that shows the details of a result */
		public void setDetailClass(Class<?> detailClass) {
			this.detailClass = detailClass;
		}

		/** Sets the empty message of the search box. */
		public void setHint(String hintText) {
			dictionary.view.search.setHint(hintText);
		}

		/** Sets the string for bookmarks */
		public void setLangBookmark(String langBookmark) {
			this.langBookmark = langBookmark;
		}

		/** Sets the columns in which to search. */
		public void setSearchColumns(int[] column) {
			this.searchColumns = column;
		}

		/** Sets the separator for the source file. */
		public void setSeparator(char separator) {
			this.separator = separator;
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
			Theme source = new Theme(context, attrs, defStyle, R.styleable.Dictionary, R.styleable.Dictionary_dictionary);
			setHint(source.getString(R.styleable.Dictionary_hint, context.getString(R.string.dictionary_hint)));
			setTitleColumn(source.getInt(R.styleable.Dictionary_titleColumn, 1));
			setSubtitleColumn(source.getInt(R.styleable.Dictionary_subtitleColumn, 2));
			String temp = source.getString(R.styleable.Dictionary_searchColumns);
			if (temp != null) {
				// The attribute holds column numbers separated by "|", for example "1| 3" gives
				// {1, 3}.
				String[] values = temp.split(Pattern.quote("|"));
				int[] columns = new int[values.length];
				for (int i = 0; i < values.length; i++) {
					try {
						// An entry that is not a number is skipped and leaves 0 in its slot, so
						// the array length always matches the number of entries.
						columns[i] = Integer.parseInt(values[i].trim());
					} catch (NumberFormatException e) {
					}
				}
				setSearchColumns(columns);
			}
			// Only the first character after trimming is used; a blank value leaves the separator
			// unchanged.
			temp = source.getString(R.styleable.Dictionary_separator, ",").trim();
			if (temp.length() > 0) {
				setSeparator(temp.charAt(0));
			}
			setCsvResource(source.getResourceId(R.styleable.Dictionary_csv, 0));
			if (source.hasValue(R.styleable.Dictionary_detailClass)) {
				try {
					temp = source.getString(R.styleable.Dictionary_detailClass);
					if (!Helper.empty(temp)) {
						// A name starting with "." is resolved against the app package, as in the
						// manifest; ".Detail" becomes the package name plus ".Detail".
						temp = (temp.startsWith(".") ? context.getPackageName() + temp : temp);
						// An unknown class is only logged; detailClass then stays null and results
						// open in a dialog.
						setDetailClass(Class.forName(temp));
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			setLangBookmark(source.getString(R.styleable.Dictionary_langBookmark,
					context.getString(R.string.dictionary_bookmark)));
			// The styled attributes must be released once read.
			source.recycle();
		}
	}

	/** extends the view settings */
	public static class TalbeniaView extends com.talbenia.view.TalbeniaView {

		/** stores the query results in a list view */
		private ListView listView;
		/** the search box */
		private EditText search;
		/** the voice and clear button in the search box */
		private ImageButton voice;
		/** the layout containing the list view */
		private RelativeLayout listWrapper;
		/** the layout containing the search box */
		private RelativeLayout searchWrapper;
		/** the layout around the search field and the voice button */
		private RelativeLayout searchBox;
		/** the error message */
		private TextView errorMessage;
		/** the progress shown while importing */
		private View progress;
		/** the separator above the list view */
		private View separator;
		/** the context where this view is created */
		private Context context;

		/** Constructor. */
		private TalbeniaView(Dictionary dictionary) {
			this.context = dictionary.getContext();
			searchWrapper = new RelativeLayout(context);
			searchBox = new RelativeLayout(context);
			search = new EditText(context);
			voice = new ImageButton(context);
			progress = new View(context);
			listWrapper = new RelativeLayout(context);
			listView = new ListView(context);
			errorMessage = new TextView(context);
			separator = new View(context);
		}

		/** Gets the error message view */
		public TextView getErrorMessage() {
			return errorMessage;
		}

		/** Gets the list view */
		public ListView getListView() {
			return listView;
		}

		/** Gets the layout containing the list view */
		public RelativeLayout getListWrapper() {
			return listWrapper;
		}

		/** Gets the progress view */
		public View getProgress() {
			return progress;
		}

		/** Gets the search box */
		public EditText getSearch() {
			return search;
		}

		/** Gets the layout around the search field and the voice button */
		public RelativeLayout getSearchBox() {
			return searchBox;
		}

		/** Gets the layout containing the search box and the progress view */
		public RelativeLayout getSearchWrapper() {
			return searchWrapper;
		}

		/** Gets the separator between the list view and the search box */
		public View getSeparator() {
			return separator;
		}

		/** Gets the voice search button */
		public ImageButton getVoice() {
			return voice;
		}
	}

	/** the implementation code for the view */
	static class Listener implements TextWatcher, View.OnClickListener, AbsListView.OnScrollListener,
			AdapterView.OnItemClickListener, ImportedDatabase.ImportListener, GoogleSpeech.Callback {

		/** the parent view */
		Dictionary dictionary;
		/** the context of the view */
		private Context context;

		/** Constructor. */
		private Listener(Dictionary dictionary) {
			this.dictionary = dictionary;
			this.context = dictionary.getContext();
		}

		/**
		 * Re-runs the query on the database and refreshes the results. Used
		 * after the import and when the view resumes.
		 */
		void refreshResults() {
			// The text change arguments are zeros because onTextChanged only uses the text itself.
			onTextChanged(dictionary.view().search.getText().toString(), 0, 0, 0);
		}

		/** {@see ImportedDatabase.ImportListener} Shows the import progress. */
		@Override
		public void onProgress(int percent) {
			dictionary.view().progress.setVisibility(View.VISIBLE);
			int width = dictionary.getWidth();
			// Before the first layout the width is 0, so only visibility is set and the bar keeps
			// its size.
			if (width == 0) {
				return;
			}
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dictionary.view().progress.getLayoutParams();
			// Integer math with the multiplication first; 40 percent of a 1080 pixel width gives
			// 432.
			lp.width = percent * dictionary.getWidth() / 100;
			dictionary.view().progress.setLayoutParams(lp);
		}

		/**
		 * {@see ImportedDatabase.ImportListener}
		 * Resumes the view after the
		 * creation of the table.
		 */
		@Override
		public void onSuccess2(ImportedDatabase db) {
			// The database must be set before refreshing, since onTextChanged returns early while
			// it is null.
			dictionary.data().database = db;
			refreshResults();
			dictionary.view().progress.setVisibility(View.GONE);
			dictionary.ads().showInterstitialEvery();
		}

		/**
		 * {@see ImportedDatabase.ImportListener} Displays the error and hides
		 * the list view.
		 */
		@Override
		@SuppressLint("SetTextI18n")
		public void onError(Exception e) {
			e.printStackTrace();
			// The list is hidden so only the error text stays, centred in the list wrapper.
			dictionary.view().listView.setVisibility(View.GONE);
			dictionary.view().progress.setVisibility(View.GONE);
			dictionary.view().errorMessage.setVisibility(View.VISIBLE);
			dictionary.view().errorMessage.setText("ERROR\n" + e.getMessage());
		}

		/** {@see TextWatcher.afterTextChanged} */
		@Override
		public void afterTextChanged(Editable s) {
		}

		/** {@see TextWatcher.beforeTextChanged} */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		/**
		 * {@see OnClickListener.onClick} Starts the voice input on an empty
		 * search, clears the search otherwise.
		 */
		@Override
		public void onClick(View v) {
			EditText search = dictionary.view().search;
			// The same button starts voice input when the field is empty and clears it otherwise,
			// matching the icon set in onTextChanged.
			if (search.getText().length() == 0) {
				GoogleSpeech.input(v.getContext(), this);
			} else {
				search.setText("");
			}
		}

		/**
		 * {@see OnItemClickListener.onItemClick} Shows the details of the
		 * selected entry.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TalbeniaData data = dictionary.data();
			String query = dictionary.view().search.getText().toString();
			if (data.detailClass == null) {
				new DetailDialog(this, context, data.database, id, data
						.titleColumn, query, dictionary.data().langBookmark).show().getListView().setDivider(dictionary.view().listView.getDivider());
			} else {
				Intent i = new Intent(context, data.detailClass);
				// The detail activity reopens the database by name and reads these keys in
				// DictionaryDetail.setIntent; key names must match there.
				i.putExtra("db_name", data.database.getName());
				i.putExtra("title", data.titleColumn);
				i.putExtra("subtitle", data.subtitleColumn);
				i.putExtra("id", id);
				i.putExtra("search", query);
				context.startActivity(i);
			}
		}

		/**
		 * {@see OnScrollListener.onScroll} Used to check if the separator needs
		 * to be hidden.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			View firstChild = view.getChildAt(0);
			// The list counts as at the top only when the first item is first and its top edge is
			// not scrolled; an empty list also counts.
			boolean atTop = firstVisibleItem == 0 && (firstChild == null || firstChild.getTop() == 0);
			dictionary.view().separator.setVisibility(atTop ? View.GONE : View.VISIBLE);
		}

		/** {@see OnScrollListener.onScrollStateChanged} */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		/**
		 * {@see GoogleSpeech.Callback} Inserts the spoken words into the search
		 * box.
		 */
		@Override
		public void onSuccess(String text) {
			dictionary.view().search.setText(text);
			// The text may be null; the cursor is moved to the end only when there is text.
			if (text != null) {
				dictionary.view().search.setSelection(text.length());
			}
		}

		/**
		 * {@see TextWatcher.onTextChanged} Updates the voice button and shows
		 * the bookmarks for an empty search, the search results otherwise.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String text = (s == null ? null : s.toString());
			// The icon always follows the text, even before the import ends.
			dictionary.view().voice.setImageResource(Helper.empty(text)
					? R.drawable.dictionary_voice
					: R.drawable.dictionary_close);

			TalbeniaData data = dictionary.data();
			// Until the import completes there is nothing to query.
			if (data.database == null) {
				return;
			}
			// An empty search lists the bookmarks instead of all rows.
			Cursor cursor = Helper.empty(text) ? data.database.queryBookmarks(data.titleColumn, data.subtitleColumn)
					: data.database.search(text, data.searchColumns, data.titleColumn, data.subtitleColumn);
			((BookmarkAdapter) dictionary.data().adapter).setQueryCursor(cursor, text);
		}
	}

}
