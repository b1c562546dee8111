/*
 * Pins down small Helper conversions and the FileUtils rules for reading, writing and deleting
 * text, with each test using files in the Robolectric application's cache dir.
 */
package com.talbenia.sdk;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Helper and FileUtils rules. */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void md5IsUrlSafeBase64WithoutPadding() {
        // The expected digest is 22 characters long: 16 MD5 bytes in Base64 with no "==" padding,
        // using the URL-safe alphabet (note the '-').
        assertEquals("hS3eEUxf-EQYpfAXDZGdVg", Helper.md5("talbenia"));
        // A null input yields the literal "NULL" instead of throwing.
        assertEquals("NULL", Helper.md5(null));
    }

    /**
     * hdpi gives a density of 1.5, so 10 dp becomes 15 px and 3 dp becomes 4.5 px, which must come
     * out as 5; this shows that dpToPx rounds instead of truncating to 4.
     */
    @Test
    @Config(qualifiers = "hdpi")
    public void convertsBytesToHexAndDpToRoundedPx() {
        // Each byte becomes two uppercase hex digits, including the zero byte: 0x3C gives "3C",
        // 0xFF gives "FF" and 0 gives "00".
        assertEquals("3CFF00", Helper.bytesToHex(new byte[] {0x3C, (byte) 0xFF, 0}));
        assertEquals(15, Helper.dpToPx(context, 10));
        assertEquals(5, Helper.dpToPx(context, 3));
    }

    @Test
    public void deletesContentsDepthFirst() {
        File root = new File(context.getCacheDir(), "root");
        assertTrue(new File(root, "sub/deeper").mkdirs());
        FileUtils.write("x", new File(root, "sub/f.txt"));
        FileUtils.write("y", new File(root, "g.txt"));
        // delete returns true, yet root.list() afterwards is an empty array and not null, so root
        // itself remains and only its contents are removed, nested folders included.
        assertTrue(FileUtils.delete(root));
        assertArrayEquals(new String[0], root.list());
    }

    @Test
    public void writesAndReadsTextAndNullDeletes() throws Exception {
        File file = new File(context.getCacheDir(), "t.txt");
        FileUtils.write("text", file);
        assertEquals("text", FileUtils.read(file));
        // A two-byte character straddles the 1 KB chunks read() takes.
        byte[] bytes = ("a" + "é".repeat(1000)).getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        assertEquals(new String(bytes), FileUtils.read(file));
        // Writing null removes the file, and reading the missing file then yields null.
        FileUtils.write(null, file);
        assertFalse(file.exists());
        assertNull(FileUtils.read(file));
    }
}
