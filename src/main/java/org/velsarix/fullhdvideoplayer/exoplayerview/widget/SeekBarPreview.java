/*
 * Shows a thumbnail card above the player's seek bar. setUri or setUrl loads the media into a
 * MediaMetadataRetriever and caches its duration; updatePreview then grabs the frame at the seek
 * percentage and slides the card to follow the thumb. The retriever lives from inflation until the
 * view is detached from its window.
 */
package org.velsarix.fullhdvideoplayer.exoplayerview.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import java.io.IOException;
import java.util.HashMap;

import org.velsarix.fullhdvideoplayer.exoplayerview.ui.ExoVideoPlaybackControlView;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

public class SeekBarPreview extends LinearLayout {

    public CardView previewCard;
    public ImageView previewImage;
    private View rootView;
    private int duration;
    private MediaMetadataRetriever retriever;

    public SeekBarPreview(Context context) {
        super(context);
        initialize();
    }

    public SeekBarPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public SeekBarPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @SuppressLint("WrongConstant")
    private void initialize() {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.seekbarpreview_layout, this, true);
        previewImage = rootView.findViewById(R.id.imageView);
        previewCard = rootView.findViewById(R.id.card);
        retriever = new MediaMetadataRetriever();
        previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Needs setUri or setUrl first. For a 120000 ms video at progress 50: 120000 × 50 × 10 =
     * 60000000 µs, the 60 s midpoint. The card's x is the thumb centre, read from the static
     * ExoVideoPlaybackControlView.seekBar, minus progress percent of the image width; with a 200
     * px image at 50 the card moves 100 px left of the thumb.
     */
    public void updatePreview(int progress) {
        /*progress is out of 100 and the frame time is in microseconds, so duration (ms) x progress x 10*/
        previewImage.setImageBitmap(retriever.getFrameAtTime(duration * progress * 10L));
        previewCard.setX(ExoVideoPlaybackControlView.seekBar.getThumb().getBounds().centerX() - ((progress * previewImage.getWidth() / 100)));
    }

    public void setUri(Uri uri) {
        retriever.setDataSource(getContext(), uri);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // When the duration key is absent the duration is 0, and every preview then asks for the
        // frame at time 0. A non-numeric value makes Integer.valueOf throw.
        duration = time != null ? Integer.valueOf(time) : 0;
    }

    public void setUrl(String url) {
        retriever.setDataSource(url, new HashMap<String, String>());
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        duration = time != null ? Integer.valueOf(time) : 0;
    }

    /**
     * The preview leaves with its screen, so its retriever is released then.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            retriever.release();
        } catch (IOException e) {
            Log.d("exo", e.toString());
        }
    }
}
