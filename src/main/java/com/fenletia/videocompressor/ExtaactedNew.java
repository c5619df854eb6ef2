/*
 * Shows a two-column grid of at most twenty videos found by a MediaReadTask scan, and leads from
 * it to the compressor screens. The checked list comes from the host activity's intent. The scan
 * result arrives in onScanCallback, which trims the list and attaches the adapter; the adapter and
 * its click handlers read the shared albumFilesList field rather than a copy. Tapping a tile hands
 * its AlbumFile to the application object and opens SingleVideoCompressorActivity. The view-all
 * link and the header open GalleryActivity in single or multiple mode; when checkifpro returns
 * false, the header first requires a rewarded ad. An OK result from any of these launches asks
 * MainActivity to switch fragments.
 */
package com.fenletia.videocompressor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.fenletia.util.AppContext;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumFolder;
import com.yanzhenjie.album.app.album.data.MediaReadTask;
import com.yanzhenjie.album.app.album.data.MediaReader;
import com.yanzhenjie.album.util.AlbumUtils;

import java.io.File;
import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

import video.compressor.size.reducer.R;

public class ExtaactedNew extends Fragment implements View.OnClickListener, MediaReadTask.Callback {

    /**
     * Only the non-pro branches of onActivityCreated and onMultipleModeSelected assign or read it,
     * and each loadRewardedAds call replaces it with a new instance.
     */
    private RewardedAd rewardedAd;

    /**
     * Request code for SingleVideoCompressorActivity; onActivityResult compares it with the other
     * code to tell the two kinds of launch apart.
     */
    private static int EXTRACTED_SINGLE_FLAG = 333;

    /**
     * Request code for every GalleryActivity launch, whether in single or multiple mode.
     */
    private static int EXTRACTED_MULTIPLE_FLAG = 3333;

    private RecyclerView singleModeRecyclerView;

    LinearLayout extracted_layout;

    /**
     * Filled by onScanCallback and read directly by the adapter for its count, its binding and its
     * clicks, so it must be set before the adapter is attached.
     */
    private ArrayList<AlbumFile> albumFilesList;

    private SingleModeVideoAdapter singleModeVideoAdapter;

    /**
     * Set by onUserEarnedReward and read in onRewardedAdClosed. It is reset to false at the start
     * of each attempt so a reward from an earlier ad cannot open the gallery.
     */
    boolean isUserEarnedReward = false;

    TextView viewAll ;

    private ExpandableLayout headerLayout;
    private TextView bestTagTitle;
    private TextView bestTagSub1;


    /**
     * Caches the views and registers this fragment as the click listener for the header and the
     * view-all link. It runs from onViewCreated, before onActivityCreated and onScanCallback,
     * which use bestTagTitle, bestTagSub1 and singleModeRecyclerView.
     */
    private void initViews(View view){

        extracted_layout = view.findViewById(R.id.extracted_layout);

        headerLayout = view.findViewById(R.id.headerLayout);
        headerLayout.setOnClickListener(this);


        singleModeRecyclerView = view.findViewById(R.id.singleModeRecyclerView);

        viewAll = view.findViewById(R.id.viewAll);
        viewAll.setOnClickListener(this);
        bestTagSub1 = view.findViewById(R.id.bestTagSub1);
        bestTagTitle = view.findViewById(R.id.bestTagTitle);

    }

    /**
     * Starts loading a fresh rewarded ad. The load callbacks do nothing, so readiness is checked
     * later through isLoaded() in onMultipleModeSelected, and a failed load just leaves isLoaded()
     * false.
     */
    private void loadRewardedAds(){
        String rewardedAdId = getResources().getString(R.string.ads_rewarded_id);
        rewardedAd = new RewardedAd(getActivity(),
                rewardedAdId);
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {

            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragemet_extracted, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Pro users skip the ad load and get a larger title with the subtitle hidden; the video
        // scan starts either way.
        boolean is_pro = new Checkpro().checkifpro(getActivity());

        if (!is_pro){
            loadRewardedAds();
        }else{
            bestTagTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            bestTagSub1.setVisibility(View.GONE);
        }
        parseSingleModeVideo();
    }

    /**
     * Holds the views of one grid tile inflated from single_mode_video_row.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView videoThumbnail;
        TextView videoTitleTV;
        TextView durationTV;
        FrameLayout singleSelectionRowContainer;

        public ViewHolder(View v) {
            super(v);
            videoThumbnail = v.findViewById(R.id.videoThumbnail);
            videoTitleTV = v.findViewById(R.id.videoTitleTV);
            durationTV = v.findViewById(R.id.durationTV);
            singleSelectionRowContainer = v.findViewById(R.id.singleSelectionRowContainer);
        }
    }

    private class SingleModeVideoAdapter extends RecyclerView.Adapter<ViewHolder> {


        public SingleModeVideoAdapter() {

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.single_mode_video_row, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The title is the file name taken from the path, and the duration is formatted by
            // AlbumUtils; Glide loads the thumbnail straight from the video path.
            String path = albumFilesList.get(position).getPath();
            File videoFile = new File(path);
            String videoTitle = videoFile.getName();
            String duration = AlbumUtils.convertDuration(albumFilesList.get(position).getDuration());
            Glide.with(getActivity())
                    .load(path)
                    .into(holder.videoThumbnail);
            holder.videoTitleTV.setText(videoTitle);
            holder.durationTV.setText(duration);

            // position is captured at bind time, so the click acts on the item that held that
            // index when the tile was bound.
            holder.singleSelectionRowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The selected AlbumFile goes to the application object rather than into the
                    // intent, and SingleVideoCompressorActivity is started without extras.
                    AppContext myApplication = (AppContext) getActivity().getApplication();

                    if (myApplication != null) {
                        myApplication.setSingleSelectedAlbumData(albumFilesList.get(position));
                    }


                    Intent i = new Intent(getActivity(), SingleVideoCompressorActivity.class);

                    startActivityForResult(i, EXTRACTED_SINGLE_FLAG);

                }
            });

        }


        @Override
        public int getItemCount() {
            return albumFilesList.size();
        }
    }


    /**
     * Both request codes react the same way: on RESULT_OK the host is cast to MainActivity and
     * switchFragment is called. A cancelled result does nothing, and the getActivity() check skips
     * the switch while the fragment is detached.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        System.out.println("onActivityResult ");

        if (requestCode == EXTRACTED_SINGLE_FLAG && resultCode == Activity.RESULT_OK){

            if (getActivity()!=null){
                ((MainActivity)getActivity()).switchFragment();
            }


        }else if (requestCode == EXTRACTED_MULTIPLE_FLAG && resultCode == Activity.RESULT_OK){

            if (getActivity()!=null){
                ((MainActivity)getActivity()).switchFragment();
            }

        }


    }


    /**
     * Reads the list the host activity was started with under KEY_INPUT_CHECKED_LIST and starts an
     * asynchronous video scan, whose result comes back through onScanCallback on this fragment.
     */
    private void parseSingleModeVideo(){


        Intent intent = getActivity().getIntent();

        ArrayList<AlbumFile> checkedAlbumList = intent.getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST");


        MediaReader reader = new MediaReader(getActivity(), null, null, null, true);
        MediaReadTask task = new MediaReadTask(Album.FUNCTION_CHOICE_VIDEO, checkedAlbumList, reader, this);
        task.execute();
    }

    @Override
    public void onScanCallback(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedFileList) {

        // Only the first folder the scan returned is shown.
        AlbumFolder albumFolder = albumFolders.get(0);

        albumFilesList = albumFolder.getAlbumFiles();


        // keep at most the first 20 videos
        if (albumFilesList != null && albumFilesList.size() > 0){

            int size = albumFilesList.size();


            if (size > 20){

                // Removing from the end leaves lower indices in place: with 25 videos the loop
                // removes indices 24 down to 20 and keeps 0 to 19.
                for (int i = size-1; i >= 20 ; i--){
                    albumFilesList.remove(i);
                }
            }


        }


        // The adapter holds no data of its own; it shows albumFilesList as trimmed above.
        singleModeVideoAdapter = new SingleModeVideoAdapter();

        singleModeRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        int spanCount = 2;

        int spacing = 20;

        boolean includeEdge = true;

        // spanCount matches the GridLayoutManager's two columns, so the column the decoration
        // computes from the position is the real one.
        singleModeRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));

        singleModeRecyclerView.setAdapter(singleModeVideoAdapter);
    }



    /**
     * Gives grid tiles offsets so gaps come out even. With includeEdge, the outer edges get the
     * full spacing and each inner gap is split between its two neighbours; without it, only the
     * inner gaps get spacing.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 2 and spacing 20, column 0 gets left 20 and right 10, and column
                // 1 gets left 10 and right 20. Both outer edges are then 20 and the middle gap is
                // 10 plus 10. Integer division truncates when spacing is not a multiple of
                // spanCount.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top offset, since every row already has a bottom
                // offset of spacing below it.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With spanCount 2 and spacing 20, column 0 gets left 0 and right 10, and column 1
                // gets left 10 and right 0. Rows after the first get a top offset instead of a
                // bottom one.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The header runs the ad-gated multiple mode, while view all opens the gallery at once in
        // single mode with COMING_MODE 1.
        switch (v.getId()) {

            case R.id.headerLayout:
                onMultipleModeSelected();
                break;

            case R.id.viewAll:

                Intent i = new Intent(getActivity(), GalleryActivity.class);

                i.putExtra("IS_MULTIPLE_MODE", false);
                i.putExtra("COMING_MODE", 1);

                startActivityForResult(i, EXTRACTED_MULTIPLE_FLAG);
                break;

        }
    }

    /**
     * Opens GalleryActivity in multiple mode: at once for pro users, otherwise only after a
     * rewarded ad has been watched up to its reward.
     */
    public void onMultipleModeSelected() {


        boolean is_pro = new Checkpro().checkifpro(getActivity());

        isUserEarnedReward = false;

        if(!is_pro) {

            // The gallery opens from onRewardedAdClosed rather than from onUserEarnedReward, so it
            // starts after the ad has gone away; closing early without a reward shows a snackbar
            // instead.
            if (rewardedAd.isLoaded()) {
                RewardedAdCallback adCallback = new RewardedAdCallback() {
                    @Override
                    public void onRewardedAdOpened() {

                    }

                    @Override
                    public void onRewardedAdClosed() {

                        if (isUserEarnedReward) {

                            Intent i = new Intent(getActivity(), GalleryActivity.class);

                            i.putExtra("IS_MULTIPLE_MODE", true);
                            i.putExtra("COMING_MODE", 1);

                            startActivityForResult(i, EXTRACTED_MULTIPLE_FLAG);

                        } else {
                            System.out.println("Snack Bar Shown...");

                            String adForceClose = getResources().getString(R.string.rewarded_ads_force_close);
                            Snackbar snackbar = Snackbar
                                    .make(extracted_layout, adForceClose, Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                        // Runs for both outcomes of the close, so the next header tap has a fresh
                        // ad to check.
                        loadRewardedAds();

                    }

                    @Override
                    public void onUserEarnedReward(RewardItem reward) {
                        isUserEarnedReward = true;

                        loadRewardedAds();
                    }

                    @Override
                    public void onRewardedAdFailedToShow(int errorCode) {
                        // This ad cannot be shown again; the next tap needs a new one.
                        loadRewardedAds();
                    }
                };
                rewardedAd.show(getActivity(), adCallback);

            } else {
                // No ad is ready, so a new load starts and the snackbar offers an action that
                // calls this method again. That call shows the ad if the load has finished by
                // then, and otherwise repeats this branch.
                isUserEarnedReward = false;

                loadRewardedAds();

                String adsNoFill = getResources().getString(R.string.rewarded_ads_no_fill);
                Snackbar snackbar = Snackbar
                        .make(extracted_layout, adsNoFill, Snackbar.LENGTH_LONG)
                        .setAction(R.string.rewarded_ads_no_fiil_action, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                onMultipleModeSelected();
                            }
                        });

                snackbar.show();
            }
        }else{

            Intent i = new Intent(getActivity(), GalleryActivity.class);

            i.putExtra("IS_MULTIPLE_MODE", true);
            i.putExtra("COMING_MODE", 1);

            startActivityForResult(i, EXTRACTED_MULTIPLE_FLAG);
        }
    }
}
