/*
 * Checks that Downloader.get saves a URL's body into a file and reports the outcome through its
 * callback on the main looper, both for a served response and for a refused connection. Each test
 * starts the download and then polls with ZipArchiveTest.await, which idles the main looper until
 * the shared callback has set file or error. The file, error and onMain fields hold the state for
 * a single test, and any callback that runs off the main looper clears onMain.
 */
package com.talbenia.sdk;

import static org.junit.Assert.*;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    private File file;
    private Exception error;
    /**
     * Starts true and is AND-ed on each callback, so a single off-main callback leaves it false
     * for the rest of the test.
     */
    private boolean onMain = true;
    private final Downloader.Callback callback = new Downloader.Callback() {
        public void onError(Exception ex) { error = ex; onMain &= Looper.myLooper() == Looper.getMainLooper(); }
        public void onSuccess(File download) { file = download; onMain &= Looper.myLooper() == Looper.getMainLooper(); }
    };

    @Test
    public void savesUrlToFile() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort() to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f", exchange -> {
            // The content length of 5 matches the five bytes of "hello" written next, and closing
            // the exchange ends the response.
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("hello".getBytes());
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f";
            // The target lies under a folder "new" that does not yet exist in the cache dir, so
            // the read below passes only if the download creates missing parent folders.
            Downloader.get(url, new File(dir, "new/f.txt"), callback);
            ZipArchiveTest.await(() -> file != null || error != null);
        } finally {
            // Stopping the server in finally frees the port even when await times out.
            server.stop(0);
        }
        assertEquals("hello", FileUtils.read(file));
        assertTrue(onMain);
    }

    @Test
    public void unreachableAddressReachesOnError() throws Exception {
        int port;
        // Binding to port 0 and then closing the socket yields a port with no listener, so the
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        Downloader.get("http://127.0.0.1:" + port + "/f", new File(dir, "g.txt"), callback);
        ZipArchiveTest.await(() -> file != null || error != null);
        assertTrue(error instanceof IOException);
        assertNull(file);
        assertTrue(onMain);
    }
}
