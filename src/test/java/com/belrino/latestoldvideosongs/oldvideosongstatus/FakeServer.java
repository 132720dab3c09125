/*
 * Each test builds one, which starts a MockWebServer, repoints ApiClient at it, marks external
 * storage mounted and empties the save folder; stop shuts the server and empties the folder again.
 * Tests register entries by path prefix, and dispatch, running on the server's threads, turns the
 * chosen entry into a body, a delayed body, a dropped connection or a 500. The static helpers
 * build page JSON, seed files and pump the main looper.
 */
package com.belrino.latestoldvideosongs.oldvideosongstatus;

import android.os.Environment;
import android.os.Looper;

import com.belrino.latestoldvideosongs.oldvideosongstatus.Utilities.ApiClient;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.robolectric.Shadows.shadowOf;

/**
 * The content server of a test: answers each request by the longest path prefix that a test
 * gave, and points the app at itself. Also waits for the app's main thread and keeps the app's
 * save folder to what a test puts there.
 */
public class FakeServer extends Dispatcher {
    public static final File SAVE_FOLDER = new File("/sdcard/Old Video Status/");

    /**
     * Built with new String so dispatch can tell these markers by identity: a test body with the
     * same text is still served as a body.
     */
    private static final String DISCONNECT = new String("disconnect");
    private static final String SERVER_ERROR = new String("server error");

    /**
     * Thread-safe collections, since dispatch runs on MockWebServer's threads while the test
     * thread registers answers and reads requests.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> responses = new ConcurrentHashMap<>();
    private final Map<String, Long> delays = new ConcurrentHashMap<>();
    private final MockWebServer server = new MockWebServer();

    public FakeServer() throws IOException {
        server.setDispatcher(this);
        server.start();
        // Both addresses are set because imageBaseUrl is only copied from BASE_URL when ApiClient
        // loads.
        ApiClient.BASE_URL = server.url("/").toString();
        ApiClient.imageBaseUrl = ApiClient.BASE_URL;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        clearSaveFolder();
    }

    public FakeServer answer(String pathPrefix, String body) {
        // A later call for the same prefix replaces the earlier entry, marker included; a delay
        // set by answerLate stays in place.
        responses.put(pathPrefix, body);
        return this;
    }

    public FakeServer fail(String pathPrefix) {
        responses.put(pathPrefix, DISCONNECT);
        return this;
    }

    /** Answers as answer does, but only after the given time, as a slow server does. */
    public FakeServer answerLate(String pathPrefix, String body, long millis) {
        delays.put(pathPrefix, millis);
        return answer(pathPrefix, body);
    }

    /** Answers with the HTTP status 500 and no page. */
    public FakeServer refuse(String pathPrefix) {
        responses.put(pathPrefix, SERVER_ERROR);
        return this;
    }

    /** A page of the JSON the server gives: keyEnd "1" for videos, "2" for songs. */
    public static String page(int totalPages, String keyEnd, String... names) {
        // For page(3, "1", "Song A") this gives {"Total Pages":"3","Data":[{"videoThumb1":"v/Song
        // A.webp","valbumSub1Image":"v/Song A.mp4"}]}; the page count is a string.
        StringBuilder json = new StringBuilder("{\"Total Pages\":\"" + totalPages + "\",\"Data\":[");
        for (int i = 0; i < names.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"videoThumb").append(keyEnd).append("\":\"v/")
                    .append(names[i]).append(".webp\",\"valbumSub").append(keyEnd)
                    .append("Image\":\"v/").append(names[i]).append(".mp4\"}");
        }
        return json.append("]}").toString();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        // The path includes the query, so tests can check which pages were asked for and in what
        // order.
        requests.add(request.getPath());
        String best = null;
        for (String prefix : responses.keySet()) {
            // For /api/videos?page=2 the prefix /api/videos?page=2 beats /api/videos, so per-page
            // answers override a list-wide one; /api/videos?page=1 would also match a request for
            // page=10.
            if (request.getPath().startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        if (best == null) return new MockResponse().setResponseCode(404);
        if (responses.get(best) == DISCONNECT) {
            // The connection drops after the request is read, so the client fails with an
            // IOException and no status.
            return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        }
        if (responses.get(best) == SERVER_ERROR) return new MockResponse().setResponseCode(500);
        MockResponse response = new MockResponse().setBody(responses.get(best));
        return delays.containsKey(best) ? response.setBodyDelay(delays.get(best), TimeUnit.MILLISECONDS) : response;
    }

    public void stop() throws IOException {
        server.shutdown();
        // Clears the folder again so files seeded by one test do not reach the next.
        clearSaveFolder();
    }

    /** Runs the main thread's tasks until the condition holds, for five seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        // Each round lets 10 ms of main-looper time pass and then checks; the sleep gives OkHttp's
        // threads real time to deliver, and waitFor(() -> true) runs just one slice.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Timed out waiting");
    }

    public static File saveFile(String name, String content) throws IOException {
        // Creates the folder first, since clearSaveFolder deletes only its files.
        SAVE_FOLDER.mkdirs();
        File file = new File(SAVE_FOLDER, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    private static void clearSaveFolder() {
        File[] files = SAVE_FOLDER.listFiles();
        // listFiles gives null when the folder is missing; only direct children are deleted.
        if (files != null) for (File file : files) file.delete();
    }
}
