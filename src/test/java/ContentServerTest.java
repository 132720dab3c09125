/*
 * Runs the content server over a temporary media folder and talks to it through the app's own
 * client; Robolectric is needed because building that client reaches for the main Looper. The
 * setup writes three videos, one song and a stray text file, and the test checks paging, name
 * order, search and file downloads, including a refused path outside the folder.
 */
import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.ApiClient;
import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.VideoApi;
import com.belrino.latestoldvideosongs.oldvideosongstatus.models.SongPageResponse;
import com.belrino.latestoldvideosongs.oldvideosongstatus.models.VideoItem;
import com.belrino.latestoldvideosongs.oldvideosongstatus.models.VideoPageResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ContentServerTest {
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private ContentServer server;
    private VideoApi api;

    @Before
    public void setUp() throws Exception {
        // Each entry gets an .mp4 whose bytes are its own name and a one-byte .webp; the name in
        // the bytes lets the download check compare text.
        for (String item : new String[]{"videos/Beta", "videos/Alpha", "videos/Gamma", "songs/Tune"}) {
            new File(media.getRoot(), item).getParentFile().mkdirs();
            Files.write(new File(media.getRoot(), item + ".mp4").toPath(), item.getBytes("UTF-8"));
            Files.write(new File(media.getRoot(), item + ".webp").toPath(), new byte[]{1});
        }
        // Not an .mp4, so it must not count: three videos, not four, give the two pages asserted
        // below.
        Files.write(new File(media.getRoot(), "videos/notes.txt").toPath(), new byte[]{1});
        // The assertions bear out 2 as the page size: Alpha and Beta fill page 1 and Gamma alone
        // is page 2.
        server = ContentServer.start(media.getRoot(), 0, 2);
        // Set before getClient, which then rebuilds its cached client for this server's address.
        ApiClient.BASE_URL = server.url();
        api = ApiClient.getClient().create(VideoApi.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> thumbnails(VideoPageResponse page) {
        List<String> thumbnails = new ArrayList<>();
        for (VideoItem video : page.getVideos()) thumbnails.add(video.getThumbnail());
        return thumbnails;
    }

    @Test
    public void servesPagedVideosSongsSearchAndTheFilesFromTheMediaFolder() throws Exception {
        // execute runs synchronously on the test thread, so the main-thread callback executor
        // plays no part.
        VideoPageResponse first = api.getVideoPage(1).execute().body();
        assertEquals("2", first.getTotalPages());
        // Name order, although Beta was written first.
        assertEquals("[videos/Alpha.webp, videos/Beta.webp]", thumbnails(first).toString());
        assertEquals("videos/Alpha.mp4", first.getVideos().get(0).getAlbumImage());
        assertEquals("[videos/Gamma.webp]", thumbnails(api.getVideoPage(2).execute().body()).toString());

        SongPageResponse songs = api.getSongPage(1).execute().body();
        assertEquals("1", songs.getTotalPages());
        assertEquals("songs/Tune.mp4", songs.getSongs().get(0).getAlbumImage());

        // Mixed case "gAM" still finds Gamma, so search ignores case.
        assertEquals("[videos/Gamma.webp]", thumbnails(api.searchVideos("gAM", 1).execute().body()).toString());
        VideoPageResponse none = api.searchVideos("zzz", 1).execute().body();
        assertEquals("0", none.getTotalPages());
        assertTrue(none.getVideos().isEmpty());

        try (InputStream file = new URL(server.url() + "videos/Beta.mp4").openStream()) {
            assertEquals("videos/Beta", new String(readAll(file), "UTF-8"));
        }
        try {
            // The two ".." steps climb above the media root; the 404 surfaces from URL.openStream
            // as FileNotFoundException.
            new URL(server.url() + "videos/../../outside.mp4").openStream();
            fail("A file outside the media folder was served");
        } catch (FileNotFoundException expected) {
            // 404
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
