/*
 * Holds playback state as public static fields that the player screen, popup and background
 * service read and write directly, so each field holds whatever its last writer stored.
 * getMediaInFolder walks a folder tree recursively, keeps files whose extension is in a fixed
 * list, and returns them sorted by full path ignoring case.
 */
package org.velsarix.fullhdvideoplayer.exoplayerview.utils;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.velsarix.fullhdvideoplayer.data.Media;
import org.velsarix.fullhdvideoplayer.exoplayerview.ui.ExoVideoView;
import org.velsarix.fullhdvideoplayer.exoplayerview.ui.SimpleMediaSource;

/**
 * State shared by the player screen, the popup and the background service.
 */
public class Utils {

    /** The player of the exoplayer screen. */
    public static ExoVideoView exoVideoView;
    /** The player of the background service. */
    public static ExoVideoView videoView;
    /** Index into playlist of the entry the player screen or popup plays. */
    public static int currentIndex = 0;
    /** Index into playlist of the entry the background service plays, -1 for a lone uri. */
    public static int currentPosition = 0;
    /**
     * Replaced wholesale when a folder's video is chosen to play, so it can be the very list
     * object the caller built.
     */
    public static ArrayList<Media> playlist = new ArrayList<>();
    public static ArrayList<Media> lastPlaylist = new ArrayList<>();
    /** The list that the player screen hands to the popup and background services. */
    public static ArrayList<Media> serviceMediaList = new ArrayList<>();

    public static View popupView;
    public static ExoVideoView popupPlayer;
    public static boolean popupShowing = false;
    public static SimpleMediaSource popupSource;

    public static boolean isPlaying = false;
    public static RemoteViews notificationViews;

    /**
     * Matched against the text after the last dot, lowercased, so "Clip.MP4" counts and
     * "film.mp4.zip" does not.
     */
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
            "mp4", "mkv", "3gp", "avi", "webm", "mov", "flv", "wmv", "m4v", "ts", "mpg", "mpeg");

    /**
     * The videos in the folder at path and in every folder below it, sorted by path.
     */
    public static ArrayList<Media> getMediaInFolder(Context context, String path) {
        ArrayList<Media> media = new ArrayList<>();
        collectVideos(new File(path), media);
        // Sorting after the walk puts files from every depth into one order by full path. For
        // example, "/a/B.mp4" comes before "/a/c/x.mp4" because "b" sorts before "c".
        media.sort((a, b) -> a.getPath().compareToIgnoreCase(b.getPath()));
        return media;
    }

    private static void collectVideos(File folder, ArrayList<Media> media) {
        File[] files = folder.listFiles();
        // listFiles gives null for a path that is not a readable folder, which ends that branch
        // with nothing added. A missing start folder therefore gives an empty list.
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory()) {
                collectVideos(file, media);
            } else {
                String name = file.getName();
                // Names without a dot, and names ending in a dot (an empty extension), are
                // skipped.
                int dot = name.lastIndexOf('.');
                if (dot != -1 && VIDEO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.US)))
                    media.add(new Media(file));
            }
        }
    }
}
