/*
 * Lists every folder on external storage that holds videos as a card and opens a folder's videos
 * when its card is tapped. On each resume, loadAlbums scans storage again and rebuilds the albums
 * map and the albumPaths list. The inner AlbumsAdapter reads both, so they must be replaced
 * together and followed by notifyDataSetChanged. Colours come from the SharedMediaActivity
 * getters, and the card layout comes from the card style preference. The options menu opens
 * settings or a dialog that sends a typed link to the player.
 */
package org.velsarix.fullhdvideoplayer.vid_activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.velsarix.fullhdvideoplayer.CardViewStyle;
import org.velsarix.fullhdvideoplayer.data.Media;
import org.velsarix.fullhdvideoplayer.exoplayer;
import org.velsarix.fullhdvideoplayer.exoplayerview.utils.Utils;
import org.velsarix.fullhdvideoplayer.vid_activities.base.SharedMediaActivity;

import videoplayer.mediaplayer.fullhdvideoplayer.R;

/**
 * Main screen: one card for each folder on storage that holds videos.
 */
public class Vintage_MainActivity extends SharedMediaActivity {

    /**
     * Key under which a tapped card passes its folder path to Vid_SingleMediaActivity.
     */
    public static final String EXTRA_FOLDER_PATH = "folder_path";

    private RecyclerView albumsList;
    /** Each folder that holds videos, in path order, to the videos in it and below it. */
    private final LinkedHashMap<String, ArrayList<Media>> albums = new LinkedHashMap<>();
    /**
     * The keys of albums as a list, so the adapter can turn a row position into a folder path;
     * loadAlbums refills it right after the map.
     */
    private final ArrayList<String> albumPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The adapter is attached empty here and gets its data in loadAlbums, which onResume calls
        // after every onCreate.
        albumsList = findViewById(R.id.albums_list);
        albumsList.setLayoutManager(new LinearLayoutManager(this));
        albumsList.setAdapter(new AlbumsAdapter());
    }

    @Override
    protected void onResume() {
        // The scan runs on every resume, so videos added or removed while another screen was open
        // show up on return; super.onResume still runs, as Android requires.
        loadAlbums();
        super.onResume();
    }

    private void loadAlbums() {
        // The albums are rebuilt from scratch, so folders that no longer hold videos drop out.
        albums.clear();
        ArrayList<Media> videos = Utils.getMediaInFolder(this, Environment.getExternalStorageDirectory().getAbsolutePath());
        // First pass: one empty list per parent folder; several videos in the same folder put the
        // same key, which leaves a single entry.
        for (Media media : videos)
            albums.put(new File(media.getPath()).getParent(), new ArrayList<Media>());
        // Second pass: a video joins every folder whose path, followed by a slash, starts its own
        // path, so parents also count their subfolders' videos. Example: /s/Movies/a.mp4 and
        // /s/Movies/x/b.mp4 give /s/Movies 2 videos and /s/Movies/x 1. The slash keeps
        // /s/Movies2/c.mp4 out of /s/Movies, and each list always holds at least the video that
        // created its key.
        for (Media media : videos)
            for (Map.Entry<String, ArrayList<Media>> album : albums.entrySet())
                if (media.getPath().startsWith(album.getKey() + "/"))
                    album.getValue().add(media);
        albumPaths.clear();
        albumPaths.addAll(albums.keySet());
        albumsList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void updateUiElements() {
        super.updateUiElements();
        // Paints the list with the theme background after the base class has coloured the bars and
        // the action bar.
        albumsList.setBackgroundColor(getBackgroundColor());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, Vid_SettingsActivity.class));
            // Returning true marks the item as handled, so the base class does not see it.
            return true;
        }
        if (item.getItemId() == R.id.action_open_link) {
            showOpenLinkDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for a link and plays it in the player.
     */
    private void showOpenLinkDialog() {
        final EditText linkField = new EditText(this);
        // There is only an OK button; the dialog goes away by back or by tapping outside it, with
        // nothing started.
        new AlertDialog.Builder(this)
                .setTitle(R.string.open_link)
                .setView(linkField)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Vintage_MainActivity.this, exoplayer.class);
                        // The player is told by the "link" flag to play the "url" extra, which is
                        // the field's text exactly as typed.
                        intent.putExtra("link", true);
                        intent.putExtra("url", linkField.getText().toString());
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Binds one card per entry of albumPaths; it reads the outer activity's fields and colours
     * directly.
     */
    class AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The card layout is read from preferences each time a holder is created, so a changed
            // style applies to newly created cards.
            int layout = CardViewStyle.fromValue(preferences.getInt(KEY_CARD_VIEW_STYLE, CardViewStyle.MATERIAL.getValue())).getLayoutId();
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final String path = albumPaths.get(position);
            View card = holder.itemView;
            TextView name = card.findViewById(R.id.album_name);
            TextView count = card.findViewById(R.id.album_media_count);
            // The card shows only the folder's last path segment, while the full path is kept for
            // the click.
            name.setText(new File(path).getName());
            name.setTextColor(getTextColor());
            count.setText(albums.get(path).size() + " videos");
            count.setTextColor(getAccentColor());
            card.setBackgroundColor(getBackgroundColor());
            // The preview is the first video in the folder's list, which always exists because of
            // how loadAlbums fills it.
            Glide.with(Vintage_MainActivity.this).load(new File(albums.get(path).get(0).getPath()))
                    .into((ImageView) card.findViewById(R.id.album_preview));
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Vintage_MainActivity.this, Vid_SingleMediaActivity.class);
                    // The captured final path, not the position, goes with the click, so the card
                    // opens the folder it was bound to.
                    intent.putExtra(EXTRA_FOLDER_PATH, path);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return albumPaths.size();
        }
    }
}
