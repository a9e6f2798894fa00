/*
 * Tests MediaCheckHelper's media check against a local HTTP server that holds level 2 and 3 image
 * and audio packs with their .md5 files, while DownloadManager is shadowed to throw so
 * FileDownload uses its own downloader. setUp clears media left by earlier tests and starts the
 * server, which sets the media.server property; tearDown stops it and clears the property. check()
 * turns the callback into a blocking call. The tests cover a good download and its indexing, a
 * second request during a running check, a bad checksum and an unreachable server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MediaCheckHelperTest.DisabledDownloadManager.class)
public class MediaCheckHelperTest {
    /**
     * Packs are keyed NEW_WORD + level, so level 2 holds 17002 and level 3 holds 17003.
     */
    static final int NEW_WORD = 17000;   // a key the shipped packs do not hold

    /** A device whose download manager is disabled: FileDownload uses its own downloader. */
    @Implements(DownloadManager.class)
    public static class DisabledDownloadManager {
        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            throw new IllegalArgumentException("Unknown URL content://downloads/my_downloads");
        }
    }

    /** Serves the level 2 and 3 packs and their .md5 on 127.0.0.1; the setting points at it. */
    public static class MediaServer {
        /**
         * Request path to body; the handler reads it on every request, so tests can change it
         * while the server runs.
         */
        final Map<String, byte[]> files = new HashMap<>();
        final HttpServer server;

        public MediaServer(Context context) throws Exception {
            // The bundled DOG picture and sound serve as payloads, so each pack entry holds media
            // that can be decoded.
            byte[] picture = readAll(new RawResourceStore.RawStoreFactory(1).create(context, "images").openStream(MediaPackTest.DOG));
            byte[] sound = readAll(new RawResourceStore.RawStoreFactory(1).create(context, "audio").openStream(MediaPackTest.DOG));
            for (int level = 2; level <= 3; level++) {
                put("/Images/data" + level + "_2.jpg", pack(NEW_WORD + level, picture), true);
                put("/Audio/it/data" + level + "_2.mp3", pack(NEW_WORD + level, sound), true);
            }
            // Port 0 lets the system choose a free port, which is read back for the property.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = files.get(exchange.getRequestURI().getPath());
                // A length of -1 sends no body, used for the 404 of a path that is not served.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
                exchange.close();
            });
            server.start();
            System.setProperty("media.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }

        void put(String path, byte[] data, boolean rightMd5) throws Exception {
            files.put(path, data);
            // %032x of a positive BigInteger keeps leading zeros, so the sum is always 32 hex
            // digits.
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
            // The line follows md5sum's "sum, two spaces, name" form; the wrong variant shifts the
            // digits one place and appends 0, keeping 32 characters.
            files.put(path + ".md5", ((rightMd5 ? md5 : md5.substring(1) + "0") + "  x\n").getBytes(StandardCharsets.US_ASCII));
        }

        public void stop() {
            server.stop(0);
        }

        /** One entry holding the payload, then 4 MiB of filler: the downloader refuses smaller files. */
        static byte[] pack(int key, byte[] payload) {
            // The header is 8+3+8+3+8 = 30 characters, so the first offset of 30 points at the
            // payload's first byte and the second offset, 30 + payload length, at its end; for a
            // 1000-byte payload it reads 00000002, key, 0000001e, key, 00000406.
            String index = String.format("%08x%s%08x%s%08x", 2, key3(key), 30, key3(key + 100), 30 + payload.length);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(index.getBytes(StandardCharsets.US_ASCII));
            out.writeBytes(payload);
            // 4 << 20 is 4,194,304 zero bytes.
            out.writeBytes(new byte[4 << 20]);
            return out.toByteArray();
        }

        static String key3(int key) {
            // Three base-26 letters: 17002 = 25·676 + 3·26 + 24 gives "zdy". Keys of 17576 or more
            // would run past 'z'.
            return "" + (char) ('a' + key / 676) + (char) ('a' + key / 26 % 26) + (char) ('a' + key % 26);
        }

        static byte[] readAll(InputStream in) throws Exception {
            try (InputStream stream = in) {
                return stream.readAllBytes();
            }
        }
    }

    /** Runs the media check and waits for its answer. */
    public static MediaCheckHelper.MediaCheckResult check() {
        // A one-element array lets the lambda hand the result out.
        final MediaCheckHelper.MediaCheckResult[] result = new MediaCheckHelper.MediaCheckResult[1];
        MediaCheckHelper.checkMediaFiles(r -> result[0] = r);
        // waitFor runs the main looper, where the result is posted, for up to 60 s.
        TestUtil.waitFor(() -> result[0] != null);
        return result[0];
    }

    /** Removes the media of earlier tests (AppGlobal and its folders live on between tests). */
    public static void clearMedia(Context context) {
        for (String dir : new String[]{GameConstants.IMAGE_DIR, GameConstants.AUDIO_DIR}) {
            // getExternalFilesDir may give null, which skips that folder; only files directly
            // inside each folder are deleted.
            for (File folder : new File[]{context.getExternalFilesDir(dir), new File(context.getFilesDir(), dir)}) {
                File[] files = folder == null ? null : folder.listFiles();
                for (int i = 0; files != null && i < files.length; i++) files[i].delete();
            }
        }
    }

    AppGlobal app;
    MediaServer server;

    @Before
    public void setUp() throws Exception {
        app = AppGlobal.getInstance(RuntimeEnvironment.getApplication());
        clearMedia(app.getFileDownload().getContext());
        server = new MediaServer(app.getFileDownload().getContext());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("media.server");
    }

    @Test
    public void downloadsCheckedPacksWhereTheReadersFindThem() throws Exception {
        assertEquals(MediaCheckHelper.MediaCheckResult.CMF_OK, check());

        MediaLibrary.DownloadResult files = app.getServerClient().getResult();
        assertEquals(0, files.downloadCount());
        List<String> level2 = files.findPaths(GameConstants.IMAGE_DIR, 2);
        assertEquals(1, level2.size());
        // The pack is stored under its server name in the image folder.
        assertTrue(new File(level2.get(0)).getName().equals("data2_2.jpg") && new File(level2.get(0)).exists());

        ContentIndexer indexer = MediaPackTest.index(RuntimeEnvironment.getApplication(), 3, files);
        assertEquals(128, MediaPackTest.image(indexer.getSource(GameTypes.SoundKind.IMAGE), NEW_WORD + 3).getWidth());
        assertTrue(indexer.getSource(GameTypes.SoundKind.SOUND).hasEntry(NEW_WORD + 2));
        // The DOG entry is still found, so the downloaded pack joins the shipped media rather than
        // replacing it.
        assertTrue(indexer.getSource(GameTypes.SoundKind.IMAGE).hasEntry(MediaPackTest.DOG));

        // A second check finds every file valid and downloads nothing.
        server.files.clear();
        assertEquals(MediaCheckHelper.MediaCheckResult.CMF_OK, check());
    }

    @Test
    public void aSecondTapWhileCheckingJoinsTheRunningCheck() {
        List<String> results = new ArrayList<>();
        MediaCheckHelper.checkMediaFiles(r -> results.add("first " + r));
        MediaCheckHelper.checkMediaFiles(r -> results.add("second " + r));
        TestUtil.waitFor(() -> !results.isEmpty());
        // Only the second callback is called: the later request takes over the running check's
        // answer.
        assertEquals("[second CMF_OK]", results.toString());
    }

    @Test
    public void md5MismatchFails() throws Exception {
        // The image data stays the same; only its .md5 is replaced by a wrong sum.
        server.put("/Images/data3_2.jpg", server.files.get("/Images/data3_2.jpg"), false);
        assertEquals(MediaCheckHelper.MediaCheckResult.CMF_FAILED, check());
        // The file that failed its checksum is not left in the external image folder.
        assertFalse(new File(app.getFileDownload().getContext().getExternalFilesDir(GameConstants.IMAGE_DIR), "data3_2.jpg").exists());
    }

    @Test
    public void serverDownIsNoInternet() {
        // With the server stopped the connection fails, which the check reports as no internet.
        server.stop();
        assertEquals(MediaCheckHelper.MediaCheckResult.CMF_NO_INTERNET, check());
    }
}
