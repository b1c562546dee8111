package com.talbenia.sdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

public class FileUtils {

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buff = new byte[4096];
		int len;

		while ((len = in.read(buff)) != -1)
			out.write(buff, 0, len);

		out.close();
		in.close();
	}

	/**
	 * Deletes a directory's contents depth first, subdirectories included; the directory itself is
	 * not removed, and the result is false if any child failed.
	 */
	public static boolean delete(File file) {
		if (file == null)
			return false;

		if (file.isDirectory()) {
			boolean flag = true;
			File[] files = file.listFiles();

			// A directory that cannot be listed is not emptied.
			if (files == null)
				return false;

			for (File f : files)
				flag &= FileUtils.delete(f) && (!f.exists() || f.delete());

			return flag;
		}

		return file.delete();
	}

	public static String read(File file) {
		try {
			return file.exists() ? FileUtils.read(new FileInputStream(file)) : null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public static String read(InputStream in) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len;

			// The bytes are decoded at once with the platform charset, so a multibyte character
			// split across a 1 KB boundary stays whole.
			while ((len = in.read(buff)) != -1)
				bytes.write(buff, 0, len);

			in.close();
			return bytes.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public static void write(String content, File file) {
		try {
			// A null content deletes the file.
			if (content == null)
				file.delete();
			else
				FileUtils.write(content, new FileOutputStream(file));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void write(String content, OutputStream out) {
		if (content == null)
			return;

		try {
			PrintWriter writer = new PrintWriter(out);

			writer.write(content);

			writer.close();
			out.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
