/*
 * RecyclerView adapter for a list of videos: each row shows the name, the formatted duration and a
 * Glide thumbnail of the file. The caller's list is kept as given, and every tap hands that list
 * and the row's current position back through VLACallbacks.
 */
package org.velsarix.fullhdvideoplayer.vid_adapters;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import org.velsarix.fullhdvideoplayer.data.Media;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

/**
 * The player's list of videos: a row each with name, duration and a thumbnail; a tap reports the
 * row's position.
 */
public class VideosListAdapternew extends RecyclerView.Adapter<VideosListAdapternew.ViewHolder> {

    /**
     * Implemented by the screen that owns the list, to start playback of the tapped entry.
     */
    public interface VLACallbacks {
        void onItemClick(int position, ArrayList<Media> mediaList);
    }

    private final Context context;
    /**
     * The caller's own list object is held; a caller that changes it must notify the adapter.
     */
    private final ArrayList<Media> mediaList;
    private final VLACallbacks callbacks;

    /**
     * retriever may be null: rows read their durations from the media, so neither it nor the flag
     * of the other constructor is needed.
     */
    public VideosListAdapternew(Context context, MediaMetadataRetriever retriever, ArrayList<Media> mediaList, VLACallbacks callbacks) {
        this.context = context;
        this.mediaList = mediaList;
        this.callbacks = callbacks;
    }

    public VideosListAdapternew(Context context, boolean withRetriever, ArrayList<Media> mediaList, VLACallbacks callbacks) {
        // Delegates with a null retriever; the cast picks the other constructor over this one.
        this(context, (MediaMetadataRetriever) null, mediaList, callbacks);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context, not the parent's, and with attachToRoot false, as
        // RecyclerView requires.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.video_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Media media = mediaList.get(position);
        holder.name.setText(media.getName());
        holder.duration.setText(Media.formatDuration(media.getDuration()));
        // Glide loads a frame from the video file itself as the thumbnail.
        Glide.with(context).load(new File(media.getPath())).into(holder.thumbnail);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind time, so a row that moved
                // since binding still reports where it is now.
                callbacks.onItemClick(holder.getAdapterPosition(), mediaList);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    /**
     * Looks up the row's views once, so binding does not call findViewById again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView duration;
        final ImageView thumbnail;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.video_name);
            duration = itemView.findViewById(R.id.video_duration);
            thumbnail = itemView.findViewById(R.id.video_thumbnail);
        }
    }
}
