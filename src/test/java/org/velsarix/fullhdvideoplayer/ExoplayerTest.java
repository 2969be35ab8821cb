/*
 * Drives the full-screen player activity under Robolectric against three fake videos on emulated
 * storage, two in Movies and one in its Trip subfolder. List-mode tests put the folder's media
 * into the static Utils.playlist first, then start the player with an index into it. URI tests
 * start it with a VIEW intent carrying a file or content URI instead. Each test then checks the
 * title shown, Utils.currentIndex, the toast, or the recent-files table. The list and current
 * index are statics shared by the player and these tests, so they are read straight from Utils.
 */
package org.velsarix.fullhdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velsarix.fullhdvideoplayer.PlayerTestSupport.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.velsarix.fullhdvideoplayer.data.Media;
import org.velsarix.fullhdvideoplayer.exoplayerview.utils.DatabaseHelper;
import org.velsarix.fullhdvideoplayer.exoplayerview.utils.Utils;
import org.velsarix.fullhdvideoplayer.vid_activities.Vintage_MainActivity;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ExoplayerTest {

    /**
     * Created fresh for every test. The folder lookup checked in the last test puts them at list
     * indices 0, 1 and 2, in that order.
     */
    private File a, b, c;

    /**
     * Runs before each test so every test sees the same three files, their registered media info
     * and granted storage permissions.
     */
    @Before
    public void setUp() throws Exception {
        a = video("Movies/a.mp4");
        b = video("Movies/b.mp4");
        c = video("Movies/Trip/c.mp4");
        grantPlayerPermissions();
    }

    /**
     * Starts the player on one entry of the Movies list, using the same extras the background
     * service's return intent builds in list mode. It then advances 100 ms of main-looper time so
     * preparation and the title update run.
     */
    private exoplayer playFromList(int position) {
        // The parent of a is Movies, so the list holds all three videos, including the nested c.
        Utils.playlist = Utils.getMediaInFolder(null, a.getParent());
        Intent intent = new Intent().putExtra("_videoPosition", position).putExtra("flag", true);
        exoplayer player = Robolectric.buildActivity(exoplayer.class, intent).setup().get();
        idle(100);
        return player;
    }

    /**
     * Counts rows through the app's own database helper; try-with-resources closes the cursor even
     * when counting fails.
     */
    private int recentRows(exoplayer player) {
        try (Cursor cursor = new DatabaseHelper(player).getReadableDatabase().rawQuery("SELECT * FROM Recent_Files_T", null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void playlistEntryPlaysAndNextPreviousWrapAtBothEnds() {
        // Position 2 is the last entry, so next must wrap to 0 and previous from 0 must wrap back
        // to 2.
        exoplayer player = playFromList(2);
        assertEquals("c.mp4", playingTitle(player));
        assertTrue(exoplayer.videoView.isPlaying());

        player.findViewById(R.id.exo_next).performClick();
        assertEquals(0, Utils.currentIndex);
        assertEquals("a.mp4", playingTitle(player));
        player.findViewById(R.id.exo_prev).performClick();
        assertEquals(2, Utils.currentIndex);
        assertEquals("c.mp4", playingTitle(player));
        // c played twice, a once: the repeat replaces its row.
        assertEquals(2, recentRows(player));
    }

    @Test
    @Config(qualifiers = "land")
    public void playlistOpensDrawerInLandscapeAndATapPlaysThatEntry() {
        exoplayer player = playFromList(0);
        player.findViewById(R.id.exo_playlist).performClick();
        DrawerLayout drawer = player.findViewById(R.id.drawerLayout);
        // Nothing draws here, so the drawer's slide is stepped by hand.
        for (int i = 0; i < 20; i++) {
            idle(50);
            drawer.computeScroll();
        }
        // Twenty steps of 50 ms give the drawer one second of looper time to finish opening.
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        RecyclerView list = player.findViewById(R.id.drawerRecyclerView);
        // A RecyclerView binds view holders only after measure and layout; without these calls
        // findViewHolderForAdapterPosition returns null and the click throws. A spec of 0 is
        // UNSPECIFIED, and the 600 by 1000 pixel layout gives rows room to bind.
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, Utils.currentIndex);
        assertEquals("b.mp4", playingTitle(player));
    }

    /**
     * Without the land qualifier the configuration is portrait, so the same button shows a bottom
     * sheet fragment instead of the drawer.
     */
    @Test
    public void playlistOpensBottomSheetInPortrait() {
        exoplayer player = playFromList(0);
        player.findViewById(R.id.exo_playlist).performClick();
        idle(100);
        // The sheet is found by scanning the activity's fragments; if none matches it stays null
        // and the lookup below throws.
        exoplayer.BottomSheetDialog sheet = null;
        for (Fragment fragment : player.getSupportFragmentManager().getFragments())
            if (fragment instanceof exoplayer.BottomSheetDialog)
                sheet = (exoplayer.BottomSheetDialog) fragment;
        // The list lives in the dialog's own window, so it is found through getDialog() rather
        // than the activity.
        RecyclerView list = sheet.getDialog().findViewById(R.id.videos_list_rv_new);
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("c.mp4", playingTitle(player));
    }

    @Test
    public void fileUriFromAnotherAppPlaysWithItsFolderAsTheList() {
        // A file URI as another app would send it; the list asserted afterwards holds three
        // entries, and next steps from c to a.
        exoplayer player = Robolectric.buildActivity(exoplayer.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(c))).setup().get();
        idle(100);
        assertEquals("c.mp4", playingTitle(player));
        assertEquals(3, Utils.playlist.size());
        player.findViewById(R.id.exo_next).performClick();
        assertEquals("a.mp4", playingTitle(player));
    }

    @Test
    public void contentUriOfAStorageDocumentPlaysWithItsFolderAsTheList() {
        // The percent-encoded document id names Movies/b.mp4 on primary storage; the player must
        // map it back to b's folder, where b sits at index 1.
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3AMovies%2Fb.mp4");
        exoplayer player = Robolectric.buildActivity(exoplayer.class, new Intent(Intent.ACTION_VIEW, document)).setup().get();
        idle(100);
        assertEquals("b.mp4", playingTitle(player));
        assertEquals(1, Utils.currentIndex);
    }

    @Test
    public void uriWithoutAFilePathPlaysAlone() {
        Uri stream = Uri.parse("content://some.provider/video/7");
        // This URI gives no folder to list, and it is registered with a ten-second duration so the
        // host's media player can prepare it.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(stream.toString()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(DURATION, 0));
        exoplayer player = Robolectric.buildActivity(exoplayer.class, new Intent(Intent.ACTION_VIEW, stream)).setup().get();
        idle(100);
        assertTrue(exoplayer.videoView.isPlaying());
        // A list of one, showing entry one of one.
        assertEquals("1/1", exoplayer.videoView.getPositionText());
        // Next on the only video closes the player.
        player.findViewById(R.id.exo_next).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void openLinkFromTheMainMenuPlaysTheTypedUrl() {
        // Plays a first, so the player has already run in list mode when the link arrives.
        playFromList(0);
        String url = "http://127.0.0.1/clip.mp4";
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(url),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(DURATION, 0));
        Vintage_MainActivity main = Robolectric.buildActivity(Vintage_MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_open_link);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(url);
        // idle(0) runs only tasks already due, without moving the clock.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // nextScreen skips the permission requests the main screen raises and returns the player
        // intent, which is then built as its own activity.
        exoplayer player = Robolectric.buildActivity(exoplayer.class, nextScreen(main)).setup().get();
        idle(100);
        // With no file name available, the title is the URL itself.
        assertEquals(url, playingTitle(player));
        assertTrue(exoplayer.videoView.isPlaying());
        // The local video played before leaves no folder to step through.
        player.findViewById(R.id.exo_next).performClick();
        assertEquals("No song", ShadowToast.getTextOfLatestToast());
        // With background play on, back hands it the link.
        player.getSharedPreferences("share", 0).edit().putBoolean("backgroundFlag", true).commit();
        // Called directly, since no window dispatches keys here.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The background service receives the link in its "uri" extra.
        assertEquals(url, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("uri"));
    }

    @Test
    public void missingFileShowsFileNotFoundAndCloses() {
        // A path under external storage that is never created.
        File gone = new File(Environment.getExternalStorageDirectory(), "gone.mp4");
        // As a device's retriever does, the host's refuses a file that is not there.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addException(
                org.robolectric.shadows.util.DataSource.toDataSource(gone.getPath()), new IllegalArgumentException());
        // A one-entry list pointing at the missing file.
        Utils.playlist = new ArrayList<>();
        Utils.playlist.add(new Media(gone));
        exoplayer player = Robolectric.buildActivity(exoplayer.class,
                new Intent().putExtra("_videoPosition", 0).putExtra("flag", true)).setup().get();
        // No idle is needed: the toast and finish already happen inside setup().
        assertEquals("File not found.", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void folderLookupIncludesNestedFoldersSortedByPath() {
        // Looking up Movies includes the nested Trip video, last at index 2, while looking up Trip
        // alone returns only c.
        ArrayList<Media> media = Utils.getMediaInFolder(null, a.getParent());
        assertEquals(3, media.size());
        assertEquals(c.getAbsolutePath(), media.get(2).getPath());
        assertEquals(1, Utils.getMediaInFolder(null, c.getParent()).size());
    }
}
