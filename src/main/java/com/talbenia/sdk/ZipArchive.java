package com.talbenia.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipArchive {

    /**
     * Only one extraction runs at a time. Starting another cancels the previous one.
     */
    private static ZipExtractTask extractTask;

    /**
     * Directory where the ZIP has been extracted.
     */
    private File outputDir;

    private ZipArchive(File outputDir) {
        this.outputDir = outputDir;
    }

    private static void extract(Context context, String filename, InputStream zipInput,
                                File useOutputDir, @NonNull Callback callback) {
        int zipSize;

        try {
            // available() is used as the size. It names the default output directory and is the
            // basis for progress, so a stream that reports 0 here breaks both.
            zipSize = zipInput.available();
        } catch (IOException e) {
            callback.onError(e);
            return;
        }

        // Example: resource "assets" of 1048576 bytes goes to files/assets.1048576, so content of
        // a different size gets a new directory.
        File outputDir = new File(context.getFilesDir(), filename + "." + zipSize);
        if (useOutputDir != null) {
            outputDir = useOutputDir;
        }

        // Extract ZIP only if necessary, skip when already extracted.
        String[] list = outputDir.list();
        // Any non-empty directory counts as finished: the task fills a side folder and gives it
        // this name only once every entry is written.
        if (list != null && list.length > 0) {
            try {
                zipInput.close();
            } catch (IOException ignored) {
            }
            // The callbacks run on the calling thread in this branch, not through the task.
            callback.onProgress(100);
            callback.onSuccess(new ZipArchive(outputDir));
            return;
        }

        if (extractTask != null) {
            // The interrupted task empties its side folder when it sees the cancellation.
            extractTask.cancel(true);
            extractTask = null;
        }
        extractTask = new ZipExtractTask(zipInput, outputDir, callback);
        extractTask.execute(new Void[0]);
    }

    /**
     * Extract resource file to default ZIP location.
     *
     * @param context  Activity.
     * @param resource The resource ID.
     * @param callback Success and failure listener to clone asynchronous.
     */
    public static void clone(Context context, @RawRes int resource, Callback callback) {
        clone(context, resource, null, callback);
    }

    /**
     * Extract resource file to location ZIP location.
     *
     * @param context      Activity.
     * @param resource     The resource ID.
     * @param location     Null for default location
     * @param callback     Success and failure listener to clone asynchronous.
     */
    public static void clone(Context context, @RawRes int resource, File location,
                             Callback callback) {
        String name = context.getResources().getResourceEntryName(resource);
        // Encrypted resources are decrypted inside the task, because initialize() is only called
        // there.
        RawStream zipInput = new RawStream(context, resource);
        extract(context, name, zipInput, location, callback);
    }

    /**
     * Extract file to default ZIP location.
     *
     * @param context  Activity.
     * @param file     Input file.
     * @param callback Success and failure listener to clone asynchronous.
     */
    public static void clone(Context context, File file, Callback callback) {
        clone(context, file, null, callback);
    }

    /**
     * Extract file to given ZIP location.
     *
     * @param context  Activity.
     * @param file     Input file.
     * @param location Null for default location
     * @param callback     Success and failure listener to clone asynchronous.
     */
    public static void clone(Context context, File file, File location, Callback callback) {
        String name = file.getName();
        InputStream zipInput;

        try {
            zipInput = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            callback.onError(e);
            return;
        }

        extract(context, name, zipInput, location, callback);
    }

    /**
     * To check if it is a link protocol extracts the ZIP file.
     *
     * @param url URL to check.
     * @return A value of true is returned if the URL is with the ZIP protocol.
     */
    public static boolean isZipUrl(String url) {
        try {
            // A null URL gives false rather than throwing.
            return url.toLowerCase().startsWith("zip:");
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Return extracted ZIP location.
     *
     * @return File corresponding to the location.
     */
    public File getOutput() {
        return outputDir;
    }

    /**
     * Return absolute path where to the ZIP was extracted.
     *
     * @return URL corresponding to the location.
     */
    public String getOutputPath() {
        return outputDir.getAbsolutePath();
    }

    /**
     * Translate "zip://entry" to "file://path_to_extracted_files/entry".
     *
     * @param url URL to translate.
     * @return Translated string, or null if the URL is not with  the ZIP protocol.
     */
    public String translateZipUrl(String url) {
        try {
            if (url.toLowerCase().startsWith("zip:///")) {
                // Only the prefix is replaced, in any case.
                return "file://" + getOutputPath() + "/" + url.substring(7);
            } else if (url.toLowerCase().startsWith("zip://")) {
                return "file://" + getOutputPath() + "/" + url.substring(6);
            }
        } catch (NullPointerException ignore) {
        }

        return null;
    }

    /**
     * Called to make asynchronous clone.
     */
    public interface Callback {

        void onError(Exception e);

        /**
         * Called during asynchronous extraction at defined intervals.
         *
         * @param percent The integer value of the percentage progress.
         */
        void onProgress(int percent);


        void onSuccess(ZipArchive zip);
    }

    @SuppressLint("StaticFieldLeak")
    private static class ZipExtractTask extends AsyncTask {

        private final InputStream input;
        private final File outputDir;
        private final Callback callback;
        private int lastProgress;

        ZipExtractTask(InputStream input, File outputDir, @NonNull Callback callback) {
            this.input = input;
            this.outputDir = outputDir;
            this.callback = callback;
        }

        private void updateProgress(int inputRemaining, int inputSize) {
            // Example: 1000 bytes in total with 250 left gives 75. An inputSize of 0 would divide
            // by zero.
            int progress = (int) (((inputSize - inputRemaining) * 100L) / inputSize);
            // Each whole percentage is published only once, which limits UI callbacks.
            if (progress == lastProgress)
                return;

            lastProgress = progress;
            publishProgress(lastProgress);
        }

        /**
         * Get the extracted path as {@link ZipArchive}.
         *
         * @param voids Not used.
         * @return Success return of the extracted ZIP.
         */

        protected ZipArchive extractArchive(Void... voids) {
            // An interrupted run leaves at most this side folder, never a filled output folder.
            File partDir = new File(outputDir.getPath() + ".part");
            try {
                if (input instanceof RawStream) {
                    RawStream zipSource = (RawStream) input;
                    // This must run before available() and the ZIP reader touch the stream,
                    // because it consumes the key header.
                    zipSource.initialize();
                }

                int inputSize = input.available();
                ZipInputStream zipInput = new ZipInputStream(input);

                ZipEntry entry = zipInput.getNextEntry();
                byte[] buffer = new byte[4096];
                partDir.mkdirs();
                String outputDirPath = partDir.getCanonicalPath();

                while (entry != null) {
                    String entryName = entry.getName();
                    int n;
                    // If file is not a directory, transfer contents.
                    File outputFile = new File(partDir, entryName);
                    // Reject entries that would be written outside the output directory.
                    String outputFilePath = outputFile.getCanonicalPath();
                    // The canonical paths are compared, so entries such as "../x" or symlink
                    // escapes are rejected. The separator suffix stops "out2" from matching "out".
                    if (!outputFilePath.equals(outputDirPath)
                            && !outputFilePath.startsWith(outputDirPath + File.separator))
                        throw new IOException("Invalid ZIP entry: " + entryName);
                    if (!entry.isDirectory()) {
                        // Get file handle and create any missing directories between
                        // the ZIP root and the file.
                        outputFile.getParentFile().mkdirs();
                        FileOutputStream fileOutput = new FileOutputStream(outputFile);

                        try {
                            while ((n = zipInput.read(buffer)) > 0)
                                fileOutput.write(buffer, 0, n);
                        } finally {
                            fileOutput.close();
                        }
                    }

                    zipInput.closeEntry();

                    // Progress is measured from the bytes still available on the source stream.
                    updateProgress(input.available(), inputSize);
                    if (isCancelled()) {
                        // A cancelled run removes its partial output.
                        FileUtils.delete(partDir);
                        break;
                    }

                    entry = zipInput.getNextEntry();
                }

                zipInput.closeEntry();
                zipInput.close();
                if (!isCancelled() && !partDir.renameTo(outputDir))
                    throw new IOException("Cannot move " + partDir + " to " + outputDir);
                updateProgress(0, inputSize);
            } catch (Exception e) {
                FileUtils.delete(partDir);
                try {
                    input.close();
                } catch (IOException ignored) {
                }
                // Errors are sent through the progress channel so that onError runs on the UI
                // thread. The null result then suppresses onSuccess.
                publishProgress(e);
                e.printStackTrace();
                return null;
            }

            // This is also returned after a cancellation, although nothing was extracted.
            // AsyncTask does not call onPostExecute for cancelled tasks, however.
            return new ZipArchive(outputDir);
        }

        /**
         * Runs on the UI thread after {@link #doInBackground}.
         *
         * @param result The result of the operation, the extracted ZIP.
         */
        protected void deliverResult(ZipArchive result) {
            super.onPostExecute(result);
            if (result != null)
                callback.onSuccess(result);
        }

        @Override
        protected Object doInBackground(Object... params) {
            return extractArchive((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((ZipArchive) result);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            // A progress value is either an Integer percentage or the Exception from a failed run.
            if (values[0] instanceof Exception)
                callback.onError((Exception) values[0]);
            else
                callback.onProgress((Integer) values[0]);
        }
    }
}
