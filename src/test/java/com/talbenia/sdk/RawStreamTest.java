/*
 * Checks RawStream on two raw resources. For a plain one, initialize returns false and the bytes
 * then read through unchanged. For an encrypted one, initialize throws SignatureException when no
 * author key is set.
 */
package com.talbenia.sdk;

import static org.junit.Assert.*;

import android.content.Context;

import com.talbenia.lib.R;

import java.security.SignatureException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RawStreamTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void passesPlainResourceThrough() throws Exception {
        RawStream stream = new RawStream(context, R.raw.web_text);
        // initialize is called before reading, and false marks the resource as not encrypted.
        assertFalse(stream.initialize());
        assertEquals("plain", FileUtils.read(stream));
    }

    @Test(expected = SignatureException.class)
    public void refusesEncryptedResourceWithoutAuthorKey() throws Exception {
        new RawStream(context, R.raw.web_secret).initialize();
    }
}
