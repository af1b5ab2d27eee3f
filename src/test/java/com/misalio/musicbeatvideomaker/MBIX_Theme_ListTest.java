package com.misalio.musicbeatvideomaker;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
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

    @Before
    public void setUp() {
        MBIX_util.dwvideo.clear();
        data = new File(Environment.getExternalStorageDirectory(), ".umbit/data");
        screen = Robolectric.buildActivity(MBIX_Theme_List.class).setup().get();
        list = (RecyclerView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    @After
    public void tearDown() {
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
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    ImageView download(int position) {
        return (ImageView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.download);
    }

    @Test
    public void downloadAThemeThenUseIt() throws Exception {
        serveThemes();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Holiday", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title)).getText());
        download(1).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MBIX_util.dwvideo.contains("Holiday.mp3");
            }
        });
        for (String name : new String[]{"Song/Holiday.mp3", "Image/Holiday.jpg", "Overlays/Holiday.png"}) {
            File file = new File(data, name.substring(name.indexOf('/') + 1));
            assertArrayEquals(Files.readAllBytes(new File("stubs/themes/" + name).toPath()), Files.readAllBytes(file.toPath()));
        }
        assertEquals(R.drawable.use, shadowOf(download(1).getDrawable()).getCreatedFromResId());

        download(1).performClick();
        assertUsed("Holiday");
    }

    void assertUsed(String name) {
        String path = new File(data, name).getAbsolutePath();
        assertEquals(Arrays.asList("UIManager.AddPhotoimage(" + path + ".jpg#" + name + "#" + path + ".png)",
                "UIManager.SetMusicUrl(" + path + ".mp3)"), unityMessages());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDownloadedThemeIsUsedAtOnce() throws Exception {
        data.mkdirs();
        for (String extension : new String[]{".mp3", ".jpg", ".png"}) {
            new File(data, "Wedding" + extension).createNewFile();
        }
        download(2).performClick();
        assertUsed("Wedding");
    }

    @Test
    public void withTheServerDownTheDownloadFails() throws Exception {
        download(0).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download error:"));
        assertFalse(MBIX_util.dwvideo.contains("Birthday.mp3"));
    }
}
