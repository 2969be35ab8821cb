/*
 * Plays videos from a started foreground service with no activity in front. It drives an
 * ExoVideoView inflated from a layout and shows an ongoing notification with a cover, a title,
 * progress text and play/pause, stop, next and previous buttons. Each start command re-registers
 * the button receiver and rebuilds the player from intent extras: a playlist index in "pos", or a
 * single uri when "pos" is -1. It then restarts a one-second task that refreshes the progress and
 * moves to the next item when playback reaches its end. Player state is shared through static
 * Utils fields (videoView, popupView, notificationViews, isPlaying, currentPosition, playlist), so
 * the notification builder must exist before any helper rebuilds the notification.
 */
package org.velsarix.fullhdvideoplayer.exoplayerview.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.velsarix.fullhdvideoplayer.data.Media;
import org.velsarix.fullhdvideoplayer.exoplayer;
import org.velsarix.fullhdvideoplayer.exoplayerview.ui.ExoVideoPlaybackControlView;
import org.velsarix.fullhdvideoplayer.exoplayerview.ui.ExoVideoView;
import org.velsarix.fullhdvideoplayer.exoplayerview.ui.SimpleMediaSource;
import org.velsarix.fullhdvideoplayer.exoplayerview.utils.DatabaseHelper;
import org.velsarix.fullhdvideoplayer.exoplayerview.utils.Utils;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

public class BackgroundPlay extends Service {
    /**
     * Static so the static togglePlayPause can repost the notification; set once in onCreate.
     */
    private static NotificationManager notificationManager;
    /**
     * Index into mediaList of the current item, mirrored in Utils.currentPosition; -1 marks
     * single-uri mode.
     */
    private int position;
    /**
     * Replaced on each start command after the old one's pending ticks are removed.
     */
    private Handler handler = new Handler();
    /**
     * The builder last made by updateNotificationBuilder. Its content is the RemoteViews also
     * stored in Utils.notificationViews, so every later edit to those views shows up on the next
     * build().
     */
    private static Notification.Builder notificationBuilder;
    /**
     * Reposts itself every second on the handler until onDestroy or a new start removes it.
     */
    private Runnable updateTask = new ProgressUpdater();

    private Boolean seekRequested = false;
    private long seekTime = 0;
    private Uri uri = null;
    private RemoteViews remoteViews;
    /**
     * Used as the foreground notification id and as the request code of every button
     * PendingIntent.
     */
    private static final int NTF_ID = 90831500;
    private ArrayList<Media> mediaList = new ArrayList<>();
    private ExoVideoView videoView;
    /**
     * The partial wake lock keeps the CPU running with the screen off; it is acquired in onCreate
     * and released in onDestroy.
     */
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    /**
     * Inflated without a parent; it only holds the video view that plays the media.
     */
    private View popupView;

    /**
     * The notification buttons broadcast these actions through their PendingIntents, and
     * ActionReceiver receives them through the filter built in onStartCommand.
     */
    private static final String ACTION_CLOSE = "com.ui.downvid.player.Backgroung.CLOSE";
    private static final String ACTION_CLICK = "com.ui.downvid.player.Backgroung.CLICK";
    private static final String ACTION_PLAY_PAUSE = "com.ui.downvid.player.Backgroung.PLAY_PAUSE";
    private static final String ACTION_NEXT = "com.ui.downvid.player.Backgroung.NEXT";
    private static final String ACTION_PREVIOUS = "com.ui.downvid.player.Backgroung.PREVIOUS";
    private DatabaseHelper dbHelper;
    private BroadcastReceiver receiver;
    private File mediaFile;

    /**
     * The system creates services through the no-argument constructor; this one only logs.
     */
    public BackgroundPlay(Context context) {
        Log.i("HERE", "here I am!");
    }

    public BackgroundPlay() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is driven only by start intents and
        // broadcasts.
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Runs once per service instance, before the first onStartCommand, so a single wake lock is
     * held however many times the service is started.
     */
    @SuppressLint({"WrongConstant", "InvalidWakeLockTag"})
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "bgplayer");
        wakeLock.acquire();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Teardown only runs when startPlayback has set both view references. It releases the wake
        // lock and player, clears the shared Utils state, removes the notification, stops the
        // ticks and drops the receiver.
        if (popupView != null && Utils.popupView != null) {
            wakeLock.release();
            videoView.stopPlayback();
            videoView.releasePlayer();
            popupView = null;
            Utils.popupView = null;
            Utils.videoView = null;
            Utils.isPlaying = false;
            Utils.notificationViews = null;
            Utils.currentPosition = 0;

            notificationManager.cancel(NTF_ID);
            handler.removeCallbacks(updateTask);
            unregisterReceiver(receiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A new database helper is made on each start; saveRecentFile uses whichever was made
        // last.
        dbHelper = new DatabaseHelper(this);
        // A start while the service runs replaces the receiver, the player and the progress ticks
        // of the one before.
        if (receiver != null)
            unregisterReceiver(receiver);
        receiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CLOSE);
        intentFilter.addAction(ACTION_CLICK);
        intentFilter.addAction(ACTION_PLAY_PAUSE);
        intentFilter.addAction(ACTION_NEXT);
        intentFilter.addAction(ACTION_PREVIOUS);
        // Registration comes before startPlayback, so the buttons already work when
        // startForeground shows the notification.
        registerReceiver(receiver, intentFilter);
        startPlayback(intent);
        // Pending ticks are removed from the old handler before it is replaced; otherwise both
        // handlers would keep posting the updater. The first new tick comes one second later.
        handler.removeCallbacks(updateTask);
        handler = new Handler();
        handler.postDelayed(updateTask, 1000);
        // Not sticky, so the system does not restart the service with a null intent after killing
        // it.
        return START_NOT_STICKY;
    }

    /**
     * Reads "pos", "uri" and "seek" only when the intent has extras; without them the previous
     * position, uri and seek flag stay. mediaList takes the same list object as Utils.playlist, so
     * later changes to that list are seen here.
     */
    @SuppressLint("RtlHardcoded")
    private void startPlayback(Intent intent) {
        if (intent.getExtras() != null) {
            if (intent.getIntExtra("pos", 0) == -1)
                uri = Uri.parse(intent.getStringExtra("uri"));
            position = intent.getIntExtra("pos", 0);
            mediaList = Utils.playlist;
            Utils.currentPosition = position;
            seekRequested = intent.getBooleanExtra("seek", false);
        }
        // The old player is stopped and released before a new view is inflated, so only one player
        // instance plays at a time.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.releasePlayer();
        }
        popupView = LayoutInflater.from(this).inflate(R.layout.activity_popup, null, false);
        videoView = popupView.findViewById(R.id.videoView);

        // Publishing the views lets the static helpers, the receiver and the progress task reach
        // this player.
        Utils.videoView = videoView;
        Utils.popupView = popupView;
        videoView.setExoPlayerCallbacks(new PlayerCallbackListener());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotificationChannel();

        // startForeground needs a built notification. The builder it comes from must exist before
        // togglePlayPause, refreshNotification or showUriNotification call build().
        updateNotificationBuilder();
        startForeground(NTF_ID, notificationBuilder.build());
        Utils.isPlaying = true;

        // position -1 means a single file opened by uri instead of a playlist entry
        if (Utils.currentPosition == -1) {
            // The File is built from the uri string only to take its last path segment as the
            // display name.
            mediaFile = new File(String.valueOf(uri));
            SimpleMediaSource simpleMediaSource = new SimpleMediaSource(String.valueOf(uri));
            simpleMediaSource.setDisplayName(mediaFile.getName());
            // The seek time comes from the "timetoseek" extra when present, otherwise the stored
            // value is reused. The true flag is passed through to playAndSeek with the source.
            if (seekRequested) {
                if (intent.getExtras() != null)
                    seekTime = intent.getLongExtra("timetoseek", 0);
                videoView.playAndSeek(simpleMediaSource, true, seekTime);
            } else {
                videoView.play(simpleMediaSource);
            }
            showUriNotification();
            try {

                saveRecentFile(mediaList.get(position));
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("history", e.toString());
            }
            return;
        }
        // Playlist mode: when the file is missing nothing plays, though the foreground
        // notification already shows this item.
        mediaFile = new File(mediaList.get(position).getPath());
        if (mediaFile.exists()) {

            SimpleMediaSource simpleMediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(mediaFile)));
            simpleMediaSource.setDisplayName(mediaList.get(position).getName());
            if (seekRequested) {
                if (intent.getExtras() != null)
                    seekTime = intent.getLongExtra("timetoseek", 0);
                videoView.playAndSeek(simpleMediaSource, true, seekTime);
            } else {
                videoView.play(simpleMediaSource);
            }
            saveRecentFile(mediaList.get(position));
        }
    }

    /**
     * The outcome of the save is only logged, through RecentFilesCallbacks.
     */
    private void saveRecentFile(Media media) {
        dbHelper.saveMedia(media, new RecentFilesCallbacks());
    }

    @SuppressLint("WrongConstant")
    private boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", true + "");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", false + "");
        return false;
    }

    /**
     * The channel id is the app name string, the same id both builders pass. Low importance keeps
     * it silent, and creating a channel that already exists again does not change it.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.app_name), "MyBackService", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @SuppressLint("WrongConstant")
    private Notification.Builder buildNotification() {
        remoteViews = new RemoteViews("videoplayer.mediaplayer.fullhdvideoplayer", R.layout.player_popup_notification);

        String songName = mediaList.get(position).getName();
        remoteViews.setTextViewText(R.id.notificationSongName, songName);
        remoteViews.setTextViewText(R.id.notificationArtist, mediaList.get(position).getDetails(mediaList.get(position).getPath()));
        // The mini thumbnail is decoded from the file on each build.
        remoteViews.setImageViewBitmap(R.id.notificationCover, ThumbnailUtils.createVideoThumbnail(mediaList.get(position).getPath(), MediaStore.Images.Thumbnails.MINI_KIND));
        // All five PendingIntents share one request code but carry different actions, so the
        // system keeps them apart. FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent
        // and replaces its extras.
        remoteViews.setOnClickPendingIntent(R.id.notificationPlayPause,
                PendingIntent.getBroadcast(this, NTF_ID, new Intent(ACTION_PLAY_PAUSE), PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.notificationStop,
                PendingIntent.getBroadcast(this, NTF_ID, new Intent(ACTION_CLOSE), PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.notificationContent,
                PendingIntent.getBroadcast(this, NTF_ID, new Intent(ACTION_CLICK), PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.next,
                PendingIntent.getBroadcast(this, NTF_ID, new Intent(ACTION_NEXT), PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.previous,
                PendingIntent.getBroadcast(this, NTF_ID, new Intent(ACTION_PREVIOUS), PendingIntent.FLAG_UPDATE_CURRENT));

        // Stored so later updates change these same views in place and then call notify with the
        // same builder.
        Utils.notificationViews = remoteViews;

        // Ongoing keeps the notification from being swiped away while playback runs. Sound and
        // vibration are cleared so each progress repost stays silent.
        Notification.Builder builder = new Notification.Builder(this, getString(R.string.app_name))
                .setOngoing(true)
                .setSound(null)
                .setVibrate(null)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContent(remoteViews);

        // Priority only affects versions before channels; from Android O the channel's low
        // importance is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        return builder;
    }

    @SuppressLint("WrongConstant")
    private Notification.Builder buildUriNotification() {
        remoteViews = new RemoteViews("videoplayer.mediaplayer.fullhdvideoplayer", R.layout.player_popup_notification);

        File file = new File(String.valueOf(uri));
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(String.valueOf(uri), MediaStore.Images.Thumbnails.MINI_KIND);
        remoteViews.setTextViewText(R.id.notificationSongName, file.getName());
        remoteViews.setTextViewText(R.id.notificationArtist, "");
        remoteViews.setImageViewBitmap(R.id.notificationCover, bitmap);
        remoteViews.setOnClickPendingIntent(R.id.notificationPlayPause,
                PendingIntent.getBroadcast(this, NTF_ID, new Intent(ACTION_PLAY_PAUSE), PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.notificationStop,
                PendingIntent.getBroadcast(this, NTF_ID, new Intent(ACTION_CLOSE), PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.notificationContent,
                PendingIntent.getBroadcast(this, NTF_ID, new Intent(ACTION_CLICK), PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.next,
                PendingIntent.getBroadcast(this, NTF_ID, new Intent(ACTION_NEXT), PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.previous,
                PendingIntent.getBroadcast(this, NTF_ID, new Intent(ACTION_PREVIOUS), PendingIntent.FLAG_UPDATE_CURRENT));

        Utils.notificationViews = remoteViews;

        Notification.Builder builder = new Notification.Builder(this, getString(R.string.app_name))
                .setOngoing(true)
                .setSound(null)
                .setVibrate(null)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContent(remoteViews);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        return builder;
    }


    /**
     * Advances with wrap-around, for example size 5 and position 4 gives 5, which becomes 0. It
     * re-reads Utils.playlist first. If the file is missing, only a toast shows; the position has
     * already moved but the notification keeps the old item.
     */
    private void playNext() {
        position++;
        mediaList = Utils.playlist;
        position = (position >= mediaList.size()) ? 0 : position;
        Utils.currentPosition = position;
        File file = new File(mediaList.get(position).getPath());
        if (file.exists()) {
            SimpleMediaSource media =
                    new SimpleMediaSource(String.valueOf(Uri.fromFile(file)));
            media.setDisplayName(mediaList.get(position).getName());
            videoView.play(media);
            refreshNotification();
            try {
                saveRecentFile(mediaList.get(position));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            Toast.makeText(this, "File not found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Steps back with wrap-around, for example position 0 gives -1, which becomes size - 1, that
     * is 4 for a list of 5. Utils.currentPosition holds -1 for a moment before it is corrected.
     */
    private void playPrevious() {
        position--;
        int pos = Utils.currentPosition = position;
        mediaList = Utils.playlist;
        position = (pos < 0) ? mediaList.size() - 1 : position;
        pos = Utils.currentPosition = position;
        File file = new File(mediaList.get(pos).getPath());
        if (file.exists()) {
            SimpleMediaSource media =
                    new SimpleMediaSource(String.valueOf(Uri.fromFile(file)));
            media.setDisplayName(mediaList.get(position).getName());
            videoView.play(media);
            refreshNotification();
            try {
                saveRecentFile(mediaList.get(position));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            Toast.makeText(this, "File not found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The mode test uses Utils.currentPosition, which startPlayback sets from the "pos" extra just
     * before this is called.
     */
    private void updateNotificationBuilder() {
        if (Utils.currentPosition == -1) {
            notificationBuilder = buildUriNotification();
            return;
        }
        notificationBuilder = buildNotification();
    }

    /**
     * Only flips the icon and the shared isPlaying flag, then reposts. Callers toggle the player
     * themselves first with playPause. It needs Utils.notificationViews and notificationBuilder to
     * be set already.
     */
    public static void togglePlayPause() {
        if (Utils.isPlaying) {
            Utils.notificationViews.setImageViewResource(R.id.notificationPlayPause, R.drawable.ic_play_arrow_white_36dp);
            Utils.isPlaying = false;
        } else {
            Utils.notificationViews.setImageViewResource(R.id.notificationPlayPause, R.drawable.ic_pause_white_36dp);
            Utils.isPlaying = true;
        }
        notificationManager.notify(NTF_ID, notificationBuilder.build());
    }

    @SuppressLint("WrongConstant")
    public Intent createReturnIntent(Context ctx) {
        Intent i;
        if (Utils.currentPosition == -1) {
            i = new Intent(ctx, exoplayer.class);
            i.putExtra("_videoPosition", Utils.currentPosition);
            i.putExtra("flag", false);
            i.putExtra("timetoseek", Utils.videoView.getCurrentPos());
            i.putExtra("seek", true);
            i.putExtra("uri", uri.toString());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {

            i = new Intent(ctx, exoplayer.class);
            i.putExtra("_videoPosition", Utils.currentPosition);
            i.putExtra("flag", true);
            i.putExtra("timetoseek", Utils.videoView.getCurrentPos());
            i.putExtra("seek", true);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Utils.lastPlaylist = Utils.playlist;
        return i;
    }

    /**
     * Reposts before doing any work, so the early return in uri mode and every later branch still
     * keep it ticking once a second.
     */
    class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            handler.postDelayed(this, 1000);
            if (Utils.videoView != null) {
                String time = Utils.videoView.getProgressText();
                Utils.notificationViews.setTextViewText(R.id.notificationArtist, time);
                notificationManager.notify(NTF_ID, notificationBuilder.build());
                // text is "elapsed/duration"; move on once both parts match
                int slash = time.indexOf("/");
                String elapsed = time.substring(0, slash);
                String duration = time.substring(slash + 1, time.length());
                if (elapsed.equals(duration)) {
                    // In uri mode the end of playback is reported once, and the button then shows
                    // play; nothing advances.
                    if (Utils.currentPosition == -1) {
                        if (Utils.isPlaying) {
                            Toast.makeText(BackgroundPlay.this, "No song", Toast.LENGTH_SHORT).show();
                            togglePlayPause();
                        }
                        return;
                    }
                    // The index is taken again from Utils.currentPosition, since playAt or a
                    // button may have changed it between ticks.
                    position = Utils.currentPosition;
                    playNext();
                }
            }
        }
    }

    /**
     * Changes the shared views in place and rebuilds from the same builder, whose content is those
     * views. It expects mediaList[position] to be valid, so it is used only in playlist mode.
     */
    public void refreshNotification() {
        Utils.notificationViews.setTextViewText(R.id.notificationSongName, mediaList.get(position).getName());
        Utils.notificationViews.setTextViewText(R.id.notificationArtist, mediaList.get(position).getDetails(mediaList.get(position).getPath()));
        Utils.notificationViews.setImageViewBitmap(R.id.notificationCover, ThumbnailUtils.createVideoThumbnail(mediaList.get(position).getPath(), MediaStore.Images.Thumbnails.MINI_KIND));
        notificationManager.notify(NTF_ID, notificationBuilder.build());
    }

    /**
     * Switches to another list and index. It needs Utils.videoView from a prior startPlayback. If
     * the file is missing, the index and list still change but nothing new plays and the
     * notification stays as it was.
     */
    public void playAt(int position, ArrayList<Media> medias) {
        this.position = position;
        mediaList = medias;
        Utils.currentPosition = position;
        mediaFile = new File(mediaList.get(position).getPath());
        if (mediaFile.exists()) {
            SimpleMediaSource media =
                    new SimpleMediaSource(String.valueOf(Uri.fromFile(mediaFile)));
            media.setDisplayName(mediaList.get(position).getName());
            Utils.videoView.play(media);
            refreshNotification();
            try {
                saveRecentFile(mediaList.get(position));
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("history", e.toString());
            }
        }
    }

    /**
     * Handles the notification button broadcasts. Next and previous are refused with a toast in
     * uri mode, where there is no list to step through.
     */
    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_CLOSE)) {
                // stopService leads to onDestroy, which removes the notification and releases the
                // player.
                if (isServiceRunning(BackgroundPlay.class, context)) {
                    context.stopService(new Intent(context, BackgroundPlay.class));
                }
            } else if (action.equals(ACTION_PLAY_PAUSE)) {
                if (Utils.videoView != null) {
                    Utils.videoView.playPause();
                    togglePlayPause();
                }
            } else if (action.equals(ACTION_CLICK)) {
                // The activity starts from the service context, which works because
                // createReturnIntent sets FLAG_ACTIVITY_NEW_TASK. The service is then stopped so
                // the background player ends.
                startActivity(createReturnIntent(context));
                stopService(new Intent(context, BackgroundPlay.class));
            } else if (action.equals(ACTION_NEXT)) {
                int pos = Utils.currentPosition;
                if (pos == -1) {
                    Toast.makeText(BackgroundPlay.this, "No song", Toast.LENGTH_SHORT).show();
                    return;
                }
                position = pos;
                playNext();
            } else if (action.equals(ACTION_PREVIOUS)) {
                int pos = Utils.currentPosition;
                if (pos == -1) {
                    Toast.makeText(BackgroundPlay.this, "No song", Toast.LENGTH_SHORT).show();
                    return;
                }
                position = pos;
                playPrevious();
            }
        }
    }

    /**
     * Uri-mode counterpart of refreshNotification. With a null uri it falls back to the thumbnail
     * of the playlist item at Utils.currentPosition.
     */
    public void showUriNotification() {
        File file = new File(String.valueOf(uri));
        Bitmap bitmap = null;
        if (uri != null) {
            bitmap = ThumbnailUtils.createVideoThumbnail(String.valueOf(uri), MediaStore.Images.Thumbnails.MINI_KIND);
        }
        Utils.notificationViews.setTextViewText(R.id.notificationSongName, file.getName());
        Utils.notificationViews.setTextViewText(R.id.notificationArtist, "");
        if (uri != null) {
            Utils.notificationViews.setImageViewBitmap(R.id.notificationCover, bitmap);
        } else {
            Utils.notificationViews.setImageViewBitmap(R.id.notificationCover, mediaList.get(Utils.currentPosition).getThumbnail());
        }
        notificationManager.notify(NTF_ID, notificationBuilder.build());

    }

    /**
     * Receives events from the video view's control view. Play/pause, next, previous, maximize and
     * close mirror the notification actions; the other events are ignored.
     */
    class PlayerCallbackListener implements ExoVideoPlaybackControlView.playerCallbacks {

        @SuppressLint("WrongConstant")
        @Override
        public void onPlayPauseClicked() {

            Utils.videoView.playPause();
            togglePlayPause();
        }

        @Override
        public void onNextRequested() {
            int pos = Utils.currentPosition;
            if (pos == -1) {
                Toast.makeText(BackgroundPlay.this, "No song", Toast.LENGTH_SHORT).show();
                return;
            }
            position = pos;
            playNext();
        }

        @Override
        public void onPreviousRequested() {
            int pos = Utils.currentPosition;
            if (pos == -1) {
                Toast.makeText(BackgroundPlay.this, "No song", Toast.LENGTH_SHORT).show();
                return;
            }
            position = pos;
            playPrevious();
        }

        @Override
        public void onSeekStart() {

        }

        @Override
        public void onTick() {

        }

        @Override
        public void onBuffering() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onEnded() {

        }

        @Override
        public void onVideoPrepared() {

        }

        /**
         * Same as a tap on the notification body: reopen the full player at the current position,
         * then stop this service.
         */
        @Override
        public void onMaximize() {

            startActivity(createReturnIntent(BackgroundPlay.this));

            stopService(new Intent(BackgroundPlay.this.getApplicationContext(), BackgroundPlay.class));
        }

        @Override
        public void onClosed() {

            stopService(new Intent(BackgroundPlay.this.getApplicationContext(), BackgroundPlay.class));
        }
    }

    /**
     * Receives the outcome of saving a recent file and logs it under one tag, whether it succeeded
     * or failed.
     */
    class RecentFilesCallbacks implements DatabaseHelper.DBSimpleCallbacks {

        @Override
        public void onError(String error) {
            Log.d("RECENT FILES", error);
        }

        @Override
        public void onSuccess(String message) {
            Log.d("RECENT FILES", message);
        }
    }

}
