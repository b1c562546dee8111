/*
 * Static helpers for view ids, hex and hash strings, density conversion, HTML text, app metadata
 * and the soft keyboard. They hold no state except the counter shared by assignId calls.
 */
package com.talbenia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

public class Helper {

	/**
	 * Indexed by a 4-bit value 0 to 15 to give its uppercase hex digit.
	 */
	private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

	/** The next id for assignId before API 17, shared by all calls. */
	private static final AtomicInteger nextId = new AtomicInteger(1);

	public static void assignId(View view) {
		// View.generateViewId exists from API 17, so older devices use the local counter.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			while (true) {
				int id = nextId.get();
				// Ids run from 1 up to 0x00ffffff and then wrap back to 1, so zero is never handed
				// out.
				int next = (id < 0x00ffffff) ? id + 1 : 1;

				// compareAndSet retries if another thread moved the counter meanwhile, so two
				// concurrent callers never receive the same id.
				if (nextId.compareAndSet(id, next)) {
					view.setId(id);
					return;
				}
			}
		} else
			view.setId(View.generateViewId());
	}

	public static String bytesToHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];

		for (int i = 0; i < bytes.length; i++) {
			// Masking undoes the sign of Java bytes: byte -85 becomes 171, whose high nibble 10
			// gives 'A' and low nibble 11 gives 'B', so "AB".
			final int v = bytes[i] & 0xff;

			chars[i * 2] = HEX_CHARS[v >>> 4];
			chars[i * 2 + 1] = HEX_CHARS[v & 0x0f];
		}

		return new String(chars);
	}

	public static int dpToPx(Context context, int dip) {
		// Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 is 4.5, which gives
		// 5 rather than 4.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean empty(String value) {
		// Whitespace-only text also counts as empty.
		return value == null || value.trim().length() == 0;
	}

	public static Spanned fromHtml(String source) {
		// On API 24 and later the legacy mode flag keeps the output of the older one-argument
		// call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
		else
			return Html.fromHtml(source);
	}

	public static Drawable getApplicationIcon(Context context) {
		// Tries the icon at xxxhigh, then xxhigh, then xhigh density for the sharpest image.
		ApplicationInfo info = context.getApplicationInfo();

		try {
			Resources resources = context.getPackageManager().getResourcesForApplication(info);

			Drawable drawable = resources.getDrawableForDensity(info.icon, DisplayMetrics.DENSITY_XXXHIGH);

			if (drawable == null)
				drawable = resources.getDrawableForDensity(info.icon, DisplayMetrics.DENSITY_XXHIGH);

			if (drawable == null)
				drawable = resources.getDrawableForDensity(info.icon, DisplayMetrics.DENSITY_XHIGH);

			// no high-density icon found, fall back to the default lookup
			if (drawable == null)
				throw new PackageManager.NameNotFoundException();

			return drawable;
		} catch (PackageManager.NameNotFoundException e) {
			return ContextCompat.getDrawable(context, info.icon);
		}
	}

	public static String getApplicationName(Context context) {
		ApplicationInfo info = context.getApplicationInfo();

		// Uses the literal label when the manifest has no label resource, or the package name when
		// it has no label at all.
		return info.labelRes == 0 ? info.loadLabel(context.getPackageManager()).toString() : context.getString(info.labelRes);
	}

	/**
	 * Prefixes the manifest version name with "v", so "1.2" gives "v1.2"; null if the package
	 * lookup fails.
	 */
	public static String getVersionName(Context context) {
		try {
			return "v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static void hideKeyboard(Activity activity) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

		// Hiding needs the focused view's window token, so with nothing focused the call does
		// nothing.
		if (manager != null && activity.getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}

	public static String md5(String string) {
		// Null input and any digest failure both give the text "NULL".
		if (string == null)
			return "NULL";

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] data = string.getBytes("UTF-8");

			digest.update(data, 0, data.length);

			// The 16-byte digest is encoded URL-safe without padding or line breaks, giving 22
			// characters.
			return Base64.encodeToString(digest.digest(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (Exception ex) {
			return "NULL";
		}
	}

	public static void showKeyboard(Activity activity) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

		// Asks for the keyboard for whatever view currently has focus.
		if (manager != null)
			manager.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
	}

}
