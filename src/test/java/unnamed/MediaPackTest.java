/*
 * Robolectric tests of the shipped media packs and of the download service. index runs
 * ContentIndexer until its first event and returns it. Its PackReader sources give images as
 * streams, decoded with BitmapFactory, and sounds as sections of a file descriptor and an offset.
 * SoundPlayer plays such a section through ShadowMediaPlayer and measures its length, and @After
 * destroys the player. The second test checks that FileDownload's progress callback runs on the
 * main looper's thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Looper;

import com.norvotix.base.global.FileDownload;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPackTest {
    static final int DOG = 1101;   // "il cane", a shipped word

    /** Indexes the shipped packs (level 1) and returns the indexer once it reports the end. */
    static ContentIndexer index(Context context, int plan, MediaLibrary.DownloadResult files) {
        final List<Object> events = new ArrayList<>();
        // The listener only records events; the first one recorded decides the outcome.
        ContentIndexer.IndexListener listener = new ContentIndexer.IndexListener() {
            public void onISPIndexProgress(int progress, int total) { }
            public void onISPIndexFinished() { events.add("done"); }
            public void onISPIndexException(Exception error) { events.add(error); }
        };
        ContentIndexer indexer = new ContentIndexer(context);
        indexer.addListener(listener);
        indexer.startIndexing(plan, files);
        // The first event is either "done" or the exception, which then shows in the assert's
        // failure message.
        TestUtil.waitFor(() -> !events.isEmpty());
        assertEquals("done", events.get(0));
        Reference.reachabilityFence(listener);   // the indexer holds it weakly
        return indexer;
    }

    static Bitmap image(PackReader images, int key) throws Exception {
        // hasEntry is asserted first, so a missing key fails here rather than as a null bitmap.
        assertTrue(images.hasEntry(key));
        return BitmapFactory.decodeStream(images.openStream(key));
    }

    @After
    public void releasePlayer() {
        SoundPlayer.destroy();
    }

    @Test
    public void shippedWordImageDecodesAndItsSoundPlays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // No downloaded files are passed, so only the shipped packs are indexed.
        ContentIndexer indexer = index(context, 1, null);

        Bitmap picture = image(indexer.getSource(GameTypes.SoundKind.IMAGE), DOG);
        assertEquals(128, picture.getWidth());
        assertNotEquals(0xffffffff, picture.getPixel(64, 64));   // the coloured disc, not the white ground
        // A key with no entry gives false from hasEntry and null from openStream rather than
        // throwing.
        assertFalse(indexer.getSource(GameTypes.SoundKind.IMAGE).hasEntry(17575));
        assertNull(indexer.getSource(GameTypes.SoundKind.IMAGE).openStream(17575));

        // The sound section is an MP3 inside the package file.
        PackReader sounds = indexer.getSource(GameTypes.SoundKind.SOUND);
        PackReader.Section clip = sounds.getSection(DOG);
        ByteBuffer head = ByteBuffer.allocate(2);
        // Two bytes are read at the section's offset through the channel, so no stream position
        // moves: 0xff followed by the top three bits set is the start of an MPEG audio frame.
        new FileInputStream(clip.fd).getChannel().read(head, clip.offset);
        clip.close();
        assertEquals(0xff, head.get(0) & 0xff);
        assertEquals(0xe0, head.get(1) & 0xe0);

        // The players get the sections through this reader, which keeps them.
        final List<PackReader.Section> clips = new ArrayList<>();
        // The wrapper records each Section it hands out so their descriptors can be checked after
        // playback.
        PackReader kept = new PackReader() {
            public InputStream openStream(int i) throws IOException { return sounds.openStream(i); }
            public boolean hasEntry(int i) { return sounds.hasEntry(i); }
            public Section getSection(int i) throws IOException { clips.add(sounds.getSection(i)); return clips.get(clips.size() - 1); }
        };
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every data source reports an 800 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        SoundPlayer.getInstance(context).play(kept, DOG);
        shadowOf(Looper.getMainLooper()).idle();   // the player reports "prepared" through the looper
        // The last player created is the one made for this play call.
        assertTrue(players.get(players.size() - 1).isPlaying());
        // duration plus the 750 ms margin
        assertEquals(1550, (int) SoundPlayer.getInstance().measureDuration(kept, DOG));
        // Each section's descriptor is closed once the player has it.
        assertEquals(2, clips.size());
        // One section came from play and one from measureDuration; valid() is false once a
        // descriptor has been closed.
        for (PackReader.Section section : clips) assertFalse(section.fd.valid());
        // Each closing game releases the player; the @After's second release must pass too.
        SoundPlayer.destroy();
    }

    @Test
    public void systemDownloadProgressReachesTheListenerOnTheMainThread() {
        // The shared FileDownload comes from the AppGlobal instance.
        FileDownload downloads = AppGlobal.getInstance(RuntimeEnvironment.getApplication()).getFileDownload();
        final List<Thread> threads = new ArrayList<>();
        FileDownload.DownloadListener listener = new FileDownload.DownloadListener() {
            public void onProgress(String url, int progress, int total) { threads.add(Thread.currentThread()); }
            public void onFinished(String url, File file) { }
            public void onFailed(String url, Exception e) { }
        };
        downloads.addListener(listener);
        // The target is a file under the external images directory; the download goes through the
        // system DownloadManager.
        File pack = new File(downloads.getContext().getExternalFilesDir(GameConstants.IMAGE_DIR), "data2_2.jpg");
        downloads.download("http://downloads.example/Images/data2_2.jpg", pack.getPath());
        DownloadManager dm = (DownloadManager) downloads.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // The first request queued with DownloadManager; marking it RUNNING lets FileDownload
        // report progress for it.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
        request.setStatus(DownloadManager.STATUS_RUNNING);
        TestUtil.waitFor(() -> !threads.isEmpty());
        // cancelAll ends the download so that nothing keeps reporting after the test.
        downloads.cancelAll();
        // The first progress call ran on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        Reference.reachabilityFence(listener);   // held weakly
    }
}
