/*
 * Shows up to 20 videos as a two-column grid of thumbnails with size and duration, and routes taps
 * to the compressor screens. Views are bound in onViewCreated before onActivityCreated uses them;
 * onActivityCreated checks pro status, loads a rewarded ad for non-pro users, and starts a media
 * scan whose result fills albumFilesList and creates the adapter. A grid tap stores the chosen
 * file on the application object and opens the single-video compressor, while the header opens the
 * multi-select gallery, which non-pro users reach only after a ten-second countdown popup and a
 * rewarded ad. Results from either screen come back through onActivityResult, which asks the host
 * activity to switch fragments.
 */
package com.fenletia.videocompressor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

import video.compressor.size.reducer.R;

public class CompressVideoFragment extends Fragment implements View.OnClickListener, MediaReadTask.Callback {

    private ExpandableLayout headerLayout;
    private RecyclerView singleModeRecyclerView;
    TextView viewAll;
    private ProgressBar progress_bar;
    private TextView bestTagSub1, bestTagTitle;
    LinearLayout extracted_layout;

    /**
     * Request codes that onActivityResult compares against; both lead to the same handling when
     * the result is RESULT_OK.
     */
    private static int EXTRACTED_SINGLE_FLAG = 333;
    private static int EXTRACTED_MULTIPLE_FLAG = 3333;
    private SingleModeVideoAdapter singleModeVideoAdapter;

    /**
     * Set only in onScanCallback and read by the adapter, which is created only after it is set.
     */
    private ArrayList<AlbumFile> albumFilesList;
    /**
     * Holds the most recently loaded ad, or null after a failed load or after an ad has been
     * shown.
     */
    private RewardedAd rewardedAd;
    /**
     * Reset at the start of each onMultipleModeSelected call and set by the reward listener; the
     * dismiss callback reads it to decide between opening the gallery and showing a snackbar.
     */
    boolean isUserEarnedReward = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragemet_extracted,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

    }

    private void initViews(View v)
    {
        extracted_layout = v.findViewById(R.id.extracted_layout);
        headerLayout = v.findViewById(R.id.headerLayout);
        headerLayout.setOnClickListener(this);
        singleModeRecyclerView = v.findViewById(R.id.singleModeRecyclerView);
        viewAll = v.findViewById(R.id.viewAll);
        viewAll.setOnClickListener(this);
        bestTagSub1 = v.findViewById(R.id.bestTagSub1);
        bestTagTitle = v.findViewById(R.id.bestTagTitle);
        progress_bar = v.findViewById(R.id.progress_bar);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after initViews, so bestTagTitle and bestTagSub1 are already bound when the pro
        // branch changes them.
        super.onActivityCreated(savedInstanceState);
        Checkpro checkpro = new Checkpro();
        boolean isPro = checkpro.checkifpro(getActivity());
        if (!isPro)
            loadRewardedAds();
        else {
            bestTagTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
            bestTagSub1.setVisibility(View.GONE);
        }

        parseSingleModeVideo();
    }

    private void loadRewardedAds() {
        String rewardedAdsId = getResources().getString(R.string.ads_rewarded_id);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading is asynchronous: rewardedAd stays at its previous value until one of these
        // callbacks runs.
        RewardedAd.load(getActivity(), rewardedAdsId,
                adRequest, new RewardedAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error.
                        System.out.println("Rewarded ads : "+loadAdError.getMessage());
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedAd = ad;
                        System.out.println("Ad was loaded.");

                    }
                });
    }

    /**
     * For non-pro users, shows a popup whose countdown ends in the rewarded ad; pro users go
     * straight to the multi-select gallery.
     */
    public void onMultipleModeSelected() {

        Checkpro checkpro = new Checkpro();
        boolean isPro = checkpro.checkifpro(getActivity());

        isUserEarnedReward = false;
        if (!isPro) {

            final Dialog rewardedPopupDialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
            rewardedPopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rewardedPopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            rewardedPopupDialog.setContentView(R.layout.rewarded_ads_popup);
            rewardedPopupDialog.setCanceledOnTouchOutside(true);

            TextView video_start_btn = rewardedPopupDialog.findViewById(R.id.video_start_btn);

            final String rewarded_video_start_btn_label = getResources().getString(R.string.rewarded_video_start_btn);

            // The total is 10400 ms with ticks every second, and integer division turns the first
            // tick into 10400/1000 = 10, so the button reads the label followed by "10s" and drops
            // by one each second.
            final CountDownTimer countDownTimer = new CountDownTimer(10400 , 1000) {
                public void onTick(long millisUntilFinished) {
                    long left = millisUntilFinished/1000;
                    String countdown = rewarded_video_start_btn_label+ " " +String.valueOf(left)+"s" ;
                    video_start_btn.setText(countdown);
                }

                // The ad is shown only when the countdown runs out; cancelling the popup stops the
                // timer first, so this never runs.
                public void onFinish() {
                    // The screen may have gone while the popup counted down.
                    if (!isAdded()) {
                        return;
                    }
                    if (rewardedPopupDialog != null)
                        rewardedPopupDialog.cancel();

                    if (rewardedAd != null) {

                        // Only this listener sets isUserEarnedReward to true; it also starts
                        // loading the next ad.
                        OnUserEarnedRewardListener onUserEarnedRewardListener = new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                // Handle the reward.
                                System.out.println("The user earned the reward.");
                                isUserEarnedReward = true;
                                loadRewardedAds();
                            }
                        };

                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback()
                        {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                System.out.println("Rewarded Ad was shown.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                System.out.println("Rewarded Ad failed to show : "+adError.getMessage());
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                // Set the ad reference to null so you don't show the ad a second time.
                                System.out.println("Rewarded Ad was dismissed.");

                                // A dismissal without an earned reward means the ad was closed
                                // early, so the gallery stays closed and a snackbar explains why.
                                if (isUserEarnedReward) {
                                    Intent galleryActivityIntent = new Intent(getActivity(), GalleryActivity.class);
                                    galleryActivityIntent.putExtra("IS_MULTIPLE_MODE", true);
                                    galleryActivityIntent.putExtra("COMING_MODE",1);
                                    startActivityForResult(galleryActivityIntent, EXTRACTED_MULTIPLE_FLAG);
                                } else {
                                    System.out.println("Snack Bar Shown...");
                                    String rewarded_ads_force_close = getResources().getString(R.string.rewarded_ads_force_close);
                                    Snackbar snackbar = Snackbar.make(extracted_layout,rewarded_ads_force_close,Snackbar.LENGTH_LONG);
                                    snackbar.show();
                                }

                                // The reload runs asynchronously and assigns rewardedAd in its own
                                // callback, so clearing the field here stops the ad just shown
                                // from being shown again.
                                loadRewardedAds();
                                rewardedAd = null;
                            }
                        });
                        rewardedAd.show(getActivity(), onUserEarnedRewardListener);

                    } else {
                        // No ad was loaded in time; a new load starts, and the snackbar's action
                        // calls onMultipleModeSelected again for another countdown.
                        isUserEarnedReward = false;
                        loadRewardedAds();

                        String rewarded_ads_no_fill = getResources().getString(R.string.rewarded_ads_no_fill);

                        Snackbar snackbar = Snackbar.make(extracted_layout, rewarded_ads_no_fill, Snackbar.LENGTH_LONG);
                        snackbar.setAction(R.string.rewarded_ads_no_fiil_action, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onMultipleModeSelected();
                            }
                        });
                        snackbar.show();
                    }
                }
            };

            // Cancelling the dialog also fires the cancel listener below, so the timer is stopped
            // on either path.
            TextView nothanks = rewardedPopupDialog.findViewById(R.id.nothanks);
            nothanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rewardedPopupDialog != null)
                        rewardedPopupDialog.cancel();

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }
            });

            // Touching outside the popup or pressing back cancels it as "no thanks" does.
            rewardedPopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    countDownTimer.cancel();
                }
            });

            // The timer starts before the dialog is shown, and its first tick sets the button
            // text.
            countDownTimer.start();

            rewardedPopupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Width matches the screen while height follows the popup's content.
            rewardedPopupDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rewardedPopupDialog.show();


        } else {
            Intent galleryActivityIntent = new Intent(getActivity(), GalleryActivity.class);
            galleryActivityIntent.putExtra("IS_MULTIPLE_MODE", true);
            galleryActivityIntent.putExtra("COMING_MODE",1);
            startActivityForResult(galleryActivityIntent, EXTRACTED_MULTIPLE_FLAG);
        }

    }

    /**
     * Passes the file list from the host activity's intent extra to a MediaReadTask; because this
     * fragment is the task's callback, the result comes back through onScanCallback.
     */
    private void parseSingleModeVideo()
    {

        Intent intent = getActivity().getIntent();
        ArrayList<AlbumFile> albumFileList = intent.getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST");
        MediaReader mediaReader = new MediaReader(getActivity(), null, null, null, true);
        new MediaReadTask(Album.FUNCTION_CHOICE_VIDEO, albumFileList, mediaReader, this).execute();
    }

    @Override
    public void onScanCallback(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedFiles) {
        // Uses only the first folder returned by the scan, so the scan must return at least one
        // folder.
        albumFilesList = albumFolders.get(0).getAlbumFiles();
        singleModeRecyclerView.setVisibility(View.GONE);

        // Keep at most the first 20 videos
        if (albumFilesList != null && albumFilesList.size() > 0) {
            int listLength = albumFilesList.size();
            if (listLength > 20) {
                // Removing from the end keeps the indexes below unchanged; with 25 files, indexes
                // 24 down to 20 are removed, leaving 20.
                for (int index = listLength - 1; index >= 20; index--) {
                    albumFilesList.remove(index);
                }

            }
        }

        // The progress bar stays visible until this point, and the grid is shown only once the
        // list is ready for the adapter.
        progress_bar.setVisibility(View.GONE);
        singleModeRecyclerView.setVisibility(View.VISIBLE);
        singleModeVideoAdapter = new SingleModeVideoAdapter();
        singleModeRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        singleModeRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 20, true));
        singleModeRecyclerView.setAdapter(singleModeVideoAdapter);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The header opens the multi-select gallery, which may go through the ad flow; "view
            // all" opens the gallery in single mode without any ad.
            case R.id.headerLayout:
            {
                onMultipleModeSelected();
            }
            break;

            case R.id.viewAll:
            {
                Intent galleryActivityIntent = new Intent(getActivity(), GalleryActivity.class);
                galleryActivityIntent.putExtra("IS_MULTIPLE_MODE", false);
                galleryActivityIntent.putExtra("COMING_MODE",1);
                // Uses the multiple-mode request code even though IS_MULTIPLE_MODE is false, so
                // its result is handled like a multi-select result.
                startActivityForResult(galleryActivityIntent, EXTRACTED_MULTIPLE_FLAG);
            }
            break;
        }
    }

    /**
     * Splits the spacing between neighbouring cells so every column keeps the same width. With 2
     * columns, spacing 20 and includeEdge set, column 0 gets left 20 and right 10, and column 1
     * gets left 10 and right 20: outer edges are 20 and the middle gap is 10 plus 10.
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
                // Left shrinks and right grows by spacing/spanCount per column, so a cell's right
                // inset plus the next cell's left inset always adds up to spacing.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row, positions 0 to spanCount-1, gets a top margin; every row
                // gets a bottom margin, so rows are spaced evenly.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the outer sides get zero: with 2 columns and spacing 20, column 0
                // gets left 0 and right 10, and column 1 gets left 10 and right 0.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Binds each entry of albumFilesList to a row with its thumbnail, formatted file size and
     * duration.
     */
    private class SingleModeVideoAdapter extends RecyclerView.Adapter<SingleModeVideoAdapter.ViewHolder> {

        @Override
        public SingleModeVideoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.single_mode_video_row, parent, false);
            return new ViewHolder(view);

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            String videoPath = albumFilesList.get(position).getPath();
            File videoFile = new File(videoPath);
            String videoFileDuration = AlbumUtils.convertDuration(albumFilesList.get(position).getDuration());
            // The size comes from the file's length on disk, not from the scan data, and it is
            // shown in the title field.
            String videoFileSize = getStringSizeLengthFile(videoFile.length());

            Glide.with(getActivity()).load(videoPath).into(holder.videoThumbnail);
            holder.videoTitleTV.setText(videoFileSize);
            holder.durationTV.setText(videoFileDuration);

            holder.singleSelectionRowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chosen file is passed through the application object rather than the
                    // intent; the compressor screen is opened with the single-mode request code.
                    AppContext appContext = (AppContext) getActivity().getApplication();
                    if (appContext != null)
                        appContext.setSingleSelectedAlbumData(albumFilesList.get(position));
                    Intent fragmentIntent = new Intent(getActivity(), SingleVideoCompressorActivity.class);
                    startActivityForResult(fragmentIntent, EXTRACTED_SINGLE_FLAG);
                }
            });
        }

        @Override
        public int getItemCount() {
            return  albumFilesList.size();
        }

        private class ViewHolder extends RecyclerView.ViewHolder
        {
            ImageView videoThumbnail;
            TextView videoTitleTV, durationTV;
            FrameLayout singleSelectionRowContainer;

            public ViewHolder(View view)
            {
                super(view);
                videoThumbnail = view.findViewById(R.id.videoThumbnail);
                videoTitleTV = view.findViewById(R.id.videoTitleTV);
                durationTV = view.findViewById(R.id.durationTV);
                singleSelectionRowContainer = view.findViewById(R.id.singleSelectionRowContainer);
            }
        }
    }

    /**
     * Formats a byte count with two decimals, using 1024 as the unit step. For 1536 bytes: 1536 is
     * below 1024*1024, so the result is 1536/1024 = 1.50 and the method returns "1.50 Kb"; values
     * below 1024 still come out in Kb, for example 512 gives "0.50 Kb".
     */
    public static String getStringSizeLengthFile(long size) {

        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;


        if(size < sizeMb)
            return df.format(size / sizeKb)+ " Kb";
        else if(size < sizeGb)
            return df.format(size / sizeMb) + " Mb";
        else if(size < sizeTerra)
            return df.format(size / sizeGb) + " Gb";

        // Reached only for sizes of 1024^4 bytes or more.
        return "";
    }
    /**
     * Reads one frame of the video and returns its width if type is exactly "width", otherwise its
     * height; any caught exception, including a null frame, makes it return 0.
     */
    public int getVideoWidthOrHeight(File videoPath,String type) {
        MediaMetadataRetriever retriever = null;
        FileInputStream inputStream = null;
        try {
            retriever = new MediaMetadataRetriever();
            inputStream = new FileInputStream(videoPath.getAbsolutePath());
            // The data source is set from the stream's file descriptor, so the stream has to stay
            // open until the frame has been read, which is why it is closed only in finally.
            retriever.setDataSource(inputStream.getFD());
            Bitmap bitmap = retriever.getFrameAtTime();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if(type.equals("width")){
                return width;
            }
            else {
                return height;
            }

        } catch(FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch(RuntimeException e) {
            e.printStackTrace();
        }
        finally {
            // Runs on both the success and the failure path, so the retriever and the stream are
            // released even after an early return.
            if(retriever != null) {
                try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
            }
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Either request code with RESULT_OK switches fragments; cancelled or other results do nothing
     * beyond the log line.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("onActivityResult ");
        if (requestCode == EXTRACTED_SINGLE_FLAG && resultCode == Activity.RESULT_OK) {
            if (getActivity() != null) {
                // The host activity must be a MainActivity, otherwise this cast throws.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.switchFragment();
            }
        } else if (requestCode == EXTRACTED_MULTIPLE_FLAG && resultCode == Activity.RESULT_OK) {
            if (getActivity() != null) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.switchFragment();
            }
        }
    }
}
