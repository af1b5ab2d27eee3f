/*
 * Runs the online theme grid under Robolectric against a local HTTP server on localhost:8000 that
 * serves the files under stubs/themes. The tests tap a card's download icon and wait until
 * MBIX_util.dwvideo lists the song. They then compare the stored song, image and overlay bytes
 * with the stubs, and check the Unity messages sent when a theme is used. Failure cases check the
 * error toast and that the card offers Download again.
 */
package com.misalio.musicbeatvideomaker;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.misalio.musicbeatvideomaker.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MBIX_Theme_ListTest {

    HttpServer server;
    MBIX_Theme_List screen;
    RecyclerView list;
    File data;
    /** A path the test server answers with 404, and whether it leaves out the content length. */
    String missing = "";
    boolean chunked;

    @Before
    public void setUp() {
        // dwvideo is static, so it is cleared here; otherwise a song recorded by an earlier test
        // would end the waits at once.
        MBIX_util.dwvideo.clear();
        // The downloads are expected in this folder, flat, for example data/Holiday.mp3 with no
        // Song folder.
        data = new File(Environment.getExternalStorageDirectory(), ".umbit/data");
        screen = Robolectric.buildActivity(MBIX_Theme_List.class).setup().get();
        // MBIX_Theme_List sets its RecyclerView as the whole content view, so it is the only child
        // of android.R.id.content.
        list = (RecyclerView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    @After
    public void tearDown() {
        // Tests that never call serveThemes leave server null.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves stubs/themes as the theme server does. */
    void serveThemes() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 8000), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File("stubs/themes" + exchange.getRequestURI().getPath());
                // missing forces a 404 for one path that does exist among the stubs, so a test can
                // fail a single file of a theme.
                boolean found = file.isFile() && !exchange.getRequestURI().getPath().equals(missing);
                byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
                // For this call, -1 means no body and 0 means chunked encoding with no
                // Content-Length. Example: a missing file has an empty body, so it gets 404 with
                // no body.
                exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : chunked ? 0 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    ImageView download(int position) {
        // The view holder exists only for positions the grid has laid out; setup() does the
        // layout.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.download);
    }

    @Test
    public void downloadAThemeThenUseIt() throws Exception {
        serveThemes();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Holiday", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title)).getText());
        download(1).performClick();
        // The download finishes off the main thread, and await keeps the main looper running while
        // it waits.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MBIX_util.dwvideo.contains("Holiday.mp3");
            }
        });
        assertDownloaded("Holiday");
        // After a download the icon changes to the use drawable, and a second tap uses the theme
        // instead of downloading it.
        assertEquals(R.drawable.use, shadowOf(download(1).getDrawable()).getCreatedFromResId());

        download(1).performClick();
        assertUsed("Holiday");
    }

    void assertDownloaded(String name) throws IOException {
        for (String path : new String[]{"Song/" + name + ".mp3", "Image/" + name + ".jpg", "Overlays/" + name + ".png"}) {
            // Example: "Song/Holiday.mp3" becomes "Holiday.mp3" under data. The full path serves
            // as the assertion message.
            File file = new File(data, path.substring(path.indexOf('/') + 1));
            assertArrayEquals(path, Files.readAllBytes(new File("stubs/themes/" + path).toPath()), Files.readAllBytes(file.toPath()));
        }
    }

    void awaitDownloaded(final String... names) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MBIX_util.dwvideo.containsAll(Arrays.asList(names));
            }
        });
    }

    @Test
    public void twoDownloadsAtOnceEachGetTheirOwnFiles() throws Exception {
        serveThemes();
        download(0).performClick();
        download(1).performClick();
        // Both downloads run at the same time, and each theme's files must match its own stubs,
        // not the other theme's.
        awaitDownloaded("Birthday.mp3", "Holiday.mp3");
        assertDownloaded("Birthday");
        assertDownloaded("Holiday");
    }

    @Test
    public void aDownloadWithoutContentLengthFinishes() throws Exception {
        // With chunked set, no response has a length, so the download must end when the stream
        // ends.
        chunked = true;
        serveThemes();
        download(2).performClick();
        awaitDownloaded("Wedding.mp3");
        assertDownloaded("Wedding");
    }

    void assertUsed(String name) {
        String path = new File(data, name).getAbsolutePath();
        // The image, name and overlay go in one message, joined by #. The song follows in a second
        // message.
        assertEquals(Arrays.asList("UIManager.AddPhotoimage(" + path + ".jpg#" + name + "#" + path + ".png)",
                "UIManager.SetMusicUrl(" + path + ".mp3)"), unityMessages());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDownloadedThemeIsUsedAtOnce() throws Exception {
        // With all three files already present and no server running, a tap must use the theme
        // without downloading.
        data.mkdirs();
        for (String extension : new String[]{".mp3", ".jpg", ".png"}) {
            new File(data, "Wedding" + extension).createNewFile();
        }
        download(2).performClick();
        assertUsed("Wedding");
    }

    /** Taps Download and waits for its error; the card then offers Download again. */
    void downloadFails(String error) throws Exception {
        ShadowToast.reset();
        download(0).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The latest toast is null until one is shown, so it is checked before startsWith.
                return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Download error:");
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(error));
        assertFalse(MBIX_util.dwvideo.contains("Birthday.mp3"));
        assertEquals(View.VISIBLE, download(0).getVisibility());
        assertEquals(R.drawable.download_unpress, shadowOf(download(0).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFailedDownloadCanBeTriedAgain() throws Exception {
        // No server is listening yet, so the connection is refused.
        downloadFails("ConnectException");
        // The song is served but the image gets a 404, so the error must name the HTTP status.
        // missing is read per request, so clearing it below lets the same server serve everything.
        missing = "/Image/Birthday.jpg";
        serveThemes();
        downloadFails("HTTP 404");
        missing = "";
        download(0).performClick();
        awaitDownloaded("Birthday.mp3");
        assertDownloaded("Birthday");
    }
}
