/*
 * Hosts a full-screen video view and picks what to play from the launching intent: a web link, a
 * position in the shared Utils.playlist, a content uri, or a local file whose folder listing
 * becomes the playlist. Control callbacks registered on the view come back here. They move an
 * index through mediaList, which is kept in step with Utils.currentIndex. They can also hand the
 * index, list and current position to the popup or background service through intent extras and
 * Utils.serviceMediaList, and then finish the activity. Volume keys and touch gestures are handled
 * here and forwarded to the view, and a repeating handler task hides the volume indicator once key
 * presses stop. initPlayer runs only after hasPermissions passes in onCreate, or after every
 * requested permission is granted in the permission result.
 */
package org.velsarix.fullhdvideoplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.velsarix.fullhdvideoplayer.data.Media;
import org.velsarix.fullhdvideoplayer.exoplayerview.helper.PlaybackParameterDialog;
import org.velsarix.fullhdvideoplayer.exoplayerview.service.BackgroundPlay;
import org.velsarix.fullhdvideoplayer.exoplayerview.service.playBack;
import org.velsarix.fullhdvideoplayer.exoplayerview.ui.ExoVideoPlaybackControlView;
import org.velsarix.fullhdvideoplayer.exoplayerview.ui.ExoVideoView;
import org.velsarix.fullhdvideoplayer.exoplayerview.ui.SimpleMediaSource;
import org.velsarix.fullhdvideoplayer.exoplayerview.util.AnimationUtils;
import org.velsarix.fullhdvideoplayer.exoplayerview.utils.DatabaseHelper;
import org.velsarix.fullhdvideoplayer.exoplayerview.utils.Permission;
import org.velsarix.fullhdvideoplayer.exoplayerview.utils.RealPathUtil;
import org.velsarix.fullhdvideoplayer.exoplayerview.utils.Utils;
import org.velsarix.fullhdvideoplayer.exoplayerview.widget.SuperAspectRatioFrameLayout;
import org.velsarix.fullhdvideoplayer.vid_adapters.VideosListAdapternew;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

public class exoplayer extends AppCompatActivity {

    /**
     * Source used when no local file path is known. When currentPath is null, the service handoffs
     * send it as the "uri" extra with position -1.
     */
    private Uri mediaUri;
    /**
     * Static, so callbacks can reach it as exoplayer.videoView. initPlayer also copies it into
     * Utils.exoVideoView, which most handlers and list clicks call instead.
     */
    public static ExoVideoView videoView;
    /**
     * Opened from the private "share" file. It holds "backgroundFlag", which arms background
     * playback on exit, and "gestLay", which records that the gesture hint was dismissed.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private DrawerLayout drawerLayout;
    private RecyclerView playlistView;
    private VideosListAdapternew playlistAdapter;
    /**
     * Kept so that onRequestPermissionsResult can call initPlayer with the same bundle that
     * onCreate received.
     */
    private Bundle savedState;
    private DatabaseHelper databaseHelper;
    private File currentFile;
    /**
     * A non-null value means playback came from a local file path, which enables the playlist,
     * popup, background play and previous/next by folder. Because the field is static, a value
     * from an earlier instance stays until it is reassigned.
     */
    private static String currentPath=null;
    /**
     * Start position read from the "timetoseek" extra. It is used only when seekOnStart is true.
     */
    private long seekTime;
    MediaMetadataRetriever metadataRetriever;
    private GestureDetector gestureDetector;

    /**
     * Index into mediaList in playlist mode. Handlers resync it from Utils.currentIndex before
     * using it, because list clicks update only that shared index.
     */
    private int listPosition = 0;
    /**
     * Set true while the equalizer screen is opened, so onPause and onStop skip pausing the
     * player. onResume and onStart clear it.
     */
    private Boolean paused = false;

    /**
     * Read from the "flag" extra. It selects listPosition/playPreviousInList/playNextInList over
     * fileIndex/playPreviousByPath/playNextByPath.
     */
    private Boolean playlistMode = false;
    private LinearLayout gestureLayout;
    /**
     * Either the shared Utils.playlist or the media found in the file's folder tree. This same
     * list is handed to services through Utils.serviceMediaList.
     */
    private ArrayList<Media> mediaList = new ArrayList<>();

    /**
     * Null means volumeHideTask is not scheduled. onKeyDown creates the handler and schedules the
     * task, and the task sets this field back to null when it stops.
     */
    private Handler repeatHandler;
    /**
     * Current volume as a fraction from 0 to 1 of the view's progress bar, refreshed on each
     * volume key press.
     */
    float volumeLevel = 0;
    /**
     * The two bounds record where the level stood at the last tick, so the next tick can tell
     * whether any key was pressed in between.
     */
    float volumeLowerBound = 0;
    float volumeUpperBound = 1;
    /**
     * Index of the playing file within the folder list when playback came from a path rather than
     * a playlist.
     */
    private int fileIndex = 0;
    private Boolean seekOnStart = false;
    /**
     * Runs about once a second while volume keys are in use and hides the indicator after a second
     * with no further press. Example for up presses: the level reaches 0.4, so a tick stores 0.4
     * as the lower bound. With no more presses, the next tick finds 0.4 not above 0.4 and tears
     * down. Down presses mirror this with the upper bound.
     */
    private Runnable volumeHideTask = new Runnable() {
        @SuppressLint("WrongConstant")
        @Override
        public void run() {
            // The task is re-posted first so that it keeps ticking. Each teardown branch then
            // calls removeCallbacks, which cancels this just-posted repeat.
            repeatHandler.postDelayed(this, 1000);
            // Mode 0 means no key direction is active, so the task tears down on its first tick.
            if (volumeMode == 0) {
                repeatHandler.removeCallbacks(volumeHideTask);
                // Clearing the handler lets the next volume key press create a new one and
                // schedule the task again.
                repeatHandler = null;
                volumeLowerBound = 0f;
                volumeLevel = 0;
                volumeUpperBound = 1;
                volumeMode = 0;
                // The indicator is animated out only when it is currently visible, so it is not
                // animated twice.
                if (ExoVideoView.volumeIndicator.getVisibility() ==View.VISIBLE)
                    AnimationUtils.animateView(ExoVideoView.volumeIndicator,
                            AnimationUtils.Type.SCALE_AND_ALPHA,
                            false, 200, 200);
            } else if (volumeMode == 1) {
                // A level above the stored bound means "up" was pressed since the last tick, so
                // the bound moves up and the task keeps running.
                if (volumeLevel > volumeLowerBound) {
                    volumeUpperBound = 1;
                    volumeLowerBound = volumeLevel;
                } else {
                    repeatHandler.removeCallbacks(volumeHideTask);
                    repeatHandler = null;
                    volumeLowerBound = 0f;
                    volumeUpperBound = 1;
                    volumeLevel = 0;
                    volumeMode = 0;
                    if (ExoVideoView.volumeIndicator.getVisibility() ==View.VISIBLE)
                        AnimationUtils.animateView(ExoVideoView.volumeIndicator,
                                AnimationUtils.Type.SCALE_AND_ALPHA,
                                false, 200, 200);
                }
            } else if (volumeMode == 2) {
                // A level below the stored bound means "down" was pressed since the last tick. At
                // level 0, the first tick stores 0 and the second tick tears down.
                if (volumeLevel < volumeUpperBound) {
                    volumeLowerBound = 0;
                    volumeUpperBound = volumeLevel;
                } else {
                    repeatHandler.removeCallbacks(volumeHideTask);
                    repeatHandler = null;
                    volumeLowerBound = 0f;
                    volumeUpperBound = 1;
                    volumeLevel = 0;
                    volumeMode = 0;
                    if (ExoVideoView.volumeIndicator.getVisibility() ==View.VISIBLE)
                        AnimationUtils.animateView(ExoVideoView.volumeIndicator,
                                AnimationUtils.Type.SCALE_AND_ALPHA,
                                false, 200, 200);
                }
            }
        }
    };

    /**
     * 0 means no volume key in progress, 1 means up and 2 means down. onKeyDown sets it and
     * volumeHideTask reads it.
     */
    int volumeMode = 0;
    /**
     * Wires every control callback on the view, then starts playback from the intent. The branches
     * are: a "link" extra plays the url; a "_videoPosition" extra uses Utils.playlist; a "uri"
     * extra plays that uri; otherwise the intent data is resolved to a file path whose folder is
     * listed. With saved state, the link branch still plays, but none of the other branches starts
     * playback.
     */
    @SuppressLint("WrongConstant")
    private void initPlayer(Bundle savedInstanceState) {

        // Must be set before any callback or list click runs, since those call Utils.exoVideoView
        // rather than videoView.
        Utils.exoVideoView=videoView;
        // Reset for each start. The playlist and folder branches below overwrite it with the real
        // index.
        Utils.currentIndex = 0;

        KProgressHUD hud=KProgressHUD.create(exoplayer.this);

        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        hud.setLabel("Loading Ad");
        hud.setCancellable(false);


        // At startup the drawer can be opened only in landscape. In portrait, onPlaylistClick
        // shows the bottom sheet instead.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        else
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Finishes only when the view reports isFinishing. Both paths return false.
        videoView.setBackListener(new ExoVideoPlaybackControlView.ExoClickListener() {
            @Override
            public boolean onClick(View v, boolean isFinishing) {
                if(isFinishing){
                    finish();
                    return false;
                }

                return false;
            }
        });

        // Value 0 always locks the drawer closed. Value 1 unlocks it only when a list exists, from
        // playlistMode or a known file path. Any other value leaves the lock mode as it was.
        videoView.setOrientationListener(new ExoVideoPlaybackControlView.OrientationListener() {
            @Override
            public void onOrientationChange(int newValue) {
                switch (newValue){
                    case 0:
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        break;
                    case 1:
                        if (playlistMode || currentPath != null) //Playlist is available
                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        else//Playlist NOT available
                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        break;
                }
            }
        });
        videoView.setFullScreenListener(new ExoVideoPlaybackControlView.ExoClickListener() {
            @Override
            public boolean onClick(View v, boolean isFinishing) {

                return false;
            }
        });

        // These callbacks are the view's route back into this activity for control-bar buttons and
        // playback requests.
        videoView.setExoPlayerCallbacks(new ExoVideoPlaybackControlView.playerCallbacks() {
            @Override
            public void onControlAction() {
                Utils.exoVideoView.handleControlAction();
            }

            @Override
            public void onEqualizerClick() {
                // Keeps onPause/onStop from pausing the video while the equalizer activity covers
                // this one.
                paused = true;
                final EqualiActivity equali=new EqualiActivity();
                // When enabled, presetIndex 0 means custom levels, so bandLevels[0..4] go to the
                // five bands. Any other value selects equalizer preset presetIndex-1; for example,
                // presetIndex 3 uses preset 2. When disabled, preset 0, strength 52 and reverb
                // preset 0 are applied.
                equali.checkChangedListener = new EqualiActivity.onCheckChangedListener() {
                    @Override
                    public void onChecked(boolean isChecked) {
                        try {
                            if (isChecked) {
                                equali.equalizerEnabled=true;
                                if (equali.presetIndex != 0)
                                    ExoVideoView.equalizer.usePreset((short) (equali.presetIndex - 1));
                                else
                                    for (short i = 0; i < 5; i++)
                                        ExoVideoView.equalizer.setBandLevel(i, (short) equali.bandLevels[i]);
                                // -1 marks an unset bass strength or reverb preset. Both must be
                                // set before either effect is enabled.
                                if (equali.bassStrength != -1 && equali.reverbPreset != -1) {
                                    ExoVideoView.bassBoost.setEnabled(true);
                                    ExoVideoView.bassBoost.setStrength(equali.bassStrength);
                                    ExoVideoView.presetReverb.setEnabled(true);
                                    ExoVideoView.presetReverb.setPreset(equali.reverbPreset);
                                }
                                if (equali != null)
                                    equali.setBlockerVisibility(View.GONE);
                            } else {
                                equali.equalizerEnabled=false;
                                ExoVideoView.equalizer.usePreset((short) 0);
                                ExoVideoView.bassBoost.setStrength((short) 52);
                                ExoVideoView.presetReverb.setPreset((short) 0);
                                if (equali != null)
                                    equali.setBlockerVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) { }
                        // This runs after the try block, so the model's enabled flag is recorded
                        // even when an effect call threw and the error was swallowed.
                        equali.equalizerModel.enabled = isChecked;
                    }
                };

                Intent equalizerActivity = new Intent(exoplayer.this, EqualiActivity.class);
                startActivity(equalizerActivity);
            }

            @SuppressLint({"WrongConstant", "ShowToast"})
            @Override
            public void onPopupClick() {
                // Both indexes are synced from the shared index first, because list and sheet
                // clicks change only Utils.currentIndex.
                listPosition = fileIndex = Utils.currentIndex;
                // Popup play needs a file path, so link and uri-only playback stop here with a
                // toast.
                if (currentPath == null) {
                    Toast.makeText(exoplayer.this, "Popup not supported for this video", Toast.LENGTH_SHORT).show();
                    return;
                }

                // If Permission.isGranted fails, only Permission.request is called and nothing
                // plays.
                if (Permission.isGranted(exoplayer.this)) {
                    playBack popup = new playBack(exoplayer.this);
                    Intent mIntent = new Intent(exoplayer.this, playBack.class);
                    // When the service is not running, it is started with the index, a seek flag
                    // and the current position, and the activity finishes. The list itself goes
                    // through Utils.serviceMediaList, since the intent carries only the index.
                    // When the service is running, playAt is called on a newly built playBack with
                    // the current list, and the activity stays open.
                    if (!isServiceRunning(playBack.class, exoplayer.this)) {
                        if (playlistMode) {
                            mIntent.putExtra("pos", listPosition);
                        } else {
                            if (currentPath == null) {
                                mIntent.putExtra("pos", -1);
                                mIntent.putExtra("uri", mediaUri.toString());
                            } else
                                mIntent.putExtra("pos", fileIndex);
                        }
                        Utils.serviceMediaList = mediaList;
                        mIntent.putExtra("seek", true);
                        mIntent.putExtra("timetoseek", videoView.getCurrentPos());
                        // startForegroundService exists only from API 26, so older versions fall
                        // back to startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            startForegroundService(mIntent);
                        else
                            startService(mIntent);
                        finish();
                    }
                    else{
                        popup.playAt(listPosition, mediaList);
                        Utils.serviceMediaList = mediaList;
                    }
                } else
                    Permission.request(exoplayer.this);
            }

            @Override
            public void onExtraClick() {

            }

            @Override
            public void onSpeedClick() {
                // Opens the parameter dialog with the controller's current speed and pitch. The
                // callback applies speed and pitch and ignores the skip-silence value.
                ExoVideoPlaybackControlView controlView = exoplayer.videoView.getController();
                PlaybackParameterDialog parameterDialog = new PlaybackParameterDialog(controlView.getPlaybackSpeed(), controlView.getPlaybackPitch(),
                        false, exoplayer.this, new PlaybackParameterDialog.Callback() {
                    @Override
                    public void onPlaybackParameterChanged(float playbackSpeed, float playbackPitch, boolean playbackSkipSilence) {
                        controlView.setPlaybackParameters(playbackSpeed , playbackPitch);
                    }
                });
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onBackgroundClick() {

                // Toggles the persisted "backgroundFlag". Turning it off only clears the flag.
                // Turning it on also hands playback to BackgroundPlay right away, with the same
                // rules as the popup handoff.
                listPosition = fileIndex = Utils.currentIndex;
                if (currentPath == null) {
                    Toast.makeText(exoplayer.this, "Background play not supported for this video", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (prefs.getBoolean("backgroundFlag", false)) {
                    prefsEditor.putBoolean("backgroundFlag", false);
                    // commit writes synchronously, so the flag is stored before any service start
                    // and finish below.
                    prefsEditor.commit();
                } else {

                    prefsEditor.putBoolean("backgroundFlag", true);
                    prefsEditor.commit();

                    BackgroundPlay backgroundPlay = new BackgroundPlay(exoplayer.this);
                    Intent mIntent = new Intent(exoplayer.this, BackgroundPlay.class);
                    if (!isServiceRunning(BackgroundPlay.class, exoplayer.this)) {
                        if (playlistMode) {
                            mIntent.putExtra("pos", listPosition);
                        } else {
                            if (currentPath == null) {
                                mIntent.putExtra("pos", -1);
                                mIntent.putExtra("uri", mediaUri.toString());
                            } else
                                mIntent.putExtra("pos",fileIndex);
                        }
                        Utils.serviceMediaList = mediaList;
                        mIntent.putExtra("seek", true);
                        mIntent.putExtra("timetoseek", videoView.getCurrentPos());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            startForegroundService(mIntent);
                        else
                            startService(mIntent);
                        finish();
                    } else {
                        backgroundPlay.playAt(listPosition, mediaList);
                        Utils.serviceMediaList = mediaList;
                    }
                }

            }

            @Override
            public void onPreviousClick() {
                // Playlist mode steps through listPosition, path mode through fileIndex. Each is
                // first synced from Utils.currentIndex, so a list click followed by previous moves
                // from the clicked item.
                if (playlistMode) {
                    listPosition = Utils.currentIndex;
                    playPreviousInList();
                } else if (currentPath != null) {
                    fileIndex = Utils.currentIndex;
                    playPreviousByPath();
                } else {
                    Toast.makeText(exoplayer.this, "No song", Toast.LENGTH_SHORT).show();
                }
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onPlaylistClick() {
                // Landscape opens the side drawer and portrait shows the bottom sheet, and any
                // other orientation does nothing. Outside playlist mode, a file path is required,
                // because only then was Utils.playlist filled with the folder list.
                if (playlistMode) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                        if (drawerLayout.isDrawerOpen(Gravity.START) && !drawerLayout.isDrawerOpen(Gravity.START))
                            return;
                        drawerLayout.openDrawer(Gravity.START);

                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // The sheet reads Utils.playlist when it is set up, so it shows whatever
                        // list that field holds at that moment.
                        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog();
                        bottomSheetDialog.show(getSupportFragmentManager(), bottomSheetDialog.getTag());
                    }
                } else {
                    if (currentPath == null) {
                        Toast.makeText(exoplayer.this, "No song", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                        if (drawerLayout.isDrawerOpen(Gravity.START) && !drawerLayout.isDrawerOpen(Gravity.START))
                            return;
                        drawerLayout.openDrawer(Gravity.START);

                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog();
                        bottomSheetDialog.show(getSupportFragmentManager(), bottomSheetDialog.getTag());
                    }
                }
            }

            @Override
            public void onNextClick() {
                // Same index sync as onPreviousClick, but stepping forward with wrap-around.
                if (playlistMode) {
                    listPosition = Utils.currentIndex;
                    playNextInList();
                } else if (currentPath != null) {
                    fileIndex = Utils.currentIndex;
                    playNextByPath();
                } else {
                    // Splits the view's position text at its first slash and finishes the activity
                    // when both sides are equal text, such as "5/5". Otherwise it shows the toast.
                    String uri = Utils.exoVideoView.getPositionText();
                    int divide = uri.indexOf("/");
                    if(uri.substring(0, divide).equals(uri.substring(divide+1, uri.length())))
                        finish();
                    else
                        Toast.makeText(exoplayer.this, "No song", Toast.LENGTH_SHORT).show();
                }
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onResizeClick() {
                // Cycles through the resize modes
                switch (SuperAspectRatioFrameLayout.getResizeMode()) {
                    // Cycle order is FIT, ZOOM, FIXED_WIDTH, FIXED_HEIGHT, FILL, then back to FIT.
                    // A mode outside these five leaves the resize mode unchanged.
                    case SuperAspectRatioFrameLayout.RESIZE_MODE_FIT:
                        exoplayer.videoView.setResizeMode(SuperAspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                        break;
                    case SuperAspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH:
                        exoplayer.videoView.setResizeMode(SuperAspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                        break;
                    case SuperAspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT:
                        exoplayer.videoView.setResizeMode(SuperAspectRatioFrameLayout.RESIZE_MODE_FILL);
                        break;
                    case SuperAspectRatioFrameLayout.RESIZE_MODE_FILL:
                        exoplayer.videoView.setResizeMode(SuperAspectRatioFrameLayout.RESIZE_MODE_FIT);
                        break;
                    case SuperAspectRatioFrameLayout.RESIZE_MODE_ZOOM:
                        exoplayer.videoView.setResizeMode(SuperAspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                        break;
                }
            }

            @Override
            public void onBackgroundPlayRequest() {
                // Acts only when background play was already armed through onBackgroundClick. It
                // does not check currentPath, so without a path the service gets position -1 and
                // the uri.
                if (prefs.getBoolean("backgroundFlag", false)) {
                    listPosition = fileIndex = Utils.currentIndex;
                    BackgroundPlay backgroundPlay = new BackgroundPlay(exoplayer.this);
                    Intent mIntent = new Intent(exoplayer.this, BackgroundPlay.class);
                    if (!isServiceRunning(BackgroundPlay.class, exoplayer.this)) {
                        if (playlistMode) {
                            mIntent.putExtra("pos", listPosition);
                        } else {
                            if (currentPath == null) {
                                mIntent.putExtra("pos", -1);
                                mIntent.putExtra("uri", mediaUri.toString());
                            } else
                                mIntent.putExtra("pos",fileIndex);
                        }

                        Utils.serviceMediaList = mediaList;
                        mIntent.putExtra("seek", true);
                        mIntent.putExtra("timetoseek", videoView.getCurrentPos());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(mIntent);
                            finish();
                        } else {
                            startService(mIntent);
                            finish();
                        }
                    } else {
                        backgroundPlay.playAt(listPosition, mediaList);
                        Utils.serviceMediaList = mediaList;
                    }
                }
            }
        });
        if(getIntent().getBooleanExtra("link",false)){
            // A link has no folder, like a uri without a file path: an earlier local video's path
            // must not stay, and background play is handed the link.
            currentPath = null;
            // Keeping the uri lets a later background handoff send it, since currentPath is now
            // null.
            mediaUri = Uri.parse(getIntent().getStringExtra("url"));
            SimpleMediaSource simpleMediaSource= new SimpleMediaSource(getIntent().getStringExtra("url"));
            Toast.makeText(getApplicationContext(),getIntent().getStringExtra("url"),Toast.LENGTH_LONG).show();
            simpleMediaSource.setDisplayName(getIntent().getStringExtra("url"));
            videoView.play(simpleMediaSource );

        }else {
            if (getIntent().getExtras() != null) {
                // A present "_videoPosition" means a list launch. The list comes from
                // Utils.playlist and the index from the extra, and the drawer is filled with the
                // same list.
                if (getIntent().getIntExtra("_videoPosition", -1) != -1) {
                    listPosition = getIntent().getIntExtra("_videoPosition", 0);
                    playlistMode = getIntent().getBooleanExtra("flag", false);
                    seekOnStart = getIntent().getBooleanExtra("seek", false);
                    seekTime = getIntent().getLongExtra("timetoseek", 0);
                    mediaList = Utils.playlist;
                    Utils.currentIndex = listPosition;
                    playlistView = findViewById(R.id.drawerRecyclerView);
                    playlistView.setLayoutManager(new LinearLayoutManager(this));

                    // A drawer click plays the item and updates only Utils.currentIndex.
                    // listPosition catches up the next time a handler reads the shared index.
                    playlistAdapter = new VideosListAdapternew(this, metadataRetriever, mediaList, new VideosListAdapternew.VLACallbacks() {
                        @Override
                        public void onItemClick(int position, ArrayList<Media> mediaList) {
                            SimpleMediaSource mediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(new File(mediaList.get(position).getPath()))));
                            mediaSource.setDisplayName(mediaList.get(position).getName());
                            Utils.currentIndex = position;
                            Utils.exoVideoView.play(mediaSource);
                        }
                    });

                    mediaList = Utils.playlist;
                    playlistAdapter.notifyDataSetChanged();
                    playlistView.setAdapter(playlistAdapter);
                } else {
                    // Without a list position, only the mode, the seek settings and an optional
                    // "uri" extra are read. Playback is chosen further below.
                    playlistMode = getIntent().getBooleanExtra("flag", false);
                    seekOnStart = getIntent().getBooleanExtra("seek", false);
                    seekTime = getIntent().getLongExtra("timetoseek", 0);
                    Bundle extras = getIntent().getExtras();
                    if ((extras != null) && extras.containsKey("uri"))
                        mediaUri = Uri.parse(getIntent().getStringExtra("uri"));
                }
            }
            // When the activity is recreated with saved state, no source selection below runs and
            // no play call is made here.
            if (savedInstanceState != null)
                return;
            if (playlistMode) {
                // Setting the path here also enables popup and background play for playlist items.
                currentPath = mediaList.get(listPosition).getPath();
                currentFile = new File(mediaList.get(listPosition).getPath());
                if (currentFile.exists()) {
                    // The retriever refuses a file that is not there, so it is given one only here.
                    metadataRetriever = new MediaMetadataRetriever();
                    metadataRetriever.setDataSource(mediaList.get(listPosition).getPath());
                    ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(
                            Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mobileInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // The connected and not-connected branches both play the same source with the
                    // same seek rule and record the item in recent history.
                    if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
                            || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {

                        SimpleMediaSource mediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(currentFile)));
                        mediaSource.setDisplayName(mediaList.get(listPosition).getName());
                        // With the "seek" extra set, playback starts at seekTime. Otherwise it
                        // starts from the beginning.
                        if (seekOnStart) {
                            videoView.playWithSeek(mediaSource, seekTime);
                        } else
                            videoView.play(mediaSource);
                        try {
                            // A failure to save to recent history is only logged, so playback goes
                            // on.
                            addToRecent(mediaList.get(listPosition));
                        } catch (Exception e) {
                            Log.d("history", e.toString());
                        }
                    } else {
                        SimpleMediaSource mediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(currentFile)));
                        mediaSource.setDisplayName(mediaList.get(listPosition).getName());
                        if (seekOnStart) {
                            videoView.playWithSeek(mediaSource, seekTime);
                        } else
                            videoView.play(mediaSource);
                        try {
                            addToRecent(mediaList.get(listPosition));
                        } catch (Exception e) {
                            Log.d("history", e.toString());
                        }
                    }
                } else {
                    // A playlist entry whose file is gone closes the player instead of playing.
                    Toast.makeText(this, "File not found.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                // A running BackgroundPlay service is stopped before a non-playlist source starts
                // here.
                Intent bpIntent = new Intent(this, BackgroundPlay.class);
                if (isServiceRunning(BackgroundPlay.class, this))
                    stopService(bpIntent);

                String mFileUri = getIntent().getStringExtra("uri");
                // Plays only when the extra's text equals mediaUri as parsed earlier from the same
                // extra. The display name is the last segment of the uri string.
                if (mFileUri != null) {
                    if (mFileUri.equals(String.valueOf(mediaUri))) {
                        File mFile = new File(mediaUri.toString());
                        SimpleMediaSource mediaSource = new SimpleMediaSource(String.valueOf(mediaUri));
                        mediaSource.setDisplayName(mFile.getName());
                        if (seekOnStart) {
                            Utils.exoVideoView.playUri(mediaSource, mediaUri, seekTime);
                        } else {
                            Utils.exoVideoView.playUri(mediaSource, mediaUri, 0);
                        }
                    }
                } else {
                    // With no "uri" extra, the intent data is played. A running popup service is
                    // stopped first, and the popup view and player held in Utils are released and
                    // cleared.
                    Intent mIntent = new Intent(this, playBack.class);
                    WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                    if (isServiceRunning(playBack.class, this) && isServiceRunning(playBack.class, this)) {
                        stopService(mIntent);

                        if (Utils.popupView != null) {
                            Utils.popupPlayer.releasePlayer();
                            Utils.popupPlayer.stopPlayback();
                            windowManager.removeViewImmediate(Utils.popupView);
                            Utils.popupView = null;
                            Utils.popupPlayer = null;
                            Utils.popupShowing = false;
                            Utils.popupSource = null;
                        }
                    }

                    mediaUri = getIntent().getData();
                    String regex = "(file:\\/\\/)(.*)";
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(String.valueOf(mediaUri).replace("%20", " "));
                    if (m.matches()) {
                        // A file uri carries its path, so the folder list below is built from it.
                        currentFile = new File(m.group(2));
                        currentPath = currentFile.getPath();
                    } else {
                        // Other schemes are resolved through RealPathUtil. If that gives null, the
                        // raw uri string is used only to make a display name.
                        currentPath = RealPathUtil.getRealPath(this, mediaUri);
                        if (currentPath != null) {
                            currentFile = new File(currentPath);
                        } else {
                            currentFile = new File(mediaUri.toString());
                        }
                    }
                    if (currentPath != null) {

                        // The listed folder is the parent of the file's folder, because the path
                        // is cut at its last slash. For example, ".../0/Movies/a.mp4" has parent
                        // ".../0/Movies", which becomes ".../0", and getMediaInFolder is called
                        // with that.
                        File file = currentFile.getParentFile();
                        String path = file.getAbsolutePath();
                        path = path.substring(0, path.lastIndexOf("/"));
                        mediaList = Utils.getMediaInFolder(this, path);
                        // Finds the file's position by absolute path. The last match wins, and
                        // with no match fileIndex keeps its previous value.
                        for (int i = 0; i < mediaList.size(); i++) {
                            if (mediaList.get(i).getPath().equals(currentFile.getAbsolutePath()))
                                fileIndex = i;
                            Utils.currentIndex = fileIndex;
                        }

                        Utils.currentIndex = fileIndex;
                        // Publishing the folder list here lets the bottom sheet and the services
                        // see it.
                        Utils.playlist = mediaList;
                        // From here on, the current file is the list entry at fileIndex rather
                        // than the file resolved from the uri.
                        currentFile = new File(mediaList.get(fileIndex).getPath());
                        playlistView = findViewById(R.id.drawerRecyclerView);
                        playlistView.setLayoutManager(new LinearLayoutManager(this));

                        playlistAdapter = new VideosListAdapternew(this, metadataRetriever, mediaList, new VideosListAdapternew.VLACallbacks() {
                            @Override
                            public void onItemClick(int position, ArrayList<Media> mediaList) {
                                SimpleMediaSource mediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(new File(mediaList.get(position).getPath()))));
                                mediaSource.setDisplayName(mediaList.get(position).getName());
                                Utils.currentIndex = position;
                                Utils.exoVideoView.play(mediaSource);
                            }
                        });

                        mediaList = Utils.playlist;
                        playlistAdapter.notifyDataSetChanged();
                        playlistView.setAdapter(playlistAdapter);
                        if (currentFile.exists()) {
                            SimpleMediaSource mediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(currentFile)));
                            mediaSource.setDisplayName(mediaList.get(fileIndex).getName());
                            videoView.play(mediaSource);
                        } else {
                            Toast.makeText(this, "File not found.", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                    } else {
                        // No file path could be found, so the uri is played directly from position
                        // 0. With currentPath null, previous, next, popup and playlist all show
                        // toasts.
                        Utils.exoVideoView.setPathBool(true);
                        SimpleMediaSource mediaSource = new SimpleMediaSource(String.valueOf(mediaUri));
                        mediaSource.setDisplayName(currentFile.getName());
                        videoView.playUri(mediaSource, mediaUri, 0);
                    }
                }
            }
        }
    }

    /**
     * Saves the item through DatabaseHelper. Success and error messages are only logged under
     * "RECENT FILES".
     */
    private void addToRecent(Media media) {
        databaseHelper.saveMedia(media, new DatabaseHelper.DBSimpleCallbacks() {
            @Override
            public void onSuccess(String success) {
                Log.d("RECENT FILES", success);
            }

            @Override
            public void onError(String errorMessage) {
                Log.d("RECENT FILES", errorMessage);
            }
        });
    }

    /**
     * The default back handling runs first. Background playback is then handed off only if
     * "backgroundFlag" is set.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startBackgroundPlayback();
    }

    /**
     * Returns true below API 23, or when the context or array is null, since no runtime check is
     * made then. Otherwise it returns false at the first permission not granted, and true for an
     * empty array.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sets up the layout, views and preferences, then either starts playback or waits for the
     * permission result. The gesture listener is attached in both cases.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exoplayer);
        savedState = savedInstanceState;
        databaseHelper = new DatabaseHelper(this);
        videoView = findViewById(R.id.videoView);
        gestureLayout = findViewById(R.id.gestLay);

        PreferenceManager.getDefaultSharedPreferences(this);
        prefs = getSharedPreferences("share", MODE_PRIVATE);

        prefsEditor = prefs.edit();
        drawerLayout = findViewById(R.id.drawerLayout);
        // "gestLay" becomes true on the first single tap, so the gesture hint stays hidden from
        // then on.
        if (prefs.getBoolean("gestLay", false))
            gestureLayout.setVisibility(View.GONE);
        else
            gestureLayout.setVisibility(View.VISIBLE);
        // Request code 100 must match the case handled in onRequestPermissionsResult, or
        // initPlayer never runs after a grant.
        String permissions[] = {Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        if (!hasPermissions(this, permissions))
            ActivityCompat.requestPermissions(this, permissions, 100);
        else
            initPlayer(savedInstanceState);
        // The same object is the detector's listener and the view's touch listener. onTouch feeds
        // each event to the detector, which calls back into the gesture methods.
        PlayerGestureListener playerGestureListener = new PlayerGestureListener();
        gestureDetector = new GestureDetector(this, playerGestureListener);
        videoView.setOnTouchListener(playerGestureListener);
    }

    private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

        /**
         * Set from the scroll result and cleared on the next finger-up, which is also when
         * onScrollEnd is sent to the view.
         */
        private boolean isScrolling;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return Utils.exoVideoView.handleDoubleTap(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (ExoVideoView.debug) {
                Log.d("exo", "onDown() called with: e = [" + e + "]");
            }
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Result is "handled" or "handled,scrolling"
            String result = Utils.exoVideoView.handleScroll(e1, e2, distanceX, distanceY);
            Boolean value;
            // Single values "true" and "false" are at most five characters long, so anything
            // longer is the two-part form. For example, "true,false" returns true and leaves
            // isScrolling false.
            if (result.length() > 5) {
                value = Boolean.valueOf(result.substring(0, result.indexOf(",")));
                result = result.substring(result.indexOf(",") + 1, result.length());
                isScrolling = Boolean.valueOf(result);
            } else {
                value = Boolean.valueOf(result);
            }
            return value;
        }


        private void endScroll() {
            Utils.exoVideoView.onScrollEnd();
        }

        /**
         * The first single tap hides the gesture hint and stores that choice, then the tap is
         * forwarded to the view.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (gestureLayout.getVisibility() == View.VISIBLE) {
                gestureLayout.setVisibility(View.GONE);

                prefsEditor.putBoolean("gestLay", true);
                prefsEditor.commit();
            }
            Utils.exoVideoView.handleSingleTap(e);
            return true;
        }

        /**
         * Always returns true, so the view consumes every touch. Both the detector and the view's
         * raw handler see each event.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);

            Utils.exoVideoView.handleTouch(event);

            // onScrollEnd is sent once per gesture, and only when a scroll was reported as in
            // progress.
            if ((event.getAction() == MotionEvent.ACTION_UP) && this.isScrolling) {
                this.isScrolling = false;
                endScroll();
            }

            return true;
        }
    }

    /**
     * Matches the class name against the running service list. From API 26 that list holds only
     * this app's own services, which is enough for the app classes passed in here.
     */
    @SuppressLint("WrongConstant")
    private boolean isServiceRunning(Class<?> serviceClass, Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", "true");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", "false");
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and the retriever on every destroy, including configuration changes.
        videoView.releasePlayer();
        // The retriever exists only when a playlist file was found at startup, hence the null
        // check.
        try {
            if (metadataRetriever != null)
                metadataRetriever.release();
        } catch (IOException e) {
            Log.d("exo", e.toString());
        }
    }

    /**
     * Bottom sheet listing whatever Utils.playlist holds when the dialog is set up. A tap plays
     * that item through Utils.exoVideoView and updates Utils.currentIndex.
     */
    @SuppressLint("ValidFragment")
    public static class BottomSheetDialog extends BottomSheetDialogFragment {

        private RecyclerView listView;
        private ArrayList<Media> mediaItems = new ArrayList<>();

        private VideosListAdapternew listAdapter;

        @SuppressLint("RestrictedApi")
        @Override
        public void setupDialog(Dialog dialog, int style) {
            super.setupDialog(dialog, style);
            View mMainLayout = View.inflate(getContext(), R.layout.model_bottom_sheet_layout, null);
            dialog.setContentView(mMainLayout);
            listView = mMainLayout.findViewById(R.id.videos_list_rv_new);
            listView.setHasFixedSize(true);
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mediaItems = Utils.playlist;
            // This adapter takes false where the activity's drawer adapter takes the metadata
            // retriever.
            listAdapter = new VideosListAdapternew(getActivity(), false, mediaItems, new VideosListAdapternew.VLACallbacks() {
                @Override
                public void onItemClick(int position, ArrayList<Media> mediaList) {
                    SimpleMediaSource mediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(new File(mediaList.get(position).getPath()))));
                    mediaSource.setDisplayName(mediaList.get(position).getName());
                    Utils.currentIndex = position;
                    Utils.exoVideoView.play(mediaSource);
                }
            });
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * Used by the back button and back key. It does nothing unless "backgroundFlag" is set.
     * Otherwise it starts BackgroundPlay with the index, a seek flag and the current position,
     * then finishes; if the service is already running, it is given the current list through
     * playAt.
     */
    private void startBackgroundPlayback() {
        if (prefs.getBoolean("backgroundFlag", false)) {
            listPosition = fileIndex = Utils.currentIndex;
            BackgroundPlay backgroundPlay = new BackgroundPlay(this);
            Intent mIntent = new Intent(this, BackgroundPlay.class);

            if (!isServiceRunning(BackgroundPlay.class, this)) {

                if (playlistMode) {
                    mIntent.putExtra("pos", listPosition);
                } else {
                    if (currentPath == null) {
                        mIntent.putExtra("pos", -1);
                        mIntent.putExtra("uri", mediaUri.toString());
                    } else
                        mIntent.putExtra("pos", fileIndex);
                }

                // The service gets the list through this shared field, since the intent carries
                // only the index.
                Utils.serviceMediaList = mediaList;
                mIntent.putExtra("seek", true);
                mIntent.putExtra("timetoseek", videoView.getCurrentPos());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    startForegroundService(mIntent);
                    finish();
                } else {

                    startService(mIntent);
                    finish();
                }
            } else {
                backgroundPlay.playAt(listPosition, mediaList);
                Utils.serviceMediaList = mediaList;
            }
        }
    }

    /**
     * Up to API 23, playback follows onResume/onPause. Later versions use onStart/onStop, because
     * from Android 7 a paused activity can still be visible in multi-window.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            videoView.resumePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && !paused) {
            videoView.pausePlayer();

        }

    }

    @Override
    public void onStart() {
        super.onStart();

        paused = false;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            videoView.resumePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && !paused) {
            videoView.pausePlayer();
        }
    }

    /**
     * A denial of any requested permission finishes the activity, and full approval runs
     * initPlayer. An empty result, as when the request is interrupted, only shows a toast, so the
     * activity stays open without a player set up.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0) {
                    Integer perms = 1;
                    for (int i : grantResults) {
                        // One denial of any requested permission closes the activity.
                        if (i == PackageManager.PERMISSION_DENIED)
                            perms = null;
                    }

                    if (perms != null) {
                        initPlayer(savedState);
                    } else {
                        finish();
                    }
                } else {
                    Toast.makeText(this, "Permissions Not Granted " + grantResults.length, Toast.LENGTH_LONG).show();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Steps forward with wrap-around and keeps Utils.currentIndex equal to listPosition. For
     * example, with 3 items, index 2 becomes 3, which fails the range check and wraps to 0. A
     * missing file finishes the activity, and history errors are ignored.
     */
    @SuppressLint("WrongConstant")
    private void playNextInList() {
        listPosition++;
        listPosition = (Utils.currentIndex = listPosition);
        listPosition = (listPosition >= mediaList.size() ? 0 : listPosition);
        listPosition = (Utils.currentIndex = listPosition);
        File playlistFile = new File(mediaList.get(listPosition).getPath());
        if (playlistFile.exists()) {

            SimpleMediaSource simpleMediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(playlistFile)));
            simpleMediaSource.setDisplayName(mediaList.get(listPosition).getName());
            videoView.play(simpleMediaSource);
            try {
                addToRecent(mediaList.get(listPosition));
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(this, "File not found.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Steps back with wrap-around. For example, with 3 items, index 0 becomes -1 and wraps to 2,
     * and Utils.currentIndex is set to match.
     */
    @SuppressLint("WrongConstant")
    private void playPreviousInList() {
        listPosition--;
        listPosition = (Utils.currentIndex = listPosition);
        listPosition = (listPosition < 0 ? this.mediaList.size() - 1 : listPosition);
        listPosition = (Utils.currentIndex = listPosition);
        File playlistFile = new File(mediaList.get(listPosition).getPath());
        if (playlistFile.exists()) {

            SimpleMediaSource simpleMediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(playlistFile)));
            simpleMediaSource.setDisplayName(mediaList.get(listPosition).getName());
            videoView.play(simpleMediaSource);
            try {
                addToRecent(mediaList.get(listPosition));
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(this, "File not found.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * The folder-list version of the next step: fileIndex wraps from the last entry to 0 and is
     * copied into Utils.currentIndex.
     */
    @SuppressLint("WrongConstant")
    private void playNextByPath() {
        fileIndex++;
        fileIndex = (fileIndex >= mediaList.size() ? 0 : fileIndex);
        fileIndex = (Utils.currentIndex = fileIndex);
        File playlistFile = new File(mediaList.get(fileIndex).getPath());
        if (playlistFile.exists()) {

            SimpleMediaSource simpleMediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(playlistFile)));
            simpleMediaSource.setDisplayName(mediaList.get(fileIndex).getName());
            videoView.play(simpleMediaSource);
            try {
                addToRecent(mediaList.get(fileIndex));
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(this, "File not found.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Folder-list previous step: fileIndex 0 wraps to mediaList.size()-1.
     */
    @SuppressLint("WrongConstant")
    private void playPreviousByPath() {
        fileIndex--;
        fileIndex = (fileIndex < 0 ? mediaList.size() - 1 : fileIndex);
        fileIndex = (Utils.currentIndex = fileIndex);
        File playlistFile = new File(mediaList.get(fileIndex).getPath());
        if (playlistFile.exists()) {

            SimpleMediaSource simpleMediaSource = new SimpleMediaSource(String.valueOf(Uri.fromFile(playlistFile)));
            simpleMediaSource.setDisplayName(mediaList.get(fileIndex).getName());
            videoView.play(simpleMediaSource);
            try {
                addToRecent(mediaList.get(fileIndex));
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(this, "File not found.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * The volume keys change STREAM_MUSIC by one step with no sound or vibration. The result is
     * shown on the view's own bar, and returning true consumes the key. The back key either exits
     * with a possible background handoff or lets the view handle it first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        int action = event.getKeyCode();
        switch (action) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                volumeMode = 1;
                // Only the first press of a burst schedules the hide task. Later presses just
                // update volumeLevel, which the task compares on its next tick.
                if (repeatHandler == null) {
                    repeatHandler = new Handler();
                    repeatHandler.postDelayed(volumeHideTask, 1000);
                }

                videoView.showVolumeBar();

                ExoVideoView.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                // Maps the stream volume onto the bar's range. For example, volume 7 of 15 with a
                // bar max of 100 gives (int)(100*0.4667) = 46, and volumeLevel becomes 0.46.
                videoView.getVolumeProgressBar().setProgress((int) ((videoView.getVolumeProgressBar().getMax()) *
                        (ExoVideoView.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                                / (float) ExoVideoView.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))));
                volumeLevel = videoView.getVolumeProgressBar().getProgress() / (float) videoView.getVolumeProgressBar().getMax();

                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volumeMode = 2;
                if (repeatHandler == null) {
                    repeatHandler = new Handler();
                    repeatHandler.postDelayed(volumeHideTask, 1000);
                }
                videoView.showVolumeBar();

                ExoVideoView.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                videoView.getVolumeProgressBar().setProgress((int) ((videoView.getVolumeProgressBar().getMax()) *
                        (ExoVideoView.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) ExoVideoView.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))));
                volumeLevel = videoView.getVolumeProgressBar().getProgress() / (float) videoView.getVolumeProgressBar().getMax();

                return true;

            case KeyEvent.KEYCODE_BACK:

                // When the view allows exit, the activity finishes and then background playback
                // may be handed off. Otherwise the view handles the back press and the activity
                // stays.
                if(videoView.canExit()){
                    finish();
                    startBackgroundPlayback();
                    return false;
                }else{
                    videoView.handleBackPress();
                    return true;
                }

            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Each slide lasts 500 ms, and fillAfter keeps the view at its end offset. Visibility is set
     * when the animation starts, so a slide up leaves the view visible and a slide down hides it
     * at once.
     */
    @SuppressLint("WrongConstant")
    public void slideToTop(View view) {
        TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -view.getHeight());
        slide.setDuration(500);
        slide.setFillAfter(true);
        view.startAnimation(slide);
        view.setVisibility(View.VISIBLE);
    }

    @SuppressLint("WrongConstant")
    public void slideToBottom(View view) {
        TranslateAnimation slide = new TranslateAnimation(0, 0, 0, view.getHeight());
        slide.setDuration(500);
        slide.setFillAfter(true);
        view.startAnimation(slide);
        view.setVisibility(View.GONE);
    }

    /**
     * Horizontal slides move by the view's full width. A slide left keeps the view visible, and a
     * slide right marks it gone as the animation starts.
     */
    @SuppressLint("WrongConstant")
    public void slideToLeft(View view) {
        TranslateAnimation slide = new TranslateAnimation(0, -view.getWidth(), 0, 0);
        slide.setDuration(500);
        slide.setFillAfter(true);
        view.startAnimation(slide);
        view.setVisibility(View.VISIBLE);
    }

    @SuppressLint("WrongConstant")
    public void slideToRight(View view) {
        TranslateAnimation slide = new TranslateAnimation(0, view.getWidth(), 0, 0);
        slide.setDuration(500);
        slide.setFillAfter(true);
        view.startAnimation(slide);
        view.setVisibility(View.GONE);
    }

}
