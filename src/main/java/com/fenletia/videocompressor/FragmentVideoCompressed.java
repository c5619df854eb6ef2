/*
 * Lists earlier compressions, each with its original and compressed bitrate, resolution and size,
 * from a JSON array kept in the COMPRESSED_VIDEO_PREF SharedPreferences under
 * COMPRESSED_VIDEO_INFO. The list is loaded in onCreateOptionsMenu, which runs only because
 * onActivityCreated enables the options menu. Loading parses the JSON with Gson, drops entries
 * whose compressed file is gone, saves the pruned list back and shows it in reverse order. Each
 * row's two play buttons get a content uri from the media scanner and hand it to a viewer. When
 * checkifpro returns false, an adaptive banner goes into adsContainor and is destroyed with the
 * view.
 */
package com.fenletia.videocompressor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenletia.dataprovider.CompressedVideoDataProvider;
import com.fenletia.util.EqualSpacingItemDecoration;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import video.compressor.size.reducer.R;

public class FragmentVideoCompressed extends Fragment{

    TextView noCompressedVideoTV;

    /**
     * Opened in initPreferenceConstants; showCompressedVideoData writes the pruned list back
     * through it.
     */
    SharedPreferences compressedVideoPref ;
    /**
     * Read directly by the adapter; after showCompressedVideoData it holds the entries in the
     * reverse of their stored order.
     */
    List<CompressedVideoDataProvider> compressedVideoDataProviderList;

    RecyclerView compressedVideoRecyclerView;
    CompressedVideoRecyclerAdapter compressedVideoRecyclerAdapter;

    LinearLayout topContainer;

    FrameLayout adsContainor;

    AdView adView;

    /**
     * Converts the screen width from pixels to dp for the anchored adaptive banner: 1080 px at
     * density 2.625 gives 411.4, truncated to 411 dp. The SDK then picks the banner height for
     * that width in the current orientation.
     */
    private AdSize getAdSize() {

        // Determine the screen width (less decorations) to use for the ad width.

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                getActivity(), adWidth);
    }

    /**
     * A missing key gives an empty list, so a first run shows the empty state. Otherwise the
     * stored JSON is parsed back through the TypeToken, which keeps the
     * CompressedVideoDataProvider element type that a plain ArrayList class would lose.
     */
    private void initPreferenceConstants(){
        compressedVideoPref = getActivity().getSharedPreferences("COMPRESSED_VIDEO_PREF", Context.MODE_PRIVATE);
        String compressedVideoInfo = compressedVideoPref.getString("COMPRESSED_VIDEO_INFO", null);

        System.out.println("compressedVideoInfo : "+compressedVideoInfo);
        if(compressedVideoInfo != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<CompressedVideoDataProvider>>(){}.getType();
            compressedVideoDataProviderList = gson.fromJson(compressedVideoInfo, type);
        }else{
            compressedVideoDataProviderList = new ArrayList<CompressedVideoDataProvider>();
        }
    }

    /**
     * Sets up a vertical list with dividers and equal spacing of 20; the adapter is attached
     * later, in showCompressedVideoData.
     */
    private void initViews(View v){
        compressedVideoRecyclerView = v.findViewById(R.id.compressedVideoRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        compressedVideoRecyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration itemDecor = new DividerItemDecoration(getActivity().getApplicationContext(), DividerItemDecoration.VERTICAL);

        compressedVideoRecyclerView.addItemDecoration(itemDecor);

        compressedVideoRecyclerView.addItemDecoration(new EqualSpacingItemDecoration(20, EqualSpacingItemDecoration.HORIZONTAL));

        noCompressedVideoTV = v.findViewById(R.id.noCompressedVideoTV);
        topContainer = v.findViewById(R.id.topContainer);
        adsContainor = v.findViewById(R.id.adsContainor);
    }

    /**
     * The size must be set on the AdView before loadAd, and showAdaptiveAds sets the unit id
     * before that; the load runs in the background and the AdView fills in when it finishes.
     */
    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Each call creates a new AdView, adds it to adsContainor and loads it; onDestroyView destroys
     * the one held in adView.
     */
    private void showAdaptiveAds(){
        // Create an AdView and set the ad unit ID on it.
        adView = new AdView(getActivity());
        adView.setAdUnitId(getString(R.string.ads_banner_id));

        adsContainor.addView(adView);
        loadBanner();
    }

    /**
     * Switches between two visibility states: the list and top container when entries survive
     * pruning, the no-video text otherwise. INVISIBLE keeps the hidden views' layout space.
     */
    private void showCompressedVideoData(){
        if(compressedVideoDataProviderList != null && compressedVideoDataProviderList.size() > 0){
            noCompressedVideoTV.setVisibility(View.INVISIBLE);
            topContainer.setVisibility(View.VISIBLE);
            compressedVideoRecyclerView.setVisibility(View.VISIBLE);

            // drop entries whose compressed file no longer exists
            for(int i=compressedVideoDataProviderList.size()-1;i>=0; i--) {
                // The loop walks backwards, so removing index i does not shift the entries still
                // to be checked.
                CompressedVideoDataProvider cData = compressedVideoDataProviderList.get(i);
                String compressedFilePath = cData.getCompressedFilePath();
                File file = new File(compressedFilePath);
                if (!file.exists()) {
                    compressedVideoDataProviderList.remove(i);
                }
            }

            // The pruned list is saved before the reverse, so the stored order stays as written
            // and the reverse does not flip it back and forth on each load; commit writes
            // synchronously.
            SharedPreferences.Editor editor = compressedVideoPref.edit();
            editor.putString("COMPRESSED_VIDEO_INFO", new Gson().toJson(compressedVideoDataProviderList));
            editor.commit();

            // Checked again because pruning can empty a list that was non-empty above; two entries
            // whose files were both deleted end in the empty state.
            if(compressedVideoDataProviderList != null && compressedVideoDataProviderList.size() > 0) {

                // Puts the last stored entry first.
                Collections.reverse(compressedVideoDataProviderList);

                compressedVideoRecyclerAdapter = new CompressedVideoRecyclerAdapter();
                compressedVideoRecyclerView.setAdapter(compressedVideoRecyclerAdapter);
            }else{
                noCompressedVideoTV.setVisibility(View.VISIBLE);
                compressedVideoRecyclerView.setVisibility(View.INVISIBLE);
                topContainer.setVisibility(View.INVISIBLE);
            }
        }else{
            noCompressedVideoTV.setVisibility(View.VISIBLE);
            compressedVideoRecyclerView.setVisibility(View.INVISIBLE);
            topContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_compressed, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * adView is null when the banner was never shown; otherwise it is destroyed here before the
     * view goes away.
     */
    @Override
    public void onDestroyView() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this the options menu callback never runs, and that callback is where the
        // history is loaded.
        setHasOptionsMenu(true);

        boolean is_pro = new Checkpro().checkifpro(getActivity());

        // Pro users get no banner, and adsContainor stays empty.
        if(!is_pro){
            showAdaptiveAds();
        }
    }

    /**
     * Reads compressedVideoDataProviderList directly, so the count and rows follow whatever that
     * list holds when the RecyclerView asks.
     */
    private class CompressedVideoRecyclerAdapter extends RecyclerView.Adapter<CompressedVideoRecyclerAdapter.ViewHolder>{

        @Override
        public int getItemCount() {
            return compressedVideoDataProviderList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {

            CompressedVideoDataProvider compressedVideoDataProvider = compressedVideoDataProviderList.get(i);

            final String originalVideoPath = compressedVideoDataProvider.getOriginalFilePath();
            final String compressedVideoPath = compressedVideoDataProvider.getCompressedFilePath();

            // Glide draws a frame from the original video path and shows the placeholder while
            // loading and when the original cannot be read.
            Glide.with(getActivity())
                    .load(originalVideoPath)
                    .error(R.drawable.placeholder)//Set error image
                    .placeholder(R.drawable.placeholder)//Set placeholder
                    .into(viewHolder.videoThumbnailIV);

            String originalFileBitrate = compressedVideoDataProvider.getOriginalVideoBitrate();
            String originalFileResolution = compressedVideoDataProvider.getOriginalResolution();
            String originalFileSize = compressedVideoDataProvider.getOriginalFileSize();

            viewHolder.originalResolutionTV.setText(originalFileResolution);
            viewHolder.originalSizeTV.setText(originalFileSize);
            viewHolder.originalBitrateTV.setText(originalFileBitrate);

            String compressedFileBitrate = compressedVideoDataProvider.getCompressedVideoBitrate();
            String compressedFileResolution = compressedVideoDataProvider.getCompressedResolution();
            String compressedFileSize = compressedVideoDataProvider.getCompressedFileSize();

            viewHolder.compressedBitrateTV.setText(compressedFileBitrate);
            viewHolder.compressedResolutionTV.setText(compressedFileResolution);
            viewHolder.compressedSizeTV.setText(compressedFileSize);

            // The file is checked first, so a deleted video gives a centred toast instead of a
            // scan and a viewer launch.
            viewHolder.originalPlayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    File targetFile = new File(originalVideoPath);
                    if (!targetFile.exists()){

                        String noVideoFound = getResources().getString(R.string.no_video);
                        Toast toast = Toast.makeText(getActivity(), noVideoFound, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        return;
                    }

                    // scanning gives the content uri of the file
                    MediaScannerConnection.scanFile(getActivity().getApplicationContext(),
                            new String[]{originalVideoPath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    // FLAG_GRANT_READ_URI_PERMISSION lets the chosen viewer read
                                    // the content uri that the scan returned.
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    i.setDataAndType(uri, "video/*");
                                    // The scan reports back asynchronously. uri is null when the
                                    // scan gave none, and isAdded() stops startActivity on a
                                    // fragment that has since been detached.
                                    if (uri != null && isAdded()) {
                                        startActivity(i);
                                    }
                                }
                            });

                }
            });

            // Same flow as the original button, but for the compressed file path.
            viewHolder.compressedPlayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File targetFile = new File(compressedVideoPath);
                    if (!targetFile.exists()){

                        String noVideoFound = getResources().getString(R.string.no_video);
                        Toast toast = Toast.makeText(getActivity(), noVideoFound, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        return;
                    }

                    // scanning gives the content uri of the file
                    MediaScannerConnection.scanFile(getActivity().getApplicationContext(),
                            new String[]{compressedVideoPath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    i.setDataAndType(uri, "video/*");
                                    if (uri != null && isAdded()) {
                                        startActivity(i);
                                    }
                                }
                            });

                }
            });

        }

        @Override
        public CompressedVideoRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            View v = getLayoutInflater()
                    .inflate(R.layout.compressed_video_row, parent, false);
            return new ViewHolder(v);
        }

        /**
         * One row from compressed_video_row: a thumbnail, three original and three compressed text
         * fields, and two play buttons that are TextViews.
         */
        private class ViewHolder extends RecyclerView.ViewHolder  {
            ImageView videoThumbnailIV;
            TextView originalBitrateTV, originalResolutionTV, originalSizeTV, originalPlayBtn, compressedBitrateTV, compressedResolutionTV, compressedSizeTV, compressedPlayBtn;

            public ViewHolder(View v) {
                super(v);
                videoThumbnailIV = v.findViewById(R.id.videoThumbnailIV);
                originalBitrateTV = v.findViewById(R.id.originalBitrateTV);
                originalResolutionTV = v.findViewById(R.id.originalResolutionTV);
                originalSizeTV = v.findViewById(R.id.originalSizeTV);
                originalPlayBtn = v.findViewById(R.id.originalPlayBtn);
                compressedBitrateTV = v.findViewById(R.id.compressedBitrateTV);
                compressedResolutionTV = v.findViewById(R.id.compressedResolutionTV);
                compressedSizeTV = v.findViewById(R.id.compressedSizeTV);
                compressedPlayBtn = v.findViewById(R.id.compressedPlayBtn);
            }

        }
    }

    /**
     * Runs the load each time the menu is created, so the list is re-read from preferences, pruned
     * and rebound then. initPreferenceConstants must come first because showCompressedVideoData
     * uses compressedVideoPref and the parsed list.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        initPreferenceConstants();
        // Set the visibility of the compressed video data from the list data.
        showCompressedVideoData();

    }
}
