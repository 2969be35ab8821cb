/*
 * Loads the videos of the folder named in the launch intent and shows one page per video, with its
 * name and a frame loaded by Glide. The toolbar title follows the selected page. A tap on a page
 * hands the whole folder list to Utils.playlist and starts the player with the tapped index. The
 * player therefore gets its list from shared state, and only the position travels in the intent.
 */
package org.velsarix.fullhdvideoplayer.vid_activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import butterknife.ButterKnife;

import org.velsarix.fullhdvideoplayer.data.Media;
import org.velsarix.fullhdvideoplayer.exoplayer;
import org.velsarix.fullhdvideoplayer.exoplayerview.utils.Utils;
import org.velsarix.fullhdvideoplayer.vid_activities.base.SharedMediaActivity;
import org.velsarix.fullhdvideoplayer.views.HackyViewPager;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

/**
 * The videos of one folder, a page each; a tap on a page plays that video in the player, with the
 * folder as the playlist.
 */
public class Vid_SingleMediaActivity extends SharedMediaActivity {

    HackyViewPager mViewPager;
    RelativeLayout activityBackground;
    Toolbar toolbar;

    private ArrayList<Media> mediaList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // The launch intent must carry the folder path, because new File throws on a null path.
        // The list is filled before the adapter is set, so getCount sees it from the start.
        mediaList = Utils.getMediaInFolder(this, getIntent().getStringExtra(Vintage_MainActivity.EXTRA_FOLDER_PATH));
        mViewPager.setAdapter(new MediaPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        // The pager raises no selection event for the first page, so its title is set by hand.
        showTitle(0);
    }

    private void showTitle(int position) {
        // The size check covers an empty folder, where position 0 has no video and the title stays
        // as it was.
        if (position < mediaList.size())
            getSupportActionBar().setTitle(mediaList.get(position).getName());
    }

    @Override
    public void updateUiElements() {
        super.updateUiElements();
        toolbar.setBackgroundColor(getPrimaryColor());
        activityBackground.setBackgroundColor(getBackgroundColor());
    }

    private void playVideo(int position) {
        // The list object itself is handed over, so the player indexes exactly this folder's
        // sorted order.
        Utils.playlist = mediaList;
        Intent intent = new Intent(this, exoplayer.class);
        // _videoPosition carries the tapped page's index into that list.
        intent.putExtra("_videoPosition", position);
        intent.putExtra("flag", true);
        startActivity(intent);
    }

    class MediaPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys: instantiateItem returns the page view itself, and
            // destroyItem removes that same view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.single_media_page, container, false);
            Media media = mediaList.get(position);
            ((TextView) page.findViewById(R.id.media_name)).setText(media.getName());
            // Glide loads a still frame from the local video file into the page's image.
            Glide.with(Vid_SingleMediaActivity.this).load(new File(media.getPath()))
                    .into((ImageView) page.findViewById(R.id.media_frame));
            // position is captured when the page is built, so each page's click plays the video
            // that page shows.
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(position);
                }
            });
            // The page has to be added to the container here, because the pager does not add the
            // view that instantiateItem returns.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
