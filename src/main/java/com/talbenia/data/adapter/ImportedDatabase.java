package com.talbenia.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.talbenia.sdk.Helper;
import com.talbenia.sdk.RawStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

/*
 * Imports CSV data into an SQLite database and queries it.
 */
public class ImportedDatabase {

    /**
     * Opened database holding a [column] table of CSV header names and a [data] table with
     * column_1..column_n plus bookmark.
     */
    private final SQLiteDatabase database;
    private final String name;
    private List<String> columnNames;
    /**
     * Static, so a new import cancels any import still running, in any instance.
     */
    private static ImportTask importTask;

    private ImportedDatabase(String name, SQLiteDatabase database) {
        this.name = name;
        this.database = database;
    }

    /*
     * @param context for Android
     * @param rawResource resource ID
     * @return the database or null if not yet imported
     */
    public static ImportedDatabase fromRawResource(Context context, int rawResource) {
        return openForStream(context,
                context.getResources().getResourceEntryName(rawResource),
                new RawStream(context, rawResource));
    }

    /*
     * @param context for Android
     * @param csvFile file path
     * @return the database or null if not yet imported
     */
    public static ImportedDatabase fromFile(Context context, File csvFile) {
        InputStream stream = null;
        try {
            stream = new FileInputStream(csvFile);
        } catch (FileNotFoundException ignored) {
            return null;
        }

        return openForStream(context,
                csvFile.getName(),
                stream);
    }

    /*
     * @param context for Android
     * @param databaseFile database file name
     * @return the database or null if not created yet
     */
    public static ImportedDatabase openExisting(Context context, String databaseFile) {
        File dbFile = context.getDatabasePath(databaseFile);
        try {
            if (!dbFile.exists()) {
                throw new SQLiteException();
            }
            return new ImportedDatabase(databaseFile, SQLiteDatabase.openOrCreateDatabase(dbFile, null));
        } catch (SQLiteException ignored) {}
        return null;
    }

    /**
     * Builds the same name as importStream, so an imported file is found again; a failed size read
     * gives size 0. The stream is only read for its size, then closed.
     */
    private static ImportedDatabase openForStream(Context context, String sourceFileName, InputStream source) {
        int size = 0;
        try {
            size = source.available();
            source.close();
        } catch (IOException ignored) {}
        String databaseFile = sourceFileName + "." + size + ".db";
        return openExisting(context, databaseFile);
    }

    /*
     * Listener for import progress.
     */
    public interface ImportListener {
        void onProgress(int percentage);
        /**
         * Called with the opened database after import, or immediately if it already existed.
         */
        void onSuccess2(ImportedDatabase database);
        void onError(Exception e);
    }

    /*
     * Loads a CSV file from raw resources into a database, or returns one if already exists.
     * The listener receives the progress, the database or an error.
     */
    public static void importResource(Context context, int csvRawResource, char delimiter, ImportListener listener) {
        importStream(context,
                context.getResources().getResourceEntryName(csvRawResource),
                new RawStream(context, csvRawResource), delimiter, listener);
    }

    /*
     * Loads a CSV file into a database, or returns one if already exists.
     * The listener receives the progress, the database or an error.
     * @param csvFile the CSV file
     * @param delimiter character separating columns
     * @param listener callback
     */
    public static void importFile(Context context, File csvFile, char delimiter, ImportListener listener) {
        InputStream stream;
        try {
            stream = new FileInputStream(csvFile);
        } catch (FileNotFoundException ex) {
            listener.onError(ex);
            return ;
        }

        importStream(context,
                csvFile.getName(),
                stream,
                delimiter,
                listener);
    }

    /**
     * Reuses an existing database for the same name and size with progress 100, else starts a
     * background import.
     */
    private static void importStream(Context context, String sourceFileName, InputStream source, char delimiter, ImportListener listener) {
        String databaseFile = sourceFileName;
        int size = 0;
        try {
            size = source.available();
        } catch (IOException ex) {
            listener.onError(ex);
            return ;
        }
        // Stream size is part of the file name, so a changed source of different length gets a new
        // database.
        databaseFile += "." + size + ".db";

        File dbFile = context.getDatabasePath(databaseFile);
        try {
            if (!dbFile.exists()) {
                throw new SQLiteException();
            }
            ImportedDatabase database = new ImportedDatabase(databaseFile, SQLiteDatabase.openOrCreateDatabase(dbFile, null));
            try {
                source.close();
            } catch (IOException ignored) {}
            listener.onProgress(100);

            listener.onSuccess2(database);
        } catch (SQLiteException ignored) {
            // Only one import runs at a time; the previous one is cancelled and its listener gets
            // no success.
            if (importTask != null) {
                importTask.cancel(true);
                importTask = null;
            }

            importTask = new ImportTask(databaseFile, source, delimiter, dbFile, listener);
            importTask.execute();
        }
    }

    /*
     * Returns a cursor of bookmarked items.
     * @param title contains the title
     * @param detail contains the details
     */
    public Cursor queryBookmarks(int title, int detail) {
        String column = "column_" + title;
        String[] projection = new String[] {"_id", column, "column_" + detail, "bookmark"};
        return database.query("data", projection, "bookmark = 1", null, null, null, column);
    }

    /*
     * Returns the first 100 results of a search.
     * @param query Substring query.
     * @param searchItems column numbers to search, or null for all columns.
     * @param title contains the title
     * @param detail contains the Details
     */
    public Cursor search(String query, int[] searchItems, int title, int detail) {
        if (Helper.empty(query)) {
            return null;
        }

        String colTitle = "column_" + title;
        String[] projection = new String[] {"_id", colTitle, "column_" + detail, "bookmark"};

        boolean searchAll = searchItems == null;
        if (searchAll) {
            // With no columns given, every column 1..columnCount is searched.
            searchItems = new int[columnCount()];
        }
        String[] params = new String[searchItems.length];

        StringBuilder where = new StringBuilder();
        where.append("column_").append(title).append(" <> '' AND ").append("column_").append(detail).append(" <> '' AND (");
        query = '%' + query.replace(' ', '%') + '%';
        String columnName;
        for (int i = 0; i < searchItems.length; i++) {
            columnName = "column_" + searchItems[i];
            if (searchAll) {
                columnName = "column_" + (i + 1);
            }
            where.append("[").append(columnName).append("] LIKE ? OR ");
            params[i] = query;
        }
        where.delete(where.length() - 4, where.length());
        where.append(")");
        return database.query("data", projection, where.toString(), params, null, null, colTitle, "100");
    }

    /*
     * @return the database file name.
     */
    public String getName() {
        return name;
    }

    // Changes a bookmark's status.
    public void toggleBookmark(long recordId) {
        // recordId is a long, so concatenation yields only a number in the SQL.
        database.execSQL("UPDATE [data] SET [bookmark] = CASE WHEN [bookmark] = 1 THEN 0 ELSE 1 END WHERE [_id] = " + recordId);
    }

    // Changes a bookmark's state.
    public void setBookmark(long recordId, boolean isBookmark) {
        database.execSQL("UPDATE [data] SET [bookmark] = " + (isBookmark ? "1" : "0") + " WHERE [_id] = " + recordId);
    }

    // @return number of columns.
    public int columnCount() {
        return getColumns().size();
    }

    // @return whether the given item is bookmarked
    public boolean isBookmarked(long recordId) {
        // Assumes the record exists; moveToFirst on an empty cursor makes getInt fail.
        Cursor cursor = database.query("data", new String[]{"bookmark"}, "_id = " + recordId, null, null, null, null);
        cursor.moveToFirst();
        boolean isBookmarked = cursor.getInt(0) == 1;
        cursor.close();
        return isBookmarked;
    }

    /*
     * @return a cursor containing the given record's column names & values.
     */
    public Cursor getRowValues(long recordId) {
        Cursor columns = database.query("column", null, null, null, null, null, null);
        Cursor data = database.query("data", null, "_id = " + recordId, null, null, null, null);
        data.moveToFirst();
        MatrixCursor rows = new MatrixCursor(new String[] { "_id", "column", "data" });
        for (int i = 0; i < columns.getCount(); i++) {
            columns.moveToPosition(i);
            String value = data.getString(i + 1);
            if (value != null && value.trim().length() > 0) {
                rows.addRow(new Object[] { columns.getInt(0), columns.getString(1), value });
            }
        }
        columns.close();
        data.close();
        return rows;
    }

    /*
     * @return a list of column names
     */
    public List<String> getColumns() {
        if (columnNames != null) {
            return columnNames;
        }

        Cursor cursor = database.query("column", new String[]{"column"}, null, null, null, null, null);
        columnNames = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            columnNames.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return columnNames;
    }

    /**
     * Builds the database in the background; errors are sent as progress values so onError runs on
     * the UI thread.
     */
    private static class ImportTask extends AsyncTask<Void, Object, ImportedDatabase> {

        private final String databaseFile;
        private final InputStream source;
        private final char separator;
        private final File targetFile;
        private final ImportListener listener;
        private int lastProgress;

        private ImportTask(String databaseFile, InputStream source, char separator, File targetFile, ImportListener listener) {
            this.databaseFile = databaseFile;
            this.source = source;
            this.separator = separator;
            this.targetFile = targetFile;
            this.listener = listener;
        }

        /**
         * Publishes only when the whole percentage changes; e.g. 300 of 1000 left gives 70.
         */
        private void updateProgress(int remaining, int total) {
            int progress = (int) ((total - remaining) * 100L / total);
            if (progress == lastProgress) {
                return;
            }
            lastProgress = progress;
            publishProgress(lastProgress);
        }

        @Override
        protected ImportedDatabase doInBackground(Void... args) {
            try {
                // RawStream must be initialised before available() gives its size.
                if (source instanceof RawStream) {
                    ((RawStream) source).initialize();
                }
                int totalSize = source.available();
                CsvReader reader = new CsvReader(new InputStreamReader(source), separator);

                // Read columns:
                String[] columns = reader.readRecord();

                // Create the database file:
                targetFile.getParentFile().mkdirs();
                // Recreates the file so no partial earlier import remains.
                targetFile.delete();
                targetFile.createNewFile();

                ImportedDatabase db = new ImportedDatabase(databaseFile, SQLiteDatabase.openOrCreateDatabase(targetFile, null));
                try {
                    // One transaction for all inserts; without setTransactionSuccessful nothing is
                    // kept.
                    db.database.beginTransaction();

                    // Create the column table:
                    db.database.execSQL("CREATE TABLE IF NOT EXISTS [column] ([_id)] INTEGER PRIMARY KEY AUTOINCREMENT, [column] TEXT)");

                    // For adding rows:
                    StringBuilder rowSql = new StringBuilder();
                    StringBuilder colsSql = new StringBuilder();
                    StringBuilder colsValuesSql = new StringBuilder();

                    // Generate columns and commands:
                    rowSql.append("CREATE TABLE IF NOT EXISTS [data] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT, ");
                    colsSql.append("INSERT INTO [data] (");
                    colsValuesSql.append("VALUES (");

                    // Data columns are numbered from 1 in header order, matching column_N used by
                    // queries.
                    int columnIndex = 0;
                    for (String s : columns) {
                        if (isCancelled()) {
                            break;
                        }

                        // Insert new column:
                        db.database.execSQL("INSERT INTO [column] ([column]) VALUES (?)", new Object[]{s});
                        columnIndex++;

                        rowSql.append("[column_").append(columnIndex).append("] TEXT, ");
                        colsSql.append("[column_").append(columnIndex).append("], ");
                        colsValuesSql.append("?, ");

                        updateProgress(source.available(), totalSize);
                    }

                    // Create data table:
                    rowSql.append("[bookmark] INT)");
                    db.database.execSQL(rowSql.toString());

                    // Read rows:
                    colsSql.delete(colsSql.length() - 2, colsSql.length());
                    colsValuesSql.delete(colsValuesSql.length() - 2, colsValuesSql.length());
                    String importSql = colsSql.append(") ").append(colsValuesSql).append(")").toString();

                    while (!isCancelled()) {
                        columns = reader.readRecord();
                        if (columns == null) {
                            break;
                        }
                        // Records must have as many fields as the header for the bound insert.
                        db.database.execSQL(importSql, columns);

                        updateProgress(source.available(), totalSize);
                    }

                    // A cancelled import keeps nothing: the catch below deletes the partial file.
                    if (isCancelled()) {
                        throw new CancellationException();
                    }

                    // Forces the final 100 percent.
                    updateProgress(0, totalSize);
                    db.database.setTransactionSuccessful();
                    return db;

                } finally {
                    db.database.endTransaction();
                }

            } catch (Exception ex) {
                // Deletes the partial file so a later call does not open it as finished.
                targetFile.delete();
                publishProgress(ex);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Object... params) {
            super.onProgressUpdate(params);
            if (params[0] instanceof Exception) {
                listener.onError((Exception) params[0]);
                return ;
            }
            listener.onProgress((int) params[0]);
        }

        @Override
        protected void onPostExecute(ImportedDatabase database) {
            super.onPostExecute(database);
            // Null after failure or when interrupted, so no success is reported.
            if (database != null) {
                listener.onSuccess2(database);
            }
        }
    }

}
