/*
 * Shared helpers for the player tests. They create fake video files on emulated external storage
 * and register them with the host's media player and metadata retriever. They also grant the
 * permissions the player checks, advance the main looper, and read what the player shows.
 */
package org.velsarix.fullhdvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

/**
 * Videos on the emulated storage, registered with the host's decoder, and the permissions the
 * player asks for.
 */
public class PlayerTestSupport {

    /**
     * Milliseconds given to every fake video, ten seconds, which the notification shows as 00:10.
     */
    public static final int DURATION = 10000;

    /**
     * Creates a video file at the path below external storage and registers it as playable.
     */
    public static File video(String relativePath) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        // Creates nested parents such as Movies/Trip; its false result when they already exist is
        // ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 1024 zero bytes, so each file's size shows as 1.0 KB.
            out.write(new byte[1024]);
        }
        // Registered twice: as a file URI for the media player, and as a plain absolute path for
        // the metadata retriever.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(file).toString()),
                new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(DURATION));
        return file;
    }

    public static void grantPlayerPermissions() {
        // Granted on the application, so every activity and service built afterwards sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every task that falls due; 0 runs
        // only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The name the player's controls show for the video playing.
     */
    public static String playingTitle(Activity activity) {
        return ((TextView) activity.findViewById(R.id.exo_title)).getText().toString();
    }

    /**
     * The class of the next app screen started, passing over permission requests.
     */
    public static Intent nextScreen(Activity activity) {
        Intent next;
        // Drains the queue of started intents, dropping those without a component, such as
        // permission requests, so a later call cannot see them. Returns null once the queue is
        // empty.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null)
            if (next.getComponent() != null)
                return next;
        return null;
    }
}
