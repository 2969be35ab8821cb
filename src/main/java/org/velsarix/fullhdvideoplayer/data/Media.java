/*
 * Describes one video file and formats its size and length for display. Name, path and size are
 * taken at construction. The duration is read lazily through MediaMetadataRetriever and then
 * cached. formatDuration is shared with the player's time texts.
 */
package org.velsarix.fullhdvideoplayer.data;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

/**
 * One video file on storage: its name, path, size in bytes and duration in milliseconds.
 */
public class Media {

    private String name;
    private String path;
    private long size;
    /**
     * Read from the file the first time it is asked for; -1 until then.
     */
    private long duration = -1;

    public Media(File file) {
        this.name = file.getName();
        this.path = file.getAbsolutePath();
        // The length is read once here and is never refreshed.
        this.size = file.length();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    /**
     * 0 when the file reports no duration.
     */
    public long getDuration() {
        if (duration == -1) {
            // Set to 0 before the read, so a failed or empty read is cached and never retried.
            duration = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (time != null)
                    duration = Long.parseLong(time);
            } catch (Exception e) {
                duration = 0;
            } finally {
                try {
                    // release runs even after a failure, and any exception it throws is swallowed.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return duration;
    }

    /**
     * Size and duration of the file at path, as the notification's second line shows them, for
     * example "12.5 MB | 01:05".
     */
    public String getDetails(String path) {
        long bytes = new File(path).length();
        // 1,572,864 bytes gives "1.5 MB"; 512,000 bytes gives "500.0 KB".
        String size = bytes >= 1024 * 1024
                ? String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f))
                : String.format(Locale.US, "%.1f KB", bytes / 1024f);
        return size + " | " + formatDuration(getDuration());
    }

    public Bitmap getThumbnail() {
        // MINI_KIND yields a small frame; the call can return null when no frame can be taken.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /**
     * "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long millis) {
        // Milliseconds are truncated: 65,400 gives "01:05" and 3,725,000 gives "1:02:05".
        long seconds = millis / 1000;
        if (seconds >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
