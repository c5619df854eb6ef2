/*
 * Scans the device's videos and shows them in a two-column grid once the scan calls back. In
 * single mode a tap stores the video in AppContext and then either returns at once or opens the
 * single-video compressor. In multiple mode a tap toggles a mark, and Done passes the marked list
 * through AppContext to the batch compressor. A RESULT_OK from either compressor finishes this
 * screen with RESULT_OK, so success passes back up to whatever opened it.
 */
package com.fenletia.videocompressor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenletia.util.AppContext;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumFolder;
import com.yanzhenjie.album.app.album.data.MediaReadTask;
import com.yanzhenjie.album.app.album.data.MediaReader;
import com.yanzhenjie.album.util.AlbumUtils;

import java.io.File;
import java.util.ArrayList;

import video.compressor.size.reducer.R;

/**
 * Lists the device's videos. IS_MULTIPLE_MODE picks one video or marks several; COMING_MODE is 1
 * when opened from the home screen (it then opens the compressor itself) and 2 when opened from
 * SingleVideoCompressorActivity (it then only returns the pick).
 */
public class GalleryActivity extends AppCompatActivity implements MediaReadTask.Callback {
    /**
     * Both compressor launches use this one request code, and onActivityResult reacts to no other.
     */
    private static int GALLERY_COMPRESS_FLAG = 555;

    boolean isMultipleMode;
    int comingMode;
    RecyclerView galleryRecyclerView;
    Button doneBtn;
    private ArrayList<AlbumFile> albumFilesList;
    /**
     * Kept in tap order; contains and remove find entries through AlbumFile's equality. The list
     * is not cleared when the batch screen is left, so marks survive a return from it.
     */
    private ArrayList<AlbumFile> markedAlbumFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        setSupportActionBar(findViewById(R.id.toolbar));
        isMultipleMode = getIntent().getBooleanExtra("IS_MULTIPLE_MODE", false);
        // A missing extra counts as 1, so every value except 2 makes this screen open the
        // compressor itself.
        comingMode = getIntent().getIntExtra("COMING_MODE", 1);

        galleryRecyclerView = findViewById(R.id.galleryRecyclerView);
        galleryRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        doneBtn = findViewById(R.id.doneBtn);
        if (isMultipleMode) {
            doneBtn.setVisibility(View.VISIBLE);
            doneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AppContext) getApplication()).setSelectedAlbumData(markedAlbumFiles);
                    // The batch screen reads the marks from AppContext rather than from the
                    // intent. Leaving that screen without RESULT_OK keeps this one open, and a
                    // second Done opens a fresh batch screen.
                    startActivityForResult(new Intent(GalleryActivity.this, MultiVideoCompressorActivity.class), GALLERY_COMPRESS_FLAG);
                }
            });
        }
        // The grid has no adapter until onScanCallback runs, so it stays empty until the scan
        // reports; the tests wait for rows for this reason.
        new MediaReadTask(Album.FUNCTION_CHOICE_VIDEO, null, new MediaReader(this, null, null, null, true), this).execute();
    }

    @Override
    public void onScanCallback(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedFiles) {
        // Only the first folder's files are listed, and AppFlow looks videos up in that same
        // folder 0; an empty folder list would make get(0) throw.
        albumFilesList = albumFolders.get(0).getAlbumFiles();
        galleryRecyclerView.setAdapter(new GalleryAdapter());
    }

    private void onVideoTapped(AlbumFile albumFile, int position) {
        if (isMultipleMode) {
            // remove returns false for a video that is not marked, and the video is then added;
            // for example taps on rows 0, 1 and 1 leave only row 0 marked.
            if (!markedAlbumFiles.remove(albumFile)) {
                markedAlbumFiles.add(albumFile);
            }
            // Rebinding only the tapped row updates its background without redrawing the grid.
            galleryRecyclerView.getAdapter().notifyItemChanged(position);
            return;
        }
        ((AppContext) getApplication()).setSingleSelectedAlbumData(albumFile);
        // Opened from the single compressor, this screen returns a plain RESULT_OK, and the caller
        // reads the pick from AppContext.
        if (comingMode == 2) {
            setResult(RESULT_OK);
            finish();
        } else {
            startActivityForResult(new Intent(this, SingleVideoCompressorActivity.class), GALLERY_COMPRESS_FLAG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of a compressor returns another code and leaves the gallery open for a new
        // pick.
        if (requestCode == GALLERY_COMPRESS_FLAG && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.single_mode_video_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // albumFilesList does not change after the scan, so the position captured here is
            // still right when the row is tapped.
            final AlbumFile albumFile = albumFilesList.get(position);
            Glide.with(GalleryActivity.this).load(albumFile.getPath()).into(holder.videoThumbnail);
            holder.videoTitleTV.setText(new File(albumFile.getPath()).getName());
            holder.durationTV.setText(AlbumUtils.convertDuration(albumFile.getDuration()));
            boolean isMarked = markedAlbumFiles.contains(albumFile);
            // Both branches set a color because holders are recycled; without the transparent case
            // a reused row would keep another video's mark.
            holder.singleSelectionRowContainer.setBackgroundColor(isMarked ? ContextCompat.getColor(GalleryActivity.this, R.color.colorAccent) : Color.TRANSPARENT);
            holder.singleSelectionRowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onVideoTapped(albumFile, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Only called once the adapter is set in onScanCallback, so albumFilesList is already
            // filled.
            return albumFilesList.size();
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            ImageView videoThumbnail;
            TextView videoTitleTV, durationTV;
            FrameLayout singleSelectionRowContainer;

            public ViewHolder(View itemView) {
                super(itemView);
                videoThumbnail = itemView.findViewById(R.id.videoThumbnail);
                videoTitleTV = itemView.findViewById(R.id.videoTitleTV);
                durationTV = itemView.findViewById(R.id.durationTV);
                singleSelectionRowContainer = itemView.findViewById(R.id.singleSelectionRowContainer);
            }
        }
    }
}
