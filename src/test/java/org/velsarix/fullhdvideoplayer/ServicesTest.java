/*
 * Covers handing playback from the full-screen player to the popup-window service playBack and the
 * background service BackgroundPlay, and back again. setUp plays b, entry 1 of the Movies list of
 * a and b, for two seconds, so each handoff has a moving position to compare. Robolectric only
 * records service starts, so each service is built by hand from the intent the player started.
 * Popup buttons and broadcasts with the ACTION prefix then drive the services, which share list,
 * index and views with the player through Utils statics.
 */
package org.velsarix.fullhdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velsarix.fullhdvideoplayer.PlayerTestSupport.*;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.velsarix.fullhdvideoplayer.exoplayerview.service.BackgroundPlay;
import org.velsarix.fullhdvideoplayer.exoplayerview.service.playBack;
import org.velsarix.fullhdvideoplayer.exoplayerview.ui.ExoVideoView;
import org.velsarix.fullhdvideoplayer.exoplayerview.utils.Utils;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Prefix of the broadcast actions the background service responds to; the tests append
     * PLAY_PAUSE, NEXT, PREVIOUS or CLICK.
     */
    private static final String ACTION = "com.ui.downvid.player.Backgroung.";
    private final Application context = RuntimeEnvironment.getApplication();
    private exoplayer player;

    @Before
    public void setUp() throws Exception {
        grantPlayerPermissions();
        video("Movies/a.mp4");
        Utils.playlist = Utils.getMediaInFolder(null, video("Movies/b.mp4").getParent());
        player = Robolectric.buildActivity(exoplayer.class,
                new Intent().putExtra("_videoPosition", 1).putExtra("flag", true)).setup().get();
        // Two seconds of looper time give a nonzero position, which the handoff tests compare
        // within 100 ms.
        idle(2000);
    }

    /**
     * The background play notification, measured at the screen's width.
     */
    private View notificationView() {
        // Takes the first notification posted and throws if none was posted; the RemoteViews are
        // inflated afresh on every call.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        View view = notification.contentView.apply(context, null);
        // An EXACTLY spec at screen width gives the text views real widths; a height spec of 0 is
        // UNSPECIFIED.
        view.measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), 0);
        return view;
    }

    private String notificationText(int id) {
        return ((TextView) notificationView().findViewById(id)).getText().toString();
    }

    /**
     * The user picks the entry at position from the player's list.
     */
    private static exoplayer pickFromTheList(exoplayer player, int position) {
        // The drawer list is also present in the default portrait layout; it needs measure and
        // layout before any view holder exists.
        RecyclerView list = player.findViewById(R.id.drawerRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Lets the picked entry start playing before the caller acts on the player.
        idle(100);
        return player;
    }

    private exoplayer openedFromAnotherApp() throws Exception {
        // Opens a fresh player on b through a VIEW intent, rewriting and re-registering b first.
        return Robolectric.buildActivity(exoplayer.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(video("Movies/b.mp4")))).setup().get();
    }

    @Test
    public void popupAsksForTheOverlayPermissionThenPlaysOnInAWindow() {
        // Without overlay rights, the first tap must send the user to the system screen for them
        // rather than start the service.
        ShadowSettings.setCanDrawOverlays(false);
        player.findViewById(R.id.exo_popup).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(player).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        long time = exoplayer.videoView.getCurrentPos();
        // With rights granted, the second tap hands playback over and closes the activity.
        player.findViewById(R.id.exo_popup).performClick();
        assertTrue(player.isFinishing());
        Intent start = shadowOf(context).getNextStartedService();
        assertEquals(playBack.class.getName(), start.getComponent().getClassName());
        // Replays the recorded start intent into a service built here, with start id 1.
        Robolectric.buildService(playBack.class, start).create().startCommand(0, 1);
        idle(0);
        assertTrue(Utils.popupShowing);
        assertTrue(Utils.popupPlayer.isPlaying());
        // The popup resumes at the player's position, within 100 ms.
        assertEquals(time, Utils.popupPlayer.getCurrentPos(), 100);
        // 240 dp in pixels; at the default density of 1.0 that is 240.
        assertEquals(Math.round(240 * context.getResources().getDisplayMetrics().density), Utils.popupView.getLayoutParams().width);

        // With two entries, next from 1 wraps to 0 and previous returns to 1.
        Utils.popupView.findViewById(R.id.exo_next).performClick();
        assertEquals(0, Utils.currentIndex);
        Utils.popupView.findViewById(R.id.exo_prev).performClick();
        assertEquals(1, Utils.currentIndex);

        // Maximize reopens the full player in list mode on the current entry.
        Utils.popupView.findViewById(R.id.exo_maximize).performClick();
        Intent back = shadowOf(context).getNextStartedActivity();
        assertEquals(exoplayer.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("_videoPosition", -1));
        assertTrue(back.getBooleanExtra("flag", false));
    }

    @Test
    public void backgroundPlaysOnWithItsNotificationAndItsButtons() {
        long time = exoplayer.videoView.getCurrentPos();
        player.findViewById(R.id.exo_background).performClick();
        // The tap stores backgroundFlag, which later makes the back key hand off on its own.
        assertTrue(player.getSharedPreferences("share", 0).getBoolean("backgroundFlag", false));
        assertTrue(player.isFinishing());
        Intent start = shadowOf(context).getNextStartedService();
        assertEquals(BackgroundPlay.class.getName(), start.getComponent().getClassName());
        ServiceController<BackgroundPlay> service = Robolectric.buildService(BackgroundPlay.class, start).create().startCommand(0, 1);
        idle(0);
        // A second start replaces the first player, and the buttons below act once.
        ExoVideoView first = Utils.videoView;
        // The same intent again, with start id 2.
        service.startCommand(0, 2);
        idle(0);
        // The first player is stopped, so only one plays.
        assertFalse(first.isPlaying());
        assertTrue(Utils.videoView.isPlaying());
        assertEquals(time, Utils.videoView.getCurrentPos(), 100);
        assertEquals("b.mp4", notificationText(R.id.notificationSongName));
        // 1024 bytes give 1.0 KB, and 10000 ms give 00:10.
        assertTrue(notificationText(R.id.notificationArtist).startsWith("1.0 KB | 00:10"));
        // The name fits beside the buttons, and the image starts as the toggle shows a playing video.
        assertTrue(notificationView().findViewById(R.id.notificationSongName).getMeasuredWidth() > 0);
        assertEquals(R.drawable.ic_pause_white_36dp, shadowOf(((ImageView) notificationView()
                .findViewById(R.id.notificationPlayPause)).getDrawable()).getCreatedFromResId());

        // The receiver runs only once idle lets the looper deliver the broadcast.
        context.sendBroadcast(new Intent(ACTION + "PLAY_PAUSE"));
        idle(0);
        assertFalse(Utils.videoView.isPlaying());
        // The second PLAY_PAUSE resumes playback, so NEXT acts on a playing video: from b at 1 it
        // wraps to a at 0, and PREVIOUS returns to b.
        context.sendBroadcast(new Intent(ACTION + "PLAY_PAUSE"));
        context.sendBroadcast(new Intent(ACTION + "NEXT"));
        idle(0);
        assertEquals("a.mp4", notificationText(R.id.notificationSongName));
        context.sendBroadcast(new Intent(ACTION + "PREVIOUS"));
        idle(0);
        assertEquals("b.mp4", notificationText(R.id.notificationSongName));

        // At the end of a video the next one plays.
        idle(DURATION + 2000);
        // Twelve seconds passes b's ten-second end, so completion advances from 1 and wraps to 0.
        assertEquals(0, Utils.currentPosition);

        // A click on the notification reopens the player at 0 with seek set, and stops the
        // service.
        context.sendBroadcast(new Intent(ACTION + "CLICK"));
        idle(0);
        Intent back = shadowOf(context).getNextStartedActivity();
        assertEquals(0, back.getIntExtra("_videoPosition", -1));
        assertTrue(back.getBooleanExtra("seek", false));
        assertEquals(BackgroundPlay.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void popupAndBackgroundPlayTheVideoPickedFromTheList() throws Exception {
        // The player was opened on b's URI, yet the drawer pick of a must be what reaches the
        // background service.
        pickFromTheList(openedFromAnotherApp(), 0).findViewById(R.id.exo_background).performClick();
        Robolectric.buildService(BackgroundPlay.class, shadowOf(context).getNextStartedService()).create().startCommand(0, 1);
        assertEquals("a.mp4", notificationText(R.id.notificationSongName));

        ShadowSettings.setCanDrawOverlays(true);
        // The same check for the popup, read from popupSource.
        pickFromTheList(openedFromAnotherApp(), 0).findViewById(R.id.exo_popup).performClick();
        ServiceController<playBack> popup = Robolectric.buildService(playBack.class, shadowOf(context).getNextStartedService());
        popup.create().startCommand(0, 1);
        assertEquals("a.mp4", Utils.popupSource.getDisplayName());
        popup.destroy();
    }

    @Test
    public void backKeyHandsPlaybackToTheBackgroundOnceItIsOn() {
        // Background play is already on, so the back key alone hands off.
        player.getSharedPreferences("share", 0).edit().putBoolean("backgroundFlag", true).commit();
        pickFromTheList(player, 0).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        Intent start = shadowOf(context).getNextStartedService();
        assertEquals(BackgroundPlay.class.getName(), start.getComponent().getClassName());
        // pos carries the picked entry, 0, not the 1 that setUp started with.
        assertEquals(0, start.getIntExtra("pos", -1));
    }

    @Test
    public void returnIntentCarriesTheUriInUriMode() {
        // createReturnIntent is called on a bare service, so the static view is set from the
        // player built in setUp.
        Utils.videoView = exoplayer.videoView;
        Utils.currentPosition = -1;
        // The service is built but never created or started, so no command sets its uri field;
        // reflection sets it directly.
        BackgroundPlay service = Robolectric.buildService(BackgroundPlay.class,
                new Intent().putExtra("pos", -1).putExtra("uri", "content://some.provider/video/7")).get();
        org.robolectric.util.ReflectionHelpers.setField(service, "uri", android.net.Uri.parse("content://some.provider/video/7"));
        Intent back = service.createReturnIntent(context);
        // With currentPosition at -1, flag is false, the URI travels as an extra, and the position
        // stays -1.
        assertFalse(back.getBooleanExtra("flag", true));
        assertEquals("content://some.provider/video/7", back.getStringExtra("uri"));
        assertEquals(-1, back.getIntExtra("_videoPosition", 0));

        // A real index selects list mode even though the uri field is still set: flag is true, no
        // uri is sent, and the position is 1.
        Utils.currentPosition = 1;
        back = service.createReturnIntent(context);
        assertTrue(back.getBooleanExtra("flag", false));
        assertNull(back.getStringExtra("uri"));
        assertEquals(1, back.getIntExtra("_videoPosition", -1));
    }
}
