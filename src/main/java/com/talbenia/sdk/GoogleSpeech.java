/*
 * Runs one speech recognition request in its own activity and passes the first transcript to a
 * callback. input stores the callback in a static field and starts this activity; onCreate
 * launches the system recognizer for a result, and onActivityResult hands over the first candidate
 * and finishes. The callback is cleared once a result arrives or when no recognizer is installed.
 */
package com.talbenia.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class GoogleSpeech extends AppCompatActivity {

	/**
	 * Static because the system creates this activity and cannot hand it the callback; a second
	 * input before the first completes replaces it.
	 */
	private static Callback pendingCallback;

	public static void input(Context context, Callback callback) {
		pendingCallback = callback;
		context.startActivity(new Intent(context, GoogleSpeech.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (intent != null) {
			List<String> results = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			// Only the first candidate is delivered; a cancelled or empty result calls nothing.
			if (results != null && results.size() > 0 && pendingCallback != null)
				pendingCallback.onSuccess(results.get(0));
		}

		// Finishes whatever the outcome so this activity never stays on screen, and lets the
		// callback go.
		pendingCallback = null;
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

		try {
			this.startActivityForResult(intent, 0);
		} catch (ActivityNotFoundException ex) {
			pendingCallback = null;
			this.finish();
		}
	}

	public interface Callback {

		void onSuccess(String result);

	}

}
