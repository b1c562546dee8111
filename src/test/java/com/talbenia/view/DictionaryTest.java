/*
 * Exercises Dictionary, a view that imports a CSV into a database when attached and lists search
 * results as the user types. The helpers build a configured dictionary, attach it, wait for either
 * a cursor or the error message, bind list rows and click entries. The tests cover search with
 * highlighting, the detail dialog's copy and bookmark buttons, starting a detail activity from a
 * layout-configured dictionary, voice input through GoogleSpeech, and import failure.
 */
package com.talbenia.view;

import static com.talbenia.data.adapter.ImportedDatabaseTest.CSV;
import static com.talbenia.data.adapter.ImportedDatabaseTest.csv;
import static com.talbenia.sdk.ZipArchiveTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talbenia.UnlistedContext;
import com.talbenia.data.adapter.ImportedDatabase;
import com.talbenia.lib.R;
import com.talbenia.sdk.GoogleSpeech;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    /**
     * A fresh host activity is created for each test in setUp.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Column 1 is shown as the title and column 2 as the subtitle, and "Mark" is the bookmark
     * label. Each test sets its own CSV file.
     */
    private Dictionary dictionary() {
        Dictionary dictionary = new Dictionary(new UnlistedContext(activity));
        dictionary.data().setTitleColumn(1);
        dictionary.data().setSubtitleColumn(2);
        dictionary.data().setSeparator(',');
        dictionary.data().setLangBookmark("Mark");
        return dictionary;
    }

    /** Attaches the dictionary, which starts its import, and waits for the results or an error. */
    private Dictionary attach(Dictionary dictionary) throws InterruptedException {
        activity.setContentView(dictionary);
        // Done when the adapter has a cursor, or when the error message has become visible after a
        // failed import.
        await(() -> dictionary.data().getAdapter().getCursor() != null
                || dictionary.view().getErrorMessage().getVisibility() == View.VISIBLE);
        return dictionary;
    }

    /** Binds a row; its child 0 holds the bookmark icon, child 1 the title and subtitle. */
    private static ViewGroup row(Dictionary dictionary, int position, int child) {
        ListView list = dictionary.view().getListView();
        // Binds a new row view for the position through the list's adapter and returns one of its
        // child groups.
        return (ViewGroup) ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(child);
    }

    private static TextView text(Dictionary dictionary, int position, int line) {
        return (TextView) row(dictionary, position, 1).getChildAt(line);
    }

    private static int highlights(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Counts the ForegroundColorSpan spans that search highlighting leaves in the text.
        return text.getSpans(0, text.length(), ForegroundColorSpan.class).length;
    }

    private static AlertDialog open(Dictionary dictionary, int position) {
        ListView list = dictionary.view().getListView();
        // performItemClick with a null view still runs the list's item listener. If that listener
        // shows a dialog, the dialog is returned as the latest one.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks a dialog button; its listener and the dismissal run on the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void importsFileThenSearchesAsYouType() throws Exception {
        Dictionary dictionary = dictionary();
        dictionary.data().setCsvFile(csv("words.csv", CSV));
        attach(dictionary);
        // The progress bar reached the full width at 100 percent, then hid; no bookmarks are listed.
        View progress = dictionary.view().getProgress();
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(dictionary.getWidth() > 0);
        assertEquals(dictionary.getWidth(), progress.getLayoutParams().width);
        assertEquals(0, dictionary.view().getListView().getCount());

        // "a fr" finds "a" then "fr" in one column, and both words are highlighted.
        dictionary.view().getSearch().setText("a fr");
        // Two rows match, and "apple" is the first.
        assertEquals(2, dictionary.view().getListView().getCount());
        assertEquals("apple", text(dictionary, 0, 0).getText().toString());
        // The title "apple" gets one span, and the subtitle gets two, one for each search word
        // found there.
        assertEquals(1, highlights(text(dictionary, 0, 0)));
        assertEquals(2, highlights(text(dictionary, 0, 1)));
    }

    @Test
    public void detailDialogCopiesAndBookmarks() throws Exception {
        Dictionary dictionary = dictionary();
        dictionary.data().setCsvFile(csv("words.csv", CSV));
        attach(dictionary).view().getSearch().setText("pear");
        // Child 0 of the row's icon group is the bookmark icon, hidden while pear is not
        // bookmarked.
        assertEquals(View.GONE, row(dictionary, 0, 0).getChildAt(0).getVisibility());

        AlertDialog dialog = open(dictionary, 0);
        assertEquals("pear", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The positive button copies the entry and closes the dialog.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("word: pear\nmeaning: a fruit\n"));

        // The neutral button bookmarks the entry, which is seen as the icon turning visible.
        click(open(dictionary, 0), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, row(dictionary, 0, 0).getChildAt(0).getVisibility());
        // An empty search lists only bookmarked entries, so pear is now the single row.
        dictionary.view().getSearch().setText("");
        assertEquals(1, dictionary.view().getListView().getCount());
        assertEquals("pear", text(dictionary, 0, 0).getText().toString());
    }

    @Test
    public void resultStartsDetailClassWithExtras() throws Exception {
        // The layout names the raw CSV, the detail class and the title as the only searched column.
        Dictionary dictionary = (Dictionary) LayoutInflater.from(activity)
                .cloneInContext(new UnlistedContext(activity)).inflate(R.layout.dict_dictionary, null);
        // "fruit" occurs only in a column that is not searched here, so nothing is listed.
        attach(dictionary).view().getSearch().setText("fruit");
        assertEquals(0, dictionary.view().getListView().getCount());
        dictionary.view().getSearch().setText("pear");
        // With a detail class set, a click starts that activity instead of showing a dialog.
        open(dictionary, 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppCompatActivity.class.getName(), intent.getComponent().getClassName());
        // db_name opens the database that the import created.
        assertNotNull(ImportedDatabase.openExisting(activity, intent.getStringExtra("db_name")));
        // The extras carry the title column 1, the subtitle column 2, pear's row id 2 and the
        // current search text.
        assertEquals(1, intent.getIntExtra("title", 0));
        assertEquals(2, intent.getIntExtra("subtitle", 0));
        assertEquals(2, intent.getLongExtra("id", 0));
        assertEquals("pear", intent.getStringExtra("search"));
    }

    @Test
    public void voiceButtonFillsOrClearsSearch() throws Exception {
        Dictionary dictionary = dictionary();
        dictionary.data().setCsvFile(csv("words.csv", CSV));
        // The voice button starts GoogleSpeech from the host. The test builds that activity from
        // the started intent and answers its recognizer request.
        attach(dictionary).view().getVoice().performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        GoogleSpeech speech = Robolectric.buildActivity(GoogleSpeech.class, intent).setup().get();
        // getNextStartedActivity returns the recognizer intent that the speech activity launched.
        shadowOf(speech).receiveResult(shadowOf(speech).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("pear", "bear"))));
        // The first candidate fills the search field, and the list filters at once.
        assertEquals("pear", dictionary.view().getSearch().getText().toString());
        assertEquals(1, dictionary.view().getListView().getCount());

        // A second tap while text is present clears the field. The list then empties because
        // nothing is bookmarked.
        dictionary.view().getVoice().performClick();
        assertEquals("", dictionary.view().getSearch().getText().toString());
        assertEquals(0, dictionary.view().getListView().getCount());
    }

    @Test
    public void importErrorShowsInErrorView() throws Exception {
        Dictionary dictionary = dictionary();
        // A relative path to a file that does not exist makes the import fail.
        dictionary.data().setCsvFile(new File("missing.csv"));
        attach(dictionary);
        assertEquals(View.GONE, dictionary.view().getListView().getVisibility());
        // The error text starts with "ERROR", with the file name on the next line.
        assertTrue(dictionary.view().getErrorMessage().getText().toString().startsWith("ERROR\nmissing.csv"));
    }
}
