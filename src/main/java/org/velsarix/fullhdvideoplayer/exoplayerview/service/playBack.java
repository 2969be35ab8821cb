/*
 * Runs a floating video window from a foreground service. onStartCommand posts the notification,
 * shows the window once, and plays either a single uri (pos -1) or an entry of
 * Utils.serviceMediaList. The popup's own buttons call back through PopupCallbacks to step,
 * maximize or close. All window, player, list and index state lives in Utils statics, which
 * onDestroy clears and which the player screen may clear as well.
 */
package org.velsarix.fullhdvideoplayer.exoplayerview.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.velsarix.fullhdvideoplayer.data.Media;
import org.velsarix.fullhdvideoplayer.exoplayer;
import org.velsarix.fullhdvideoplayer.exoplayerview.ui.ExoVideoPlaybackControlView;
import org.velsarix.fullhdvideoplayer.exoplayerview.ui.SimpleMediaSource;
import org.velsarix.fullhdvideoplayer.exoplayerview.utils.Utils;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

/**
 * The popup player: a foreground service showing the video in a floating window. Its view, player
 * and source live in the Utils statics, so a new instance can switch what the window plays.
 */
public class playBack extends Service {

    private static final int NTF_ID = 90831501;
    /**
     * Set only by showWindow; onDestroy uses it to remove the view.
     */
    private WindowManager windowManager;

    /**
     * For the player screen's calls to playAt; the instance is never started.
     */
    public playBack(Context context) {
    }

    public playBack() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The channel id and name both come from the app name; creating a channel whose id already
        // exists does not make a second one.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(new NotificationChannel(getString(R.string.app_name),
                "MyPopupService", NotificationManager.IMPORTANCE_LOW));
        startForeground(NTF_ID, new Notification.Builder(this, getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Popup player")
                .build());
        // The window is built only once; later starts reuse Utils.popupPlayer and change only what
        // it plays.
        if (!Utils.popupShowing)
            showWindow();
        int position = intent.getIntExtra("pos", 0);
        // The "timetoseek" value counts only when "seek" is true; otherwise playback starts at 0.
        long seekTime = intent.getBooleanExtra("seek", false) ? intent.getLongExtra("timetoseek", 0) : 0;
        // -1 means a single uri taken from the "uri" extra, with no list; currentIndex -1 marks
        // this case.
        if (position == -1) {
            Uri uri = Uri.parse(intent.getStringExtra("uri"));
            Utils.currentIndex = -1;
            SimpleMediaSource source = new SimpleMediaSource(uri.toString());
            // The name shown is the last segment of the uri string.
            source.setDisplayName(new File(uri.toString()).getName());
            Utils.popupSource = source;
            Utils.popupPlayer.playUri(source, uri, seekTime);
        } else {
            // Utils.serviceMediaList must already hold the list, set by an earlier play or playAt.
            play(position, Utils.serviceMediaList, seekTime);
        }
        // The system does not restart the service if its process is killed.
        return START_NOT_STICKY;
    }

    private void showWindow() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Inflated against a parent, so the layout's size stays for the window to take.
        Utils.popupView = LayoutInflater.from(this).inflate(R.layout.activity_popup, new FrameLayout(this), false);
        Utils.popupPlayer = Utils.popupView.findViewById(R.id.videoView);
        Utils.popupPlayer.setExoPlayerCallbacks(new PopupCallbacks());
        // The window size comes from the layout's own width and height. The overlay type needs the
        // draw-over-apps permission, and NOT_FOCUSABLE lets key input go to the window below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                Utils.popupView.getLayoutParams().width, Utils.popupView.getLayoutParams().height,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Anchored at the top left, with zero offsets.
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager.addView(Utils.popupView, params);
        Utils.popupShowing = true;
    }

    /**
     * Plays entry position of medias in the popup window.
     */
    public void playAt(int position, ArrayList<Media> medias) {
        // This works on an instance that was never started, because play touches only Utils;
        // Utils.popupPlayer must already exist.
        play(position, medias, 0);
    }

    private static void play(int position, ArrayList<Media> medias, long seekTime) {
        Utils.serviceMediaList = medias;
        Utils.currentIndex = position;
        // position must lie within medias, or get throws.
        Media media = medias.get(position);
        SimpleMediaSource source = new SimpleMediaSource(String.valueOf(Uri.fromFile(new File(media.getPath()))));
        source.setDisplayName(media.getName());
        Utils.popupSource = source;
        Utils.popupPlayer.playWithSeek(source, seekTime);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player screen may have taken the window down already.
        if (Utils.popupShowing && Utils.popupView != null) {
            Utils.popupPlayer.releasePlayer();
            windowManager.removeViewImmediate(Utils.popupView);
            Utils.popupView = null;
            Utils.popupPlayer = null;
            Utils.popupShowing = false;
            Utils.popupSource = null;
        }
    }

    /**
     * The window to the player screen, at the same entry and time.
     */
    Intent createReturnIntent() {
        Intent intent = new Intent(this, exoplayer.class);
        intent.putExtra("_videoPosition", Utils.currentIndex);
        // "flag" is true for a list entry and false for the single uri.
        intent.putExtra("flag", Utils.currentIndex != -1);
        intent.putExtra("timetoseek", Utils.popupPlayer.getCurrentPos());
        intent.putExtra("seek", true);
        // For the single uri the player screen gets the uri. For a list entry it reads the list
        // from Utils.playlist, as getPositionText does.
        if (Utils.currentIndex == -1)
            intent.putExtra("uri", Utils.popupSource.getUrl());
        else
            Utils.playlist = Utils.serviceMediaList;
        // Needed to start an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    class PopupCallbacks implements ExoVideoPlaybackControlView.playerCallbacks {

        @Override
        public void onPlayPauseClicked() {
            Utils.popupPlayer.playPause();
        }

        @Override
        public void onNextRequested() {
            step(1);
        }

        @Override
        public void onPreviousRequested() {
            step(-1);
        }

        /**
         * Moves through the list with wrap at both ends.
         */
        private void step(int direction) {
            ArrayList<Media> medias = Utils.serviceMediaList;
            // There is no list to step through while a single uri is playing.
            if (Utils.currentIndex == -1 || medias.isEmpty()) {
                Toast.makeText(playBack.this, "No song", Toast.LENGTH_SHORT).show();
                return;
            }
            // Adding the size keeps the index non-negative: with 5 entries, 4 + 1 wraps to 0 and 0
            // - 1 wraps to 4.
            play((Utils.currentIndex + direction + medias.size()) % medias.size(), medias, 0);
        }

        @Override
        public void onMaximize() {
            // The intent is built first because it reads the player's position, and stopSelf leads
            // to onDestroy, which releases that player and clears Utils.popupPlayer.
            startActivity(createReturnIntent());
            stopSelf();
        }

        @Override
        public void onClosed() {
            stopSelf();
        }
    }
}
