/*
 * Robolectric tests of importing a CSV file into an ImportedDatabase. An import reports progress
 * and ends in either onSuccess2 or onError; the tests poll with ZipArchiveTest.await until one of
 * these has arrived. The tests cover search by column, reuse of the database built from a file of
 * the same name and size, an import cancelled by a later one, and a record that does not fit the
 * header. Files go to the app's files directory and are appended to.
 */
package com.talbenia.data.adapter;

import static com.talbenia.sdk.ZipArchiveTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImportedDatabaseTest {

    /**
     * A header of three columns and three records. fruit appears in two meanings, and red appears
     * in one note.
     */
    public static final String CSV = "word,meaning,note\napple,a fruit,red\npear,a fruit,green\ncab,a car,yellow\n";

    private final Context context = RuntimeEnvironment.getApplication();

    /** Appends text to files/name and returns the file. */
    public static File csv(String name, String text) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Opened in append mode, so a second call with the same name grows the file; the reuse
        // test relies on this to change the file's size.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(text);
        }
        return file;
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    static class Recorder implements ImportedDatabase.ImportListener {
        /**
         * Every percentage reported, in the order it arrived.
         */
        final List<Integer> progress = new ArrayList<>();
        ImportedDatabase database;
        Exception error;

        @Override public void onProgress(int percentage) { progress.add(percentage); }
        @Override public void onSuccess2(ImportedDatabase db) { database = db; }
        @Override public void onError(Exception e) { error = e; }
    }

    private Recorder importFile(File file) throws InterruptedException {
        Recorder recorder = new Recorder();
        ImportedDatabase.importFile(context, file, ',', recorder);
        // Waits for either outcome, so a failed import also ends the wait.
        await(() -> recorder.database != null || recorder.error != null);
        return recorder;
    }

    private static List<String> titles(Cursor cursor) {
        List<String> titles = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Reads column index 1 of each result row.
            titles.add(cursor.getString(1));
        }
        return titles;
    }

    @Test
    public void searchesChosenColumnsOrAll() throws Exception {
        ImportedDatabase db = importFile(csv("words.csv", CSV)).database;
        assertEquals(Arrays.asList("word", "meaning", "note"), db.getColumns());
        // Column 2 alone finds fruit in apple and pear. red is only in the third column, so
        // columns 1 and 2 find nothing, while a null column list searches every column and finds
        // apple.
        assertEquals(Arrays.asList("apple", "pear"), titles(db.search("fruit", new int[] {2}, 1, 2)));
        assertEquals(Arrays.asList(), titles(db.search("red", new int[] {1, 2}, 1, 2)));
        assertEquals(Arrays.asList("apple"), titles(db.search("red", null, 1, 2)));
    }

    @Test
    public void reusesDatabaseOfSameNameAndSize() throws Exception {
        File file = csv("words.csv", CSV);
        Recorder first = importFile(file);
        // The last progress value of a fresh import is 100.
        assertEquals(100, (int) first.progress.get(first.progress.size() - 1));
        first.database.setBookmark(2, true);

        Recorder second = new Recorder();
        ImportedDatabase.importFile(context, file, ',', second);
        // Importing the unchanged file again reports only 100 and still shows the bookmark set on
        // row 2, so the existing database is reused rather than rebuilt.
        assertEquals(Arrays.asList(100), second.progress);
        assertTrue(second.database.isBookmarked(2));
        assertEquals(first.database.getName(), ImportedDatabase.fromFile(context, file).getName());
        assertNotNull(ImportedDatabase.openExisting(context, first.database.getName()));

        // Appending a row changes the file's size, so fromFile no longer finds a database for it.
        // A file that does not exist also gives null.
        csv("words.csv", "kiwi,a fruit,brown\n");
        assertNull(ImportedDatabase.fromFile(context, file));
        assertNull(ImportedDatabase.fromFile(context, new File("missing.csv")));
    }

    @Test
    public void cancelledImportLeavesNoDatabase() throws Exception {
        StringBuilder rows = new StringBuilder("word,meaning\n");
        // Fifty thousand rows keep the big import running when its first progress callback starts
        // the second import.
        for (int i = 0; i < 50000; i++) {
            rows.append("word").append(i).append(",meaning ").append(i).append('\n');
        }
        File big = csv("big.csv", rows.toString()), words = csv("words.csv", CSV);
        Recorder second = new Recorder();
        // The big import's first progress starts another import, which cancels it half done.
        ImportedDatabase.importFile(context, big, ',', new Recorder() {
            @Override public void onProgress(int percentage) {
                if (progress.isEmpty()) {
                    ImportedDatabase.importFile(context, words, ',', second);
                }
                super.onProgress(percentage);
            }
        });
        await(() -> second.database != null || second.error != null);
        assertNotNull(second.database);
        // The cancelled import leaves nothing that fromFile can find for the big file.
        assertNull(ImportedDatabase.fromFile(context, big));
    }

    @Test
    public void malformedRecordFailsWithoutLeavingDatabase() throws Exception {
        // The record has three values against a two-column header. The import fails with an error
        // mentioning bind arguments and leaves no database.
        File file = csv("bad.csv", "word,meaning\napple,a fruit,red\n");
        Recorder recorder = importFile(file);
        assertNull(recorder.database);
        assertTrue(recorder.error.getMessage(), recorder.error.getMessage().contains("bind arguments"));
        assertNull(ImportedDatabase.fromFile(context, file));
    }
}
