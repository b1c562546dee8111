/*
 * Drives the GoogleSpeech activity end to end under Robolectric. GoogleSpeech.input starts it from
 * a host activity, and the activity then launches a speech recognition request for a result. The
 * test feeds back a fake recognizer result. Only the first returned phrase reaches the callback,
 * and the activity finishes once it has handed that phrase over.
 */
package com.talbenia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleSpeechTest {

    @Test
    public void handsFirstResultToCallbackAndFinishes() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> heard = new ArrayList<>();
        GoogleSpeech.input(host, heard::add);
        // The intent that input started from the host is used to build the GoogleSpeech activity,
        // so the activity receives whatever extras input put there.
        Intent start = shadowOf(host).getNextStartedActivity();
        GoogleSpeech speech = Robolectric.buildActivity(GoogleSpeech.class, start).setup().get();
        Intent recognize = shadowOf(speech).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.getAction());
        // Two candidates are returned, and the assertion below expects only the first of them to
        // be passed on.
        shadowOf(speech).receiveResult(recognize, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hello", "hullo"))));
        assertEquals(Arrays.asList("hello"), heard);
        assertTrue(speech.isFinishing());
    }
}
