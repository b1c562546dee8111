/*
 * Covers DictionaryDetail, a view that shows one entry of an imported dictionary, picked by intent
 * extras. The first test imports the shared CSV fixture and waits for the database. It then sets
 * the intent and checks the title, subtitle, copying, bookmarks, and the ad action counted on
 * back. The second test binds one SearchResultAdapter row from a hand-made cursor to check that
 * highlight and link spans sit together in the entry text.
 */
package com.talbenia.view;

import static com.talbenia.data.adapter.ImportedDatabaseTest.CSV;
import static com.talbenia.data.adapter.ImportedDatabaseTest.csv;
import static com.talbenia.sdk.ZipArchiveTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Intent;
import android.database.MatrixCursor;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talbenia.UnlistedContext;
import com.talbenia.ads.AdBuilder;
import com.talbenia.ads.RecordingDesign;
import com.talbenia.ads.TalbeniaAds;
import com.talbenia.data.adapter.ImportedDatabase;
import com.talbenia.data.adapter.SearchResultAdapter;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DictionaryDetailTest {

    @Test
    public void showsCopiesAndBookmarksEntryFromExtras() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AtomicReference<ImportedDatabase> db = new AtomicReference<>();
        // importFile runs in the background, and await below idles the main looper until
        // onSuccess2 stores the database. Errors are ignored here, so a failed import ends in
        // await's timeout.
        ImportedDatabase.importFile(activity, csv("words.csv", CSV), ',', new ImportedDatabase.ImportListener() {
            @Override public void onProgress(int percentage) {}
            @Override public void onSuccess2(ImportedDatabase database) { db.set(database); }
            @Override public void onError(Exception e) {}
        });
        await(() -> db.get() != null);

        UnlistedContext context = new UnlistedContext(activity);
        // TalbeniaAds is initialized on the same context before the DictionaryDetail is built.
        TalbeniaAds.initialize(context);
        DictionaryDetail detail = new DictionaryDetail(context);
        // RecordingDesign records ad shows. With an interstitial every 1 action, a single counted
        // action shows one.
        detail.ads().add(new AdBuilder().setAdsClass(RecordingDesign.class));
        detail.ads().setInterstitialEvery(1);
        // The view is attached, replaced, and attached again, so it goes through a detach and
        // re-attach before any data is set.
        activity.setContentView(detail);
        activity.setContentView(new View(activity));
        activity.setContentView(detail);
        // title and subtitle are column indexes (3 and 1), id is the row id 2, and search is the
        // query to highlight. In the fixture, the row with id 2 holds pear, a fruit and green.
        detail.data().setIntent(new Intent().putExtra("db_name", db.get().getName())
                .putExtra("title", 3).putExtra("subtitle", 1).putExtra("id", 2L).putExtra("search", "pe"));
        assertEquals("green", detail.data().getTitle());
        assertEquals("pear", detail.data().getSubtitle());
        // Three items, as many as the column lines in the copied text below.
        assertEquals(3, detail.data().getAdapter().getCount());

        // copy puts each column as a "name: value" line on the clipboard, followed by a blank line
        // and the app's store link.
        detail.data().copy();
        assertEquals("word: pear\nmeaning: a fruit\nnote: green\n\n"
                        + "https://play.google.com/store/apps/details?id=com.talbenia.unlisted",
                activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        assertFalse(detail.data().isBookmarked());
        // Bookmarking writes through to the database row with id 2.
        detail.data().setBookmarked(true);
        assertTrue(db.get().isBookmarked(2));
        // Each call to switchBookmark flips the state.
        detail.data().switchBookmark();
        assertFalse(detail.data().isBookmarked());
        detail.data().switchBookmark();
        assertTrue(detail.data().isBookmarked());

        // Back returns false, which leaves the press to the host, yet it still counts as one
        // action toward the interstitial.
        assertFalse(detail.onBackPressed());
        assertEquals("back counts toward the interstitial", 1, RecordingDesign.last.interstitialShows);
    }

    @Test
    public void entryTextKeepsHighlightAndGetsLinks() {
        // The adapter reads the columns _id, column and data. The single row's data contains both
        // the query "see" and a web address.
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "column", "data"});
        cursor.addRow(new Object[] {1, "site", "see www.example.com"});
        ViewGroup row = (ViewGroup) new SearchResultAdapter(RuntimeEnvironment.getApplication(), cursor, "see").getView(0, null, null);
        Spanned detail = (Spanned) ((TextView) row.getChildAt(1)).getText();
        // One highlight span for "see" and one URL span for the address must both be present in
        // the same text.
        assertEquals(1, detail.getSpans(0, detail.length(), ForegroundColorSpan.class).length);
        assertEquals(1, detail.getSpans(0, detail.length(), URLSpan.class).length);
    }
}
