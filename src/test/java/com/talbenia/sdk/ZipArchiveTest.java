package com.talbenia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.talbenia.lib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZipArchiveTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every reported percent, in order; tests read the last element to check that extraction ended
     * at 100.
     */
    private final List<Integer> progress = new ArrayList<>();
    private ZipArchive zip;
    private Exception error;
    private final ZipArchive.Callback callback = new ZipArchive.Callback() {
        public void onError(Exception e) { error = e; }
        public void onProgress(int percent) { progress.add(percent); }
        public void onSuccess(ZipArchive z) { zip = z; }
    };

    /** Writes a zip of name, content pairs. */
    public static File zip(File file, String... entries) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Entries come in name and content pairs, so an odd count would fail with an index out
            // of bounds on the last name.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes());
            }
        }
        return file;
    }

    /** Idles the main looper until a background task has reported, for at most ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds with 10 ms sleeps give the ten-second bound. Each round first runs pending
        // main-looper tasks, so callbacks posted there run before done is checked.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        // Reached only if done never turned true.
        fail("timed out");
    }

    @Test
    public void clonesFileOnceWithProgress() throws Exception {
        File file = zip(new File(context.getCacheDir(), "site.zip"), "index.html", "hi", "css/a.css", "p{}");
        ZipArchive.clone(context, file, callback);
        await(() -> zip != null || error != null);
        File out = zip.getOutput();
        // The folder name is the archive's file name plus its length in bytes.
        assertEquals(new File(context.getFilesDir(), "site.zip." + file.length()), out);
        assertEquals("hi", FileUtils.read(new File(out, "index.html")));
        assertEquals("p{}", FileUtils.read(new File(out, "css/a.css")));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // The filled folder is reused at once, without a new extraction.
        zip = null;
        ZipArchive.clone(context, file, callback);
        // There is no await here: the reused folder's onSuccess has already set zip before clone
        // returns.
        assertEquals(out, zip.getOutput());
    }

    @Test
    public void cloneDuringExtractionWaitsForWholeFolder() throws Exception {
        // 3000 entries make the extraction long enough for a progress report to arrive while files
        // are still being written.
        String[] entries = new String[6000];
        for (int i = 0; i < entries.length; i += 2) {
            entries[i] = "p" + i + ".html";
            entries[i + 1] = "page " + i;
        }
        File file = zip(new File(context.getCacheDir(), "big.zip"), entries);
        // The first progress clones the same archive again while its entries are being written.
        ZipArchive.clone(context, file, new ZipArchive.Callback() {
            public void onError(Exception e) { error = e; }
            public void onProgress(int percent) {
                // The nested clone uses the shared callback and the outer one sets zip too, so
                // whichever succeeds first ends the await.
                if (progress.isEmpty()) ZipArchive.clone(context, file, callback);
                progress.add(percent);
            }
            public void onSuccess(ZipArchive z) { zip = z; }
        });
        await(() -> zip != null || error != null);
        // Whichever clone set zip, its folder must hold all 3000 files, so a clone started
        // mid-extraction cannot report success on a half-written folder.
        assertEquals(entries.length / 2, zip.getOutput().list().length);
    }

    @Test
    public void clonesRawResourceAndTranslatesZipUrls() throws Exception {
        ZipArchive.clone(context, R.raw.web_site, callback);
        await(() -> zip != null || error != null);
        assertEquals("<p>hi</p>", FileUtils.read(new File(zip.getOutput(), "index.html")));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        String base = "file://" + zip.getOutputPath() + "/";
        assertEquals(base + "index.html", zip.translateZipUrl("zip://index.html"));
        assertEquals(base + "css/a.css", zip.translateZipUrl("zip:///css/a.css"));
        // Schemes other than zip, and null, give null instead of a URL.
        assertNull(zip.translateZipUrl("http://127.0.0.1/"));
        assertNull(zip.translateZipUrl(null));
        // The scheme check ignores case.
        assertTrue(ZipArchive.isZipUrl("ZIP://index.html"));
        assertFalse(ZipArchive.isZipUrl("file:///index.html"));
        assertFalse(ZipArchive.isZipUrl(null));
    }

    @Test
    public void refusesEntryLeavingFolderAndEncryptedResource() throws Exception {
        // The entry "../evil" would resolve outside the output folder, so the clone must fail with
        // an IOException.
        File file = zip(new File(context.getCacheDir(), "evil.zip"), "a/ok.txt", "ok", "../evil", "x");
        for (int run = 0; run < 2; run++) {
            // The refused partial output is removed, so a second clone does not take it as done.
            error = null;
            ZipArchive.clone(context, file, callback);
            await(() -> zip != null || error != null);
            assertNull(zip);
            assertTrue(error instanceof IOException);
        }
        // Nothing named evil is left in the files dir beside the output folders.
        assertFalse(new File(context.getFilesDir(), "evil").exists());
        error = null;
        // web_secret is encrypted and no author key is set, so the clone reports
        // SignatureException through onError and does not throw.
        ZipArchive.clone(context, R.raw.web_secret, callback);
        await(() -> zip != null || error != null);
        assertTrue(error instanceof SignatureException);
    }
}
