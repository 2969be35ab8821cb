/*
 * Robolectric tests of the splash screen's start-up path and of browsing from an album card to
 * playback. Before setup, the splash screen's httpClient is routed through a proxy at 127.0.0.1.
 * That is either a closed port, so its request fails, or a local HttpServer that answers with JSON
 * the test can change. The tests then run the main looper while the request runs on its own
 * thread, until the splash starts the main screen. The static list Vid_SplashScreen.videoModels
 * outlives the activity, so it is cleared before each run that reads it.
 */
package org.velsarix.fullhdvideoplayer.vid_activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velsarix.fullhdvideoplayer.PlayerTestSupport.*;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.velsarix.fullhdvideoplayer.exoplayer;
import org.velsarix.fullhdvideoplayer.exoplayerview.utils.Utils;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class SplashAndBrowseTest {

    /**
     * Write comes before read; the grant results passed below line up with this order by index.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * httpClient is reached through controller.get() before setup(). This puts the proxy, zero
     * retries and a 1000 ms timeout in place before onCreate can send the request.
     */
    private Vid_SplashScreen startSplash(int proxyPort) {
        ActivityController<Vid_SplashScreen> controller = Robolectric.buildActivity(Vid_SplashScreen.class);
        controller.get().httpClient.setProxy("127.0.0.1", proxyPort);
        controller.get().httpClient.setMaxRetriesAndTimeout(0, 1000);
        return controller.setup().get();
    }

    /**
     * Runs the main looper until the splash has moved on, while the request runs on its thread.
     */
    private static Intent waitForNextScreen(Vid_SplashScreen splash) throws InterruptedException {
        // Runs up to 100 rounds of 50 ms looper time plus 30 ms real sleep, about 3 s of waiting
        // in all, then gives null. The sleep gives the request thread real time to finish and post
        // back.
        for (int i = 0; i < 100; i++) {
            idle(50);
            Intent next = nextScreen(splash);
            if (next != null)
                return next;
            Thread.sleep(30);
        }
        return null;
    }

    /**
     * Binding port 0 makes the system pick a free port; closing the socket then leaves a port
     * where nothing listens, so a connection there is refused.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void deniedStoragePermissionShowsTheToastAndCloses() throws Exception {
        Vid_SplashScreen splash = startSplash(closedPort());
        // The results {0, -1} mean write granted and read denied (-1 is PERMISSION_DENIED); one
        // denial is enough for the toast and the finish.
        splash.onRequestPermissionsResult(12, STORAGE, new int[]{0, -1});
        assertEquals(splash.getString(R.string.storage_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void requestWithoutResponseMovesOnToTheMainScreen() throws Exception {
        // With storage granted up front and the request failing at the closed port, the splash
        // still moves on to the main screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Vid_SplashScreen splash = startSplash(closedPort());
        assertEquals(Vintage_MainActivity.class.getName(), waitForNextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void configAnswerIsParsedAndTheFailedAdMovesOn() throws Exception {
        // Holds the body and the status. A variable captured by the lambda must be effectively
        // final; the array is, while its elements can still be changed later for the other cases.
        String[] answer = {"{\"success\":1,\"data\":[{\"checkimpression\":3,\"click_adtime\":\"5\",\"player_adtime\":\"7\","
                + "\"admob_appid\":\"app-1\",\"admob_interid\":\"inter-1\",\"fb_bannerid\":\"b\",\"fb_clickinterid\":\"c\","
                + "\"fb_playerinterid\":\"p\"}]}", "200"};
        // Port 0 picks a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The status is parsed from answer[1], so the 500 case below sends a failure that
            // still has a body.
            exchange.sendResponseHeaders(Integer.parseInt(answer[1]), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
            Vid_SplashScreen.videoModels.clear();
            Vid_SplashScreen splash = startSplash(server.getAddress().getPort());
            assertEquals(Vintage_MainActivity.class.getName(), waitForNextScreen(splash).getComponent().getClassName());
            // The first model holds the parsed data entry: checkimpression 3 becomes an int, and
            // click_adtime stays the string "5".
            Videoplayer_Model model = Vid_SplashScreen.videoModels.get(0);
            assertEquals(3, (int) model.getCheckImpression());
            assertEquals("5", model.getClickAdTime());
            assertEquals("inter-1", model.admobInterId);

            // Before the storage permission is answered, the answer asks for it no second time.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
            Vid_SplashScreen.videoModels.clear();
            splash = startSplash(server.getAddress().getPort());
            // Waits until the answer has been parsed into videoModels, for up to 100 rounds. This
            // shows the response arrived before the permission was answered.
            for (int i = 0; i < 100 && Vid_SplashScreen.videoModels.isEmpty(); i++) {
                idle(50);
                Thread.sleep(30);
            }
            idle(300);
            // After the answer, the splash is still open and waiting on the permission result.
            assertFalse(splash.isFinishing());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
            // Granting with {0, 0} then lets it move on to the main screen.
            splash.onRequestPermissionsResult(12, STORAGE, new int[]{0, 0});
            assertEquals(Vintage_MainActivity.class.getName(), waitForNextScreen(splash).getComponent().getClassName());

            // Other answers, and a failure with a JSON array body, move on too.
            String[][] others = {{"{\"success\":0}", "200"}, {"{\"data\":[]}", "200"},
                    {"{\"success\":1,\"data\":[]}", "200"}, {"[]", "500"}};
            // Each case rewrites the answer array that the running server reads, so one server
            // serves all four cases.
            for (String[] other : others) {
                answer[0] = other[0];
                answer[1] = other[1];
                Vid_SplashScreen.videoModels.clear();
                Intent next = waitForNextScreen(startSplash(server.getAddress().getPort()));
                // The body is the assert message, so a failure names its case. A null intent
                // becomes a null class name, so a splash that never moves on fails the assert
                // instead of throwing a NullPointerException.
                assertEquals(other[0], Vintage_MainActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
            }
        } finally {
            // Stops without waiting for open exchanges. Being in finally, it runs even when an
            // assert fails, so the server is not left bound.
            server.stop(0);
        }
    }

    @Test
    public void folderCardOpensThePagerAndAPagePlaysItsVideo() throws Exception {
        // Two videos in one folder give one album card whose count reads "2 videos".
        File a = video("Movies/a.mp4");
        video("Movies/b.mp4");
        Vintage_MainActivity main = Robolectric.buildActivity(Vintage_MainActivity.class).setup().get();
        RecyclerView albums = main.findViewById(R.id.albums_list);
        // measure(0, 0) uses unspecified specs; with the layout at 600 by 1000 the RecyclerView
        // binds its first card, which findViewHolderForAdapterPosition needs.
        albums.measure(0, 0);
        albums.layout(0, 0, 600, 1000);
        View card = albums.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2 videos", ((android.widget.TextView) card.findViewById(R.id.album_media_count)).getText());
        card.performClick();
        Intent folder = nextScreen(main);
        // The folder intent carries the directory of a.mp4 under EXTRA_FOLDER_PATH.
        assertEquals(a.getParent(), folder.getStringExtra(Vintage_MainActivity.EXTRA_FOLDER_PATH));

        Vid_SingleMediaActivity pager = Robolectric.buildActivity(Vid_SingleMediaActivity.class, folder).setup().get();
        // The pager opens on a.mp4, the first of the two, and its title follows the page shown.
        assertEquals("a.mp4", pager.getSupportActionBar().getTitle());
        pager.mViewPager.setCurrentItem(1);
        idle(100);
        assertEquals("b.mp4", pager.getSupportActionBar().getTitle());
        // A click on a page starts exoplayer with the page index under "_videoPosition" and flag
        // set to true. The folder's two videos are placed in the static Utils.playlist.
        pager.mViewPager.getChildAt(1).performClick();
        Intent play = nextScreen(pager);
        assertEquals(exoplayer.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("_videoPosition", -1));
        assertTrue(play.getBooleanExtra("flag", false));
        assertEquals(2, Utils.playlist.size());
    }
}
