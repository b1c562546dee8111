/*
 * Downloads a URL into a file on an AsyncTask worker thread and reports the outcome to a Callback
 * on the main thread. get starts a DownloadTask; doInBackground streams the HTTP response into the
 * file through copy and returns the file, or publishes the IOException as progress and returns
 * null. onProgressUpdate forwards that exception to onError, and onPostExecute calls onSuccess
 * only for a non-null file, so a failed download produces onError alone.
 */
package com.talbenia.sdk;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {

	/**
	 * Drains the input in 4 KB chunks and closes both streams, also on an exception.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buff = new byte[4096];
		int len;

		try {
			while ((len = in.read(buff)) != -1)
				out.write(buff, 0, len);
		} finally {
			out.close();
			in.close();
		}
	}

	private static class DownloadTask extends AsyncTask<Void, Exception, File> {

		private Downloader.Callback callback;
		private File file;
		private String url;

		private DownloadTask(String url, File file, Downloader.Callback callback) {
			this.url = url;
			this.file = file;
			this.callback = callback;
		}

		protected File download(Void... params) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();

				// Missing parent directories are created before connecting, so the
				// FileOutputStream can open the file.
				if (!this.file.getParentFile().exists())
					this.file.getParentFile().mkdirs();

				connection.connect();

				Downloader.copy(connection.getInputStream(), new FileOutputStream(this.file));
				connection.disconnect();

				return this.file;
			} catch (IOException ex) {
				// publishProgress is how the error reaches the main thread, since doInBackground
				// cannot call the callback there.
				this.publishProgress(ex);
			}

			return null;
		}

		protected void notifySuccess(File download) {
			super.onPostExecute(download);

			// Null means the download failed and onError has already been called.
			if (download != null)
				this.callback.onSuccess(download);
		}

		protected void notifyError(Exception... ex) {
			super.onProgressUpdate(ex);

			this.callback.onError(ex[0]);
		}

		@Override
		protected File doInBackground(Void[] params) {
			return this.download(params);
		}

		@Override
		protected void onPostExecute(File download) {
			this.notifySuccess(download);
		}

		@Override
		protected void onProgressUpdate(Exception[] ex) {
			this.notifyError(ex);
		}

	}

	public static void get(String url, File file, Callback callback) {
		new DownloadTask(url, file, callback).execute();
	}

	public interface Callback {

		void onError(Exception ex);

		void onSuccess(File download);

	}

}
