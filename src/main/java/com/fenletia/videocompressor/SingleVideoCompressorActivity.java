/*
 * Screen that compresses one selected video with mobile-ffmpeg and records the result. Setup reads
 * the selection held by the application object, measures the source's frame size and bitrate, and
 * offers three fixed sizes plus a custom height-and-bitrate mode; onCreate orders these steps
 * because later ones read fields that earlier ones fill. The convert button builds an ffmpeg
 * argument list and runs it in compressSingleVideoAsync. Its statistics callback drives the
 * progress bar and, after success, moves the output to its final folder, appends a history entry
 * to a JSON list in SharedPreferences and finishes the screen, showing an interstitial first when
 * checkifpro returns false.
 */
package com.fenletia.videocompressor;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenletia.dataprovider.CompressedVideoDataProvider;
import com.fenletia.popupbubble.BubbleLayout;
import com.fenletia.popupbubble.BubblePopupHelper;
import com.fenletia.util.AppContext;
import com.fenletia.util.EqualSpacingItemDecoration;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumFolder;
import com.yanzhenjie.album.app.album.data.MediaReadTask;
import com.yanzhenjie.album.app.album.data.MediaReader;
import com.yanzhenjie.album.util.AlbumUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import video.compressor.size.reducer.R;

public class SingleVideoCompressorActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, MediaReadTask.Callback, CompoundButton.OnCheckedChangeListener {

    /**
     * Two entries read by StartAudioExtractionQ: index 0 is "CBR" or "VBR", index 1 the encoder
     * value or null, in the shape that retrieveBitrateValuesFromSpinner returns.
     */
    String[] bitrateData;
    /**
     * One tenth of the source bitrate in bits per second; the bitrate seek bar snaps back to it
     * when dragged lower.
     */
    int minBitrate;
    boolean isAudioFound = false;
    /**
     * Position chosen in the mp3_aac spinner; 0 makes StartAudioExtractionQ build the MP3 encode
     * command, any other value a stream copy.
     */
    int conversion_type = 0;
    /**
     * Used as one single-choice group: onCheckedChanged unchecks the other three whenever one is
     * checked. format1 to format3 are the low, medium and high sizes, and format4 is the custom
     * mode.
     */
    RadioButton format1, format2, format3, format4;
    Spinner spin, mp3_aac;
    Toolbar toolbar;
    /**
     * Folder ffmpeg writes the compressed file into, chosen by setupVideoDirectory.
     */
    String videoDirectoryBasePath;
    /**
     * Preferences file "location"; its "changed_loc" key holds a folder the user chose, and on
     * Android Q and later its presence decides where a finished file is copied.
     */
    SharedPreferences shprf;
    /**
     * Single argument list reused by every command builder; each one clears it before adding, so
     * it only ever holds the last command built.
     */
    List<String> ffmpegCommand;
    /**
     * Last compression command as an array, kept so onActivityResult can start it again after a
     * storage write request is granted.
     */
    String[] command;

    /**
     * Disabled while a compression runs; re-enabled after a failed run or when the source file is
     * missing.
     */
    Button convertBtn;
    /**
     * Progress bar from 0 to 100, fed by the statistics callbacks.
     */
    ProgressBar progress;
    /**
     * RESOLUTION is the size part of the scale filter, such as w=960:h=540; RESOLUTION_LABEL is
     * the same size written as 960x540, which goes into the output file name.
     */
    String RESOLUTION, RESOLUTION_LABEL;
    /**
     * Height labels such as "720p" shown in the resolution popup. The first entry is always the
     * source's own height; the rest are standard heights below it.
     */
    List<String> videoResolutionList;

    /**
     * Bubble popup listing videoResolutionList; built anew each time parseSelectedAlbumFile runs.
     */
    PopupWindow popupWindow;
    TextView videoBitrate, videoFormat, videoTitleTV, videoSizeTV, videoFileNameTV, viewAll;
    ImageView videoThumbnail;

    private RecyclerView singleModeRecyclerView;
    /**
     * Files shown in the list of passed videos, filled by onScanCallback.
     */
    private ArrayList<AlbumFile> albumFilesList;
    private SingleModeVideoAdapter singleModeVideoAdapter;
    FrameLayout frameLayout;
    TextView highResolutionTV, mediumResolutionTV, lowResolutionTV;
    /**
     * Video being compressed, read from the application object by parseSelectedAlbumFile.
     */
    AlbumFile selectedAlbumFile;
    /**
     * Request code for picking another video in GalleryActivity; matched in onActivityResult.
     */
    private static int EXTRACTED_SINGLE_FLAG = 7773;

    /**
     * Holds the custom height and bitrate controls; visible only while format4 is checked.
     */
    LinearLayout customOptionsContainer;
    /**
     * Text view acting as a drop-down: a click opens the resolution popup, and its text shows the
     * chosen height.
     */
    TextView resolutionSpinner;
    TextView bitrateLabel;
    SeekBar bitrateSeekBar;
    ImageView help;
    /**
     * Popup content and its height in pixels, measured once after the first layout; the spinner
     * click uses that height to open the popup above the spinner.
     */
    BubbleLayout resolutionPopupLayout;
    int resolutionPopupHeight;
    /**
     * Loaded ad, or null before loading finishes, after a load failure and once the ad has been
     * shown, since an interstitial is shown only once.
     */
    private InterstitialAd interstitialAds;

    /**
     * Native ad currently on screen; destroyed when a newer one replaces it and in onDestroy.
     */
    private NativeAd nativeAd;
    String nativeAdsId;
    /**
     * Preferences file holding the compression history under the COMPRESSED_VIDEO_INFO key.
     */
    SharedPreferences compressedVideoPref;
    /**
     * Compression history loaded from preferences; each successful run adds one entry and the
     * whole list is written back as JSON.
     */
    List<CompressedVideoDataProvider> compressedVideoDataProviderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_video_compressor);
        // Keeps the display on while this screen is open, so it does not turn off during a long
        // encode.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Starts the ads SDK; nothing waits for it, since the completion listener is empty.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Order matters: parseSelectedAlbumFile sets selectedAlbumFile and the resolution popup,
        // initViews then reads the selected file's bitrate, and setupViews fills the labels and
        // the measured sizes that compressVideo uses later.
        parseSelectedAlbumFile();
        setupToolbarConstants();
        setupVideoDirectory();
        setupPreference();
        initViews();
        // Ads are loaded only when Checkpro.checkifpro returns false.
        if (!new Checkpro().checkifpro(this)) {
            loadNativeAdvAds();
            setUpInterstitialAds();
        }
        setupViews();
        // Loads the list of videos passed in the intent; the result arrives later in
        // onScanCallback.
        parseSingleModeVideo();
    }

    @Override
    protected void onDestroy() {
        // Releases the native ad held from the last load, if there is one.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Requests one native ad and, when it arrives, shows it in the adsContainor frame. Load
     * failures and clicks reach an empty listener and change nothing.
     */
    private void loadNativeAdvAds() {
        nativeAdsId = getResources().getString(R.string.ads_native_adv_id);
        AdLoader adLoader = new AdLoader.Builder(this, nativeAdsId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        // A newer ad replaces the one kept in nativeAd, which is destroyed first
                        // so only one is held at a time.
                        if (nativeAd != null) {
                            nativeAd.destroy();
                        }
                        nativeAd = ad;
                        // The ad view comes from a freshly inflated layout each time; it is
                        // detached from that inflated parent before being added, because a view
                        // can have only one parent.
                        NativeAdView adView = getLayoutInflater()
                                .inflate(R.layout.ad_unified_portrait_new, null).findViewById(R.id.unifiedNativeAdView);

                        populateUnifiedNativeAdView(ad, adView);

                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        frameLayout.addView(adView);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                    }

                    @Override
                    public void onAdClicked() {
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view with the NativeAdView, fills headline, media, body, call to action
     * and advertiser, and hides the optional views that the ad leaves empty.
     */
    private void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // INVISIBLE rather than GONE keeps the body's space in the layout when the ad has no body
        // text.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // The price and store views end GONE, and the star rating INVISIBLE, whichever branch
        // runs.
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.GONE);
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.GONE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Binding the ad to its view comes last, after every asset view has been registered and
        // filled.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Loads one interstitial in the background. The result only sets interstitialAds, so
     * showInterstitialAds uses whatever has arrived by the time a compression finishes.
     */
    private void setUpInterstitialAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(R.string.ads_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAds = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAds = null;
            }
        });
    }

    /**
     * Ends the screen with RESULT_OK on every path: after the ad is dismissed, when it fails to
     * show, or at once when no ad is loaded.
     */
    private void showInterstitialAds() {
        if (interstitialAds != null) {
            interstitialAds.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    System.out.println("The ad was dismissed.");
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    System.out.println("The ad failed to show : " + adError.getMessage());

                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Dropping the reference once the ad is shown stops the same ad object from
                    // being shown again.
                    interstitialAds = null;
                    System.out.println("The ad was shown.");
                }
            });
            interstitialAds.show(this);
        } else {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Reads the current selection from the application object, builds the list of target heights
     * for it and creates the resolution popup. Runs from onCreate and again whenever another video
     * is picked, so each call replaces the list and the popup.
     */
    private void parseSelectedAlbumFile() {
        AppContext appContext = ((AppContext) this.getApplication());
        if (appContext != null) {
            selectedAlbumFile = appContext.getSingleSelectedAlbumData();
        }
        // Makes onWindowFocusChanged show the popup once, so that its height can be measured.
        enterFirstTime = true;

        videoResolutionList = new ArrayList<>();
        videoResolutionList.add("2160p");
        videoResolutionList.add("1440p");
        videoResolutionList.add("1080p");
        videoResolutionList.add("720p");
        videoResolutionList.add("480p");
        videoResolutionList.add("360p");
        videoResolutionList.add("240p");

        // selectedAlbumFile must be non-null here; its path is read without a check.
        String videoFilePath = selectedAlbumFile.getPath();
        File videoFile = new File(videoFilePath);

        // Height of a decoded frame, or 0 if the file cannot be read.
        int videoDefaultHeight = getVideoWidthOrHeight(videoFile, "height");
        System.out.println("RESOLUTION_HIGH_HEIGHT : " + videoDefaultHeight);

        // Walks backwards so that removing an entry does not shift the ones still to be checked.
        // Each label loses its trailing "p" and is removed when it is not below the source height.
        // For a 1080-pixel source this leaves 720p down to 240p, and the next lines put "1080p" in
        // front. A height of 0 removes every label and leaves only "0p".
        for (int index = videoResolutionList.size() - 1; index >= 0; index--) {
            String currentVideoResolution = videoResolutionList.get(index);
            String currentVideoHeightValue = currentVideoResolution.substring(0, currentVideoResolution.length() - 1);
            int currentVideoHeight = Integer.parseInt(currentVideoHeightValue);
            if (currentVideoHeight >= videoDefaultHeight) {
                videoResolutionList.remove(index);
            }
        }

        String videoDefaultHeightLabel = videoDefaultHeight + "p";
        videoResolutionList.add(0, videoDefaultHeightLabel);
        System.out.println("videoResolutionList : " + videoResolutionList);

        // The bubble is inflated without a parent and handed to BubblePopupHelper, which builds
        // the PopupWindow around it.
        resolutionPopupLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.resolution_popup, null);
        ListView resolutionListView = resolutionPopupLayout.findViewById(R.id.resolutionListView);
        ResolutionMenuAdapter resolutionMenuAdapter = new ResolutionMenuAdapter();
        resolutionListView.setAdapter(resolutionMenuAdapter);

        popupWindow = BubblePopupHelper.create(SingleVideoCompressorActivity.this, resolutionPopupLayout);

        resolutionSpinner = findViewById(R.id.resolutionSpinner);

        // The list stays invisible while the popup is shown only to be measured.
        resolutionListView.setVisibility(View.INVISIBLE);

        // Runs after the popup layout has been attached and laid out by that first show; it stores
        // the height, closes the popup, clears enterFirstTime so later focus changes do not show
        // it, and makes the list visible for real use.
        resolutionPopupLayout.post(new Runnable() {
            @Override
            public void run() {
                resolutionPopupHeight = resolutionPopupLayout.getHeight();
                System.out.println("videoResolutionList resolutionPopupLayout.getHeight() : " + resolutionPopupHeight);

                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }

                enterFirstTime = false;
                resolutionListView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Adapter over videoResolutionList for the popup; clicking a row closes the popup and sets
     * selectedResolution to that row's height.
     */
    private class ResolutionMenuAdapter extends BaseAdapter {

        /**
         * Reassigned on every getView call from the row's tag, so it only holds the row handled
         * last.
         */
        ViewHolder holder;

        @Override
        public int getCount() {
            return videoResolutionList.size();
        }

        @Override
        public Object getItem(int position) {
            return videoResolutionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is none to recycle, storing the holder in the tag so
            // later binds skip the view lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.resolution_popup_menu_row, parent, false);
                holder.resolutionLabelTV = convertView.findViewById(R.id.resolutionLabelTV);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.resolutionLabelTV.setText((String) getItem(position));

            // The listener is set again on every bind, so a recycled row always acts on its
            // current position.
            holder.resolutionLabelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popupWindow != null) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                    // Strips the trailing "p" and parses the rest: "480p" gives 480. compressVideo
                    // compares this height with RESOLUTION_HIGH_HEIGHT in custom mode.
                    String videoResolutionHeight = (String) getItem(position);
                    String videoResolutionHeightValue = videoResolutionHeight.substring(0, videoResolutionHeight.length() - 1);
                    selectedResolution = Integer.parseInt(videoResolutionHeightValue);
                    resolutionSpinner.setText(videoResolutionHeight);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            TextView resolutionLabelTV;
        }
    }

    /**
     * True from the start of parseSelectedAlbumFile until the popup has been measured.
     */
    boolean enterFirstTime = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Shows the popup only in the measuring phase; the fixed offset has no visible effect
        // because the posted runnable closes it straight away.
        if (hasFocus && enterFirstTime) {
            popupWindow.showAtLocation(resolutionSpinner, Gravity.NO_GRAVITY, 10, 10);
        }
    }

    private void setupToolbarConstants() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Chooses the folder ffmpeg writes into and creates it when it does not exist.
     */
    private void setupVideoDirectory() {
        shprf = getSharedPreferences("location", MODE_PRIVATE);

        // From Android Q the encode goes to the app's private files folder, and
        // compressSingleVideoAsync copies the finished file out. Before Q it goes straight to the
        // saved folder, or to VideoCompressor on external storage when none is saved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            videoDirectoryBasePath = new File(SingleVideoCompressorActivity.this.getFilesDir(), "VideoCompressor").getAbsolutePath();
        } else {
            videoDirectoryBasePath = shprf.getString("changed_loc", Environment.getExternalStorageDirectory() + File.separator + "VideoCompressor");
        }

        File videoDirectory = new File(videoDirectoryBasePath);
        if (!videoDirectory.exists()) {
            videoDirectory.mkdirs();
        }
        System.out.println("videoDirectoryBasePath : " + videoDirectoryBasePath);
    }

    /**
     * Custom-mode choices: a height in pixels and a bitrate in kbps. -1 means the user has not
     * picked one.
     */
    int selectedResolution = -1, selectedBitrate = -1;

    /**
     * Loads the compression history. A missing key gives an empty list; otherwise Gson rebuilds
     * the list using the TypeToken, which carries the element type that a plain class literal
     * would lose to erasure.
     */
    private void setupPreference() {
        compressedVideoPref = getSharedPreferences("COMPRESSED_VIDEO_PREF", MODE_PRIVATE);

        String json = compressedVideoPref.getString("COMPRESSED_VIDEO_INFO", null);
        if (json != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<CompressedVideoDataProvider>>() {
            }.getType();
            compressedVideoDataProviderList = gson.fromJson(json, type);
        } else {
            compressedVideoDataProviderList = new ArrayList<>();
        }
    }

    /**
     * Finds the views, wires their listeners and sets up the custom bitrate seek bar for the
     * selected video. Runs again after each new selection, so it also resets the custom choices.
     */
    private void initViews() {
        videoThumbnail = findViewById(R.id.videoThumbnail);
        videoThumbnail.setOnClickListener(this);
        spin = findViewById(R.id.spin);
        mp3_aac = findViewById(R.id.mp3_aac);
        mp3_aac.setOnItemSelectedListener(this);
        convertBtn = findViewById(R.id.convertBtn);
        convertBtn.setOnClickListener(this);
        progress = findViewById(R.id.progress);
        progress.setMax(100);
        // A new list on each run; an earlier command survives only in the command field.
        ffmpegCommand = new ArrayList<>();
        singleModeRecyclerView = findViewById(R.id.singleModeRecyclerView);
        videoBitrate = findViewById(R.id.videoBitrate);
        videoFormat = findViewById(R.id.videoFormat);
        videoTitleTV = findViewById(R.id.videoTitleTV);
        videoSizeTV = findViewById(R.id.videoSizeTV);
        videoFileNameTV = findViewById(R.id.videoFileNameTV);
        viewAll = findViewById(R.id.viewAll);
        viewAll.setOnClickListener(this);
        frameLayout = findViewById(R.id.adsContainor);
        highResolutionTV = findViewById(R.id.highResolutionTV);
        mediumResolutionTV = findViewById(R.id.mediumResolutionTV);
        lowResolutionTV = findViewById(R.id.lowResolutionTV);
        customOptionsContainer = findViewById(R.id.customOptionsContainer);
        bitrateSeekBar = findViewById(R.id.bitrateSeekBar);
        resolutionSpinner = findViewById(R.id.resolutionSpinner);
        // Opens the popup with its bottom edge at the spinner's top, using the height measured in
        // parseSelectedAlbumFile; before that measurement the height is 0 and the popup's top sits
        // at the spinner's top.
        resolutionSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("videoResolutionList resolutionSpinner clicked ...");

                int[] location = new int[2];
                view.getLocationInWindow(location);
                int positionX = location[0];
                int positionY = location[1];

                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, positionX, (positionY - resolutionPopupHeight));
            }
        });

        String videoFilePath = selectedAlbumFile.getPath();
        File videoFile = new File(videoFilePath);
        // Text such as "2345 kbps", or null when the bitrate cannot be read, in which case string
        // joining makes the label end in "null".
        String videoMediaBitrate = getVideoMediaBitrate(videoFile);
        bitrateLabel = findViewById(R.id.bitrateLabel);
        String bitrateLabelStr = getResources().getString(R.string.bitrate_label) + " " + videoMediaBitrate;
        bitrateLabel.setText(bitrateLabelStr);

        // Bits per second, or 0 if unreadable. The bar spans 0 to this value and starts at the
        // top, so the source bitrate is the default position.
        int videoBitrate = getVideoBitrate(videoFile);
        minBitrate = videoBitrate / 10;
        bitrateSeekBar.setMax(videoBitrate);
        bitrateSeekBar.setProgress(videoBitrate);
        // Only values above a tenth of the source bitrate can be chosen. With a 2,000,000 bps
        // source, dragging to 150,000 snaps back to 200,000 and shows "200 kbps"; selectedBitrate
        // then holds 200, the unit that the -b:v argument uses with its k suffix.
        bitrateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int bitrate, boolean b) {
                if (bitrate <= minBitrate) {
                    bitrate = minBitrate;
                    seekBar.setProgress(minBitrate);
                }
                // Integer division drops the remainder: 1,234,567 bps becomes 1234 kbps.
                int bitrateKBPS = bitrate / 1000;
                selectedBitrate = bitrateKBPS;
                String bitrateValue = String.valueOf(bitrateKBPS) + " kbps";

                String bitrateLabelStr = getResources().getString(R.string.bitrate_label) + " " + bitrateValue;
                bitrateLabel.setText(bitrateLabelStr);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        help = findViewById(R.id.help);
        help.setOnClickListener(this);

        // Nothing custom is chosen yet for this video; setting the bar above may have set a bitrate.
        selectedResolution = -1;
        selectedBitrate = -1;
        resolutionSpinner.setText(R.string.resolution);
    }

    /**
     * Fills in the details of the selected video and the preset sizes, and makes medium the
     * default size.
     */
    private void setupViews() {
        if (selectedAlbumFile != null) {
            String videoPath = selectedAlbumFile.getPath();
            String durationStr = AlbumUtils.convertDuration(selectedAlbumFile.getDuration());
            Glide.with(SingleVideoCompressorActivity.this).load(videoPath).into(videoThumbnail);

            File videoFile = new File(videoPath);
            // Size text from getStringSizeLengthFile and the duration formatted by AlbumUtils,
            // joined by " | ".
            String videoDetailText = getStringSizeLengthFile(videoFile.length()) + " | " + durationStr;
            videoSizeTV.setText(videoDetailText);
            videoFormat.setText(selectedAlbumFile.getMimeType());

            // Must run before a compression starts: it sets the RESOLUTION_* sizes that every
            // command builder reads.
            parseAndSetResolutions();

            format1 = findViewById(R.id.format1);
            format1.setOnCheckedChangeListener(SingleVideoCompressorActivity.this);
            format2 = findViewById(R.id.format2);
            // Checked before its own listener is attached, so on the first setup no callback runs
            // for it. On a later setup the listener from the earlier call is still attached, so if
            // another format was checked this unchecks it and hides the custom options.
            format2.setChecked(true);
            format2.setOnCheckedChangeListener(SingleVideoCompressorActivity.this);
            format3 = findViewById(R.id.format3);
            format3.setOnCheckedChangeListener(SingleVideoCompressorActivity.this);
            format4 = findViewById(R.id.format4);
            format4.setOnCheckedChangeListener(SingleVideoCompressorActivity.this);
        }
    }

    /**
     * Reads the AlbumFile list passed as KEY_INPUT_CHECKED_LIST and hands it to MediaReadTask in
     * video-choice mode; the task calls onScanCallback with the result.
     */
    private void parseSingleModeVideo() {
        ArrayList<AlbumFile> albumFiles = getIntent().getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST");
        MediaReadTask mediaReadTask = new MediaReadTask(Album.FUNCTION_CHOICE_VIDEO, albumFiles, new MediaReader(this, null, null, null, true), this);
        mediaReadTask.execute();
    }

    @Override
    public void onScanCallback(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> albumItems) {
        // Shows the files of the first returned folder in a vertical list with a spacing of 40
        // between rows.
        albumFilesList = albumFolders.get(0).getAlbumFiles();
        singleModeVideoAdapter = new SingleModeVideoAdapter();
        singleModeRecyclerView.addItemDecoration(new EqualSpacingItemDecoration(40, EqualSpacingItemDecoration.VERTICAL));
        singleModeRecyclerView.setAdapter(singleModeVideoAdapter);
        singleModeRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
    }

    /**
     * Lists the passed videos; tapping one makes it the selection and rebuilds the screen around
     * it.
     */
    private class SingleModeVideoAdapter extends RecyclerView.Adapter<SingleModeVideoAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.single_mode_video_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            String videoFilePath = albumFilesList.get(position).getPath();
            File videoFile = new File(videoFilePath);
            String videoFileName = videoFile.getName();
            String duration = AlbumUtils.convertDuration(albumFilesList.get(position).getDuration());

            Glide.with(SingleVideoCompressorActivity.this).load(videoFilePath).into(holder.videoThumbnail);
            holder.videoTitleTV.setText(videoFileName);
            holder.durationTV.setText(duration);

            holder.singleSelectionRowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the tapped file in the application object, where
                    // parseSelectedAlbumFile reads it, then runs the same setup chain as onCreate
                    // and a gallery result.
                    AppContext appContext = ((AppContext) SingleVideoCompressorActivity.this.getApplication());
                    if (appContext != null) {
                        appContext.setSingleSelectedAlbumData(albumFilesList.get(position));
                    }

                    parseSelectedAlbumFile();
                    initViews();
                    setupViews();
                }
            });
        }

        @Override
        public int getItemCount() {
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

    /**
     * Makes the four format buttons behave as one group. Unchecking the others fires this again
     * with isChecked false, which does nothing. Only format4, the custom mode, shows the
     * resolution and bitrate controls.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            switch (compoundButton.getId()) {
                case R.id.format1:
                    format2.setChecked(false);
                    format3.setChecked(false);
                    format4.setChecked(false);
                    customOptionsContainer.setVisibility(View.GONE);
                    break;
                case R.id.format2:
                    format1.setChecked(false);
                    format3.setChecked(false);
                    format4.setChecked(false);
                    customOptionsContainer.setVisibility(View.GONE);
                    break;
                case R.id.format3:
                    format1.setChecked(false);
                    format2.setChecked(false);
                    format4.setChecked(false);
                    customOptionsContainer.setVisibility(View.GONE);
                    break;
                case R.id.format4:
                    format1.setChecked(false);
                    format2.setChecked(false);
                    format3.setChecked(false);
                    customOptionsContainer.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * True from the start of a compression until it fails; while set, back and viewAll ask before
     * cancelling.
     */
    boolean isVideoCompressionInProgress = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.convertBtn:
                // Disabled up front to stop a double start. checkVideoExistOrNot re-enables it when
                // the file is missing.
                convertBtn.setEnabled(false);
                if (checkVideoExistOrNot()) {
                    isVideoCompressionInProgress = true;
                    // Lets the copy to the user's chosen folder run once for this new compression.
                    isFileCreated = false;
                    compressVideo();
                } else {
                    Toast toast = Toast.makeText(SingleVideoCompressorActivity.this, getResources().getString(R.string.video_deleted), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;
            case R.id.videoThumbnail:
                // Plays the source video: it is scanned first to obtain a media content URI, and
                // the viewer starts only if the scan returns one.
                if (selectedAlbumFile != null) {
                    String videoFilePath = selectedAlbumFile.getPath();

                    File videoFile = new File(videoFilePath);
                    boolean isVideoFileExists = videoFile.exists();
                    if (isVideoFileExists) {
                        MediaScannerConnection.scanFile(getApplicationContext(),
                                new String[]{videoFilePath}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String s, Uri uri) {
                                        Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
                                        // The grant lets the chosen player read the content URI.
                                        mediaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        mediaIntent.setDataAndType(uri, "video/*");
                                        if (uri != null) {
                                            startActivity(mediaIntent);
                                        }
                                    }
                                });
                    } else {
                        Toast toast = Toast.makeText(SingleVideoCompressorActivity.this, getResources().getString(R.string.no_video), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }
                }
                break;
            case R.id.viewAll:
                // While compressing, the user is asked to confirm. Yes cancels ffmpeg and, half a
                // second later on the UI thread, finishes with RESULT_CANCELED; No only closes the
                // dialog.
                if (isVideoCompressionInProgress) {
                    String cancel_compression_title = getResources().getString(R.string.cancel_compression_title);
                    String cancel_compression_msg = getResources().getString(R.string.cancel_compression_msg);
                    String cancel_compression_yes = getResources().getString(R.string.cancel_compression_yes);
                    String cancel_compression_no = getResources().getString(R.string.cancel_compression_no);

                    MaterialDialog dialog = new MaterialDialog.Builder(this).title(cancel_compression_title).content(cancel_compression_msg).positiveText(cancel_compression_yes).negativeText(cancel_compression_no).build();

                    dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.cancel();
                            }
                            // FFmpeg.cancel stops the running execute, which then returns the
                            // cancel code; onPostExecute leaves that case to this handler.
                            FFmpeg.cancel();
                            // The wait runs on a plain thread so the UI thread stays free;
                            // finishing is posted back to the UI thread.
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    SingleVideoCompressorActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Intent intent = new Intent();
                                            setResult(RESULT_CANCELED, intent);
                                            finish();
                                        }
                                    });
                                }
                            }).start();
                        }
                    });

                    dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.cancel();
                            }
                        }
                    });

                    dialog.show();
                } else {
                    // Opens the gallery in single-selection mode; onActivityResult then rereads
                    // the selection from the application object.
                    Intent intent = new Intent(this, GalleryActivity.class);
                    intent.putExtra("IS_MULTIPLE_MODE", false);
                    intent.putExtra("COMING_MODE", 2);
                    startActivityForResult(intent, EXTRACTED_SINGLE_FLAG);
                }
                break;
            case R.id.help:
                // Opens the help page address from resources in any app that handles the view
                // intent.
                String helpUrl = getResources().getString(R.string.help_url);

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(helpUrl));
                startActivity(i);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery pick reruns the setup chain for the new selection.
        if (requestCode == EXTRACTED_SINGLE_FLAG && resultCode == RESULT_OK) {
            parseSelectedAlbumFile();
            initViews();
            setupViews();
        } else if (requestCode == ANDROID_R_WRITE_REQUEST && resultCode == RESULT_OK) {
            new compressSingleVideoAsync(command, outputFilePath, RESOLUTION_LABEL).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (requestCode == ANDROID_R_WRITE_REQUEST && resultCode == RESULT_CANCELED) {
            Toast toast = Toast.makeText(SingleVideoCompressorActivity.this, "User cancelled write request.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

    /**
     * Reports whether the selected source can still be compressed. A missing path or file
     * re-enables the convert button, shows a toast and returns false; with no selection at all it
     * returns true.
     */
    private boolean checkVideoExistOrNot() {
        if (selectedAlbumFile != null) {
            String videoFilePath = selectedAlbumFile.getPath();
            if (videoFilePath != null) {
                File videoFile = new File(videoFilePath);
                boolean isVideoFileExists = videoFile.exists();
                if (!isVideoFileExists) {
                    convertBtn.setEnabled(true);
                    Toast.makeText(SingleVideoCompressorActivity.this, getResources().getString(R.string.video_deleted), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    return true;
                }
            } else {
                convertBtn.setEnabled(true);
                Toast.makeText(SingleVideoCompressorActivity.this, getResources().getString(R.string.video_deleted), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Measures the source frame and derives three even sizes: high is the source rounded up to
     * even, medium half of high and low half of medium, each rounded up to even. 1920x1080 gives
     * 1920x1080, 960x540 and 480x270; 1281x721 gives 1282x722, 642x362 and 322x182.
     */
    private void parseAndSetResolutions() {
        if (selectedAlbumFile != null) {
            String videoFilePath = selectedAlbumFile.getPath();

            File videoFile = new File(videoFilePath);
            // Each call decodes a frame, so reading the size costs two decodes.
            RESOLUTION_HIGH_WIDTH = getVideoWidthOrHeight(videoFile, "width");
            RESOLUTION_HIGH_HEIGHT = getVideoWidthOrHeight(videoFile, "height");

            String videoHighResolutionText = "( " + RESOLUTION_HIGH_WIDTH + "x" + RESOLUTION_HIGH_HEIGHT + " ) ";
            // The header shows the measured size before any rounding.
            videoTitleTV.setText(videoHighResolutionText);
            videoFileNameTV.setText(videoFile.getName());
            System.out.println(" RESOLUTION_HIGH_WIDTH : " + RESOLUTION_HIGH_WIDTH);

            // Even sizes suit libx264's usual 4:2:0 output, which needs both dimensions divisible
            // by two.
            if (isOdd(RESOLUTION_HIGH_WIDTH)) {
                RESOLUTION_HIGH_WIDTH = RESOLUTION_HIGH_WIDTH + 1;
            }
            System.out.println(" RESOLUTION_HIGH_WIDTH : " + RESOLUTION_HIGH_WIDTH);

            if (isOdd(RESOLUTION_HIGH_HEIGHT)) {
                RESOLUTION_HIGH_HEIGHT = RESOLUTION_HIGH_HEIGHT + 1;
            }


            RESOLUTION_MEDIUM_WIDTH = RESOLUTION_HIGH_WIDTH / 2;
            RESOLUTION_MEDIUM_HEIGHT = RESOLUTION_HIGH_HEIGHT / 2;

            if (isOdd(RESOLUTION_MEDIUM_WIDTH)) {
                RESOLUTION_MEDIUM_WIDTH = RESOLUTION_MEDIUM_WIDTH + 1;
            }
            if (isOdd(RESOLUTION_MEDIUM_HEIGHT)) {
                RESOLUTION_MEDIUM_HEIGHT = RESOLUTION_MEDIUM_HEIGHT + 1;
            }

            RESOLUTION_LOW_WIDTH = RESOLUTION_MEDIUM_WIDTH / 2;
            RESOLUTION_LOW_HEIGHT = RESOLUTION_MEDIUM_HEIGHT / 2;
            if (isOdd(RESOLUTION_LOW_WIDTH)) {
                RESOLUTION_LOW_WIDTH = RESOLUTION_LOW_WIDTH + 1;
            }
            if (isOdd(RESOLUTION_LOW_HEIGHT)) {
                RESOLUTION_LOW_HEIGHT = RESOLUTION_LOW_HEIGHT + 1;
            }

            // Each label pairs a preset's name string with its size.
            String lowFormat = getResources().getString(R.string.video_compression_sub_format_1);
            String mediumFormat = getResources().getString(R.string.video_compression_sub_format_2);
            String highFormat = getResources().getString(R.string.video_compression_sub_format_3);
            String lowResolutionText = lowFormat + "  ( " + RESOLUTION_LOW_WIDTH + "x" + RESOLUTION_LOW_HEIGHT + " ) ";
            String mediumResolutionText = mediumFormat + "  ( " + RESOLUTION_MEDIUM_WIDTH + "x" + RESOLUTION_MEDIUM_HEIGHT + " ) ";
            String highResolutionText = highFormat + "  ( " + RESOLUTION_HIGH_WIDTH + "x" + RESOLUTION_HIGH_HEIGHT + " ) ";
            lowResolutionTV.setText(lowResolutionText);
            highResolutionTV.setText(highResolutionText);
            mediumResolutionTV.setText(mediumResolutionText);
        }
    }

    /**
     * Path of the file the current command writes to; compressSingleVideoAsync receives its own
     * copy.
     */
    String outputFilePath;

    /**
     * Builds the command for the preset chosen by format1 to format3, or returns null with no
     * selection. High keeps the frame size and re-encodes at a 1M video bitrate with 96k AAC
     * audio; low and medium scale the video into their box and copy the audio stream.
     */
    private String[] generateCompressCommand() {
        if (selectedAlbumFile != null) {
            String videoFilePath = selectedAlbumFile.getPath();

            File videoFile = new File(videoFilePath);

            String outputPath = videoDirectoryBasePath;
            String videoFileName = videoFile.getName();
            // The file name must contain a dot: without one, lastIndexOf gives -1 and substring
            // throws.
            String videoFileNameWithoutExtension = videoFileName.substring(0, videoFileName.lastIndexOf("."));
            String videoFileExtension = videoFileName.substring(videoFileName.lastIndexOf(".") + 1, videoFileName.length());

            // Fallback for the case that none of the three presets is checked; it uses the plain
            // W:H form instead of w= and h=.
            RESOLUTION = RESOLUTION_MEDIUM_WIDTH + ":" + RESOLUTION_MEDIUM_HEIGHT;
            RESOLUTION_LABEL = RESOLUTION_MEDIUM_WIDTH + "x" + RESOLUTION_MEDIUM_HEIGHT;

            boolean isHighestQualityCompressionRequired = false;
            if (format1.isChecked()) {
                RESOLUTION = "w=" + RESOLUTION_LOW_WIDTH + ":h=" + RESOLUTION_LOW_HEIGHT;
                RESOLUTION_LABEL = RESOLUTION_LOW_WIDTH + "x" + RESOLUTION_LOW_HEIGHT;
            }
            if (format2.isChecked()) {
                RESOLUTION = "w=" + RESOLUTION_MEDIUM_WIDTH + ":h=" + RESOLUTION_MEDIUM_HEIGHT;
                RESOLUTION_LABEL = RESOLUTION_MEDIUM_WIDTH + "x" + RESOLUTION_MEDIUM_HEIGHT;
            }
            if (format3.isChecked()) {
                isHighestQualityCompressionRequired = true;
                RESOLUTION = "w=" + RESOLUTION_HIGH_WIDTH + ":h=" + RESOLUTION_HIGH_HEIGHT;
                RESOLUTION_LABEL = RESOLUTION_HIGH_WIDTH + "x" + RESOLUTION_HIGH_HEIGHT;
            }
            // Example: clip.mp4 at medium size from a 1920x1080 source becomes clip_960x540.mp4 in
            // videoDirectoryBasePath.
            String compressedVideoFileName = videoFileNameWithoutExtension + "_" + RESOLUTION_LABEL + "." + videoFileExtension;

            File outputVideoFile = new File(outputPath, compressedVideoFileName);
            outputFilePath = outputVideoFile.getAbsolutePath();
            File output = new File(outputFilePath);

            // An older output with the same name is deleted first; the command has no -y, so
            // ffmpeg is not asked to overwrite it.
            if (output.exists()) {
                output.delete();
            }

            if (ffmpegCommand != null) {
                ffmpegCommand.clear();
            }

            // The high preset has no scale filter, so the output keeps the source frame size.
            if (isHighestQualityCompressionRequired) {
                ffmpegCommand.add("-i");
                ffmpegCommand.add(videoFile.getAbsolutePath());
                ffmpegCommand.add("-c:v");
                ffmpegCommand.add("libx264");
                ffmpegCommand.add("-b:v");
                ffmpegCommand.add("1M");
                ffmpegCommand.add("-c:a");
                ffmpegCommand.add("aac");
                ffmpegCommand.add("-b:a");
                ffmpegCommand.add("96k");
                ffmpegCommand.add("-preset");
                ffmpegCommand.add("fast");
                ffmpegCommand.add(outputFilePath);
                String[] ffmpegCommand = new String[this.ffmpegCommand.size()];
                return this.ffmpegCommand.toArray(ffmpegCommand);
            } else {
                ffmpegCommand.add("-i");
                ffmpegCommand.add(videoFile.getAbsolutePath());
                ffmpegCommand.add("-vcodec");
                ffmpegCommand.add("libx264");
                ffmpegCommand.add("-vf");
                // Scales to fit inside the box with the aspect ratio kept, then pads each side up
                // to an even number: ceil(iw/2)*2 turns 853 into 854 and leaves 854 unchanged.
                ffmpegCommand.add("scale=" + RESOLUTION + ":force_original_aspect_ratio=decrease,pad=width=ceil(iw/2)*2:height=ceil(ih/2)*2");
                ffmpegCommand.add("-c:a");
                // Audio is copied unchanged, so only the video is re-encoded.
                ffmpegCommand.add("copy");
                ffmpegCommand.add("-preset");
                ffmpegCommand.add("fast");
                ffmpegCommand.add(outputFilePath);
                String[] ffmpegCommand = new String[this.ffmpegCommand.size()];
                return this.ffmpegCommand.toArray(ffmpegCommand);
            }
        } else {
            return null;
        }
    }

    /**
     * Set once the copy to the user's chosen folder has started, so that copy happens once per
     * compression; the convert click clears it.
     */
    boolean isFileCreated = false;

    /**
     * Starts the encode on the thread pool. With format4 checked, the custom choices pick one of
     * four commands; otherwise generateCompressCommand builds the preset's command. Each path
     * stores the arguments in command and the destination in outputFilePath before starting.
     */
    private void compressVideo() {
        if (format4.isChecked()) {
            // No bitrate and either no height or the source height: the same encode as the high
            // preset, 1M video and 96k AAC audio at the source size. The comparison uses
            // RESOLUTION_HIGH_HEIGHT, the source height rounded up to even.
            if ((selectedBitrate == -1 && selectedResolution == -1) || (selectedBitrate == -1 && selectedResolution == RESOLUTION_HIGH_HEIGHT)) {
                String videoFilePath = selectedAlbumFile.getPath();
                File videoFile = new File(videoFilePath);
                RESOLUTION = "w=" + RESOLUTION_HIGH_WIDTH + ":h=" + RESOLUTION_HIGH_HEIGHT;
                RESOLUTION_LABEL = RESOLUTION_HIGH_WIDTH + "x" + RESOLUTION_HIGH_HEIGHT;
                String outputPath = videoDirectoryBasePath;
                String videoFileName = videoFile.getName();
                String videoFileNameWithoutExtension = videoFileName.substring(0, videoFileName.lastIndexOf("."));
                String videoFileExtension = videoFileName.substring(videoFileName.lastIndexOf(".") + 1, videoFileName.length());
                String compressedVideoFileName = videoFileNameWithoutExtension + "_" + RESOLUTION_LABEL + "." + videoFileExtension;
                File outputVideoFile = new File(outputPath, compressedVideoFileName);
                outputFilePath = outputVideoFile.getAbsolutePath();
                File output = new File(outputFilePath);
                if (output.exists()) {
                    output.delete();
                }

                if (ffmpegCommand != null) {
                    ffmpegCommand.clear();
                }

                ffmpegCommand.add("-i");
                ffmpegCommand.add(videoFile.getAbsolutePath());
                ffmpegCommand.add("-c:v");
                ffmpegCommand.add("libx264");
                ffmpegCommand.add("-b:v");
                ffmpegCommand.add("1M");
                ffmpegCommand.add("-c:a");
                ffmpegCommand.add("aac");
                ffmpegCommand.add("-b:a");
                ffmpegCommand.add("96k");
                ffmpegCommand.add("-preset");
                ffmpegCommand.add("fast");
                ffmpegCommand.add(outputFilePath);
                command = new String[this.ffmpegCommand.size()];
                command = this.ffmpegCommand.toArray(command);
                if (command == null || (command != null && command.length == 0)) {
                    return;
                }

                new compressSingleVideoAsync(command, outputFilePath, RESOLUTION_LABEL).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (selectedBitrate == -1 && selectedResolution != -1 && selectedResolution != RESOLUTION_HIGH_HEIGHT) {
                String videoFilePath = selectedAlbumFile.getPath();

                File videoFile = new File(videoFilePath);

                // The width keeps the source's proportions. For a 1920x1080 source and a choice
                // of 480, 1920 * 480 / 1080 = 853, raised to 854, so the box is 854x480. The scale
                // filter's force_original_aspect_ratio=decrease then fits the frame inside that
                // box.
                int videoWidth = RESOLUTION_HIGH_WIDTH * selectedResolution / RESOLUTION_HIGH_HEIGHT;
                if (isOdd(videoWidth)) {
                    videoWidth = videoWidth + 1;
                }

                RESOLUTION = "w=" + videoWidth + ":h=" + selectedResolution;
                RESOLUTION_LABEL = videoWidth + "x" + selectedResolution;
                String outputPath = videoDirectoryBasePath;
                String videoFileName = videoFile.getName();
                String videoFileNameWithoutExtension = videoFileName.substring(0, videoFileName.lastIndexOf("."));
                String videoFileExtension = videoFileName.substring(videoFileName.lastIndexOf(".") + 1, videoFileName.length());
                String compressedVideoFileName = videoFileNameWithoutExtension + "_" + RESOLUTION_LABEL + "." + videoFileExtension;
                File outputVideoFile = new File(outputPath, compressedVideoFileName);
                outputFilePath = outputVideoFile.getAbsolutePath();
                File output = new File(outputFilePath);
                if (output.exists()) {
                    output.delete();
                }

                if (ffmpegCommand != null) {
                    ffmpegCommand.clear();
                }

                ffmpegCommand.add("-i");
                ffmpegCommand.add(videoFile.getAbsolutePath());
                ffmpegCommand.add("-vcodec");
                ffmpegCommand.add("libx264");
                ffmpegCommand.add("-vf");
                ffmpegCommand.add("scale=" + RESOLUTION + ":force_original_aspect_ratio=decrease,pad=width=ceil(iw/2)*2:height=ceil(ih/2)*2");
                ffmpegCommand.add("-c:a");
                ffmpegCommand.add("copy");
                ffmpegCommand.add("-preset");
                ffmpegCommand.add("fast");
                ffmpegCommand.add(outputFilePath);
                command = new String[this.ffmpegCommand.size()];
                command = this.ffmpegCommand.toArray(command);
                if (command == null || (command != null && command.length == 0)) {
                    return;
                }

                new compressSingleVideoAsync(command, outputFilePath, RESOLUTION_LABEL).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (selectedBitrate != -1 && selectedResolution != -1) {
                String videoFilePath = selectedAlbumFile.getPath();

                File videoFile = new File(videoFilePath);

                // Same width rule as the branch above: a 1280x720 source with 360 chosen gives
                // 1280 * 360 / 720 = 640, already even.
                int videoWidth = RESOLUTION_HIGH_WIDTH * selectedResolution / RESOLUTION_HIGH_HEIGHT;
                if (isOdd(videoWidth)) {
                    videoWidth = videoWidth + 1;
                }

                RESOLUTION = "w=" + videoWidth + ":h=" + selectedResolution;
                RESOLUTION_LABEL = videoWidth + "x" + selectedResolution;
                String outputPath = videoDirectoryBasePath;
                String videoFileName = videoFile.getName();
                String videoFileNameWithoutExtension = videoFileName.substring(0, videoFileName.lastIndexOf("."));
                String videoFileExtension = videoFileName.substring(videoFileName.lastIndexOf(".") + 1, videoFileName.length());
                String compressedVideoFileName = videoFileNameWithoutExtension + "_" + RESOLUTION_LABEL + "." + videoFileExtension;
                File outputVideoFile = new File(outputPath, compressedVideoFileName);
                outputFilePath = outputVideoFile.getAbsolutePath();
                File output = new File(outputFilePath);
                if (output.exists()) {
                    output.delete();
                }

                if (ffmpegCommand != null) {
                    ffmpegCommand.clear();
                }

                ffmpegCommand.add("-i");
                ffmpegCommand.add(videoFile.getAbsolutePath());
                ffmpegCommand.add("-vcodec");
                ffmpegCommand.add("libx264");
                ffmpegCommand.add("-vf");
                ffmpegCommand.add("scale=" + RESOLUTION + ":force_original_aspect_ratio=decrease,pad=width=ceil(iw/2)*2:height=ceil(ih/2)*2");
                ffmpegCommand.add("-b:v");
                ffmpegCommand.add(selectedBitrate + "k");
                ffmpegCommand.add("-c:a");
                ffmpegCommand.add("copy");
                ffmpegCommand.add("-preset");
                ffmpegCommand.add("fast");
                ffmpegCommand.add(outputFilePath);
                command = new String[this.ffmpegCommand.size()];
                command = this.ffmpegCommand.toArray(command);
                if (command == null || (command != null && command.length == 0)) {
                    return;
                }

                new compressSingleVideoAsync(command, outputFilePath, RESOLUTION_LABEL).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if ((selectedBitrate != -1 && selectedResolution == -1) || (selectedBitrate != -1 && selectedResolution == RESOLUTION_HIGH_HEIGHT)) {
                String videoFilePath = selectedAlbumFile.getPath();
                File videoFile = new File(videoFilePath);
                RESOLUTION = "w=" + RESOLUTION_HIGH_WIDTH + ":h=" + RESOLUTION_HIGH_HEIGHT;
                RESOLUTION_LABEL = RESOLUTION_HIGH_WIDTH + "x" + RESOLUTION_HIGH_HEIGHT;
                String outputPath = videoDirectoryBasePath;
                String videoFileName = videoFile.getName();
                String videoFileNameWithoutExtension = videoFileName.substring(0, videoFileName.lastIndexOf("."));
                String videoFileExtension = videoFileName.substring(videoFileName.lastIndexOf(".") + 1, videoFileName.length());
                String compressedVideoFileName = videoFileNameWithoutExtension + "_" + RESOLUTION_LABEL + "." + videoFileExtension;
                File outputVideoFile = new File(outputPath, compressedVideoFileName);
                outputFilePath = outputVideoFile.getAbsolutePath();
                File output = new File(outputFilePath);
                if (output.exists()) {
                    output.delete();
                }

                if (ffmpegCommand != null) {
                    ffmpegCommand.clear();
                }

                ffmpegCommand.add("-i");
                ffmpegCommand.add(videoFile.getAbsolutePath());
                ffmpegCommand.add("-c:v");
                ffmpegCommand.add("libx264");
                ffmpegCommand.add("-b:v");
                ffmpegCommand.add(selectedBitrate + "k");
                ffmpegCommand.add("-c:a");
                ffmpegCommand.add("aac");
                ffmpegCommand.add("-b:a");
                ffmpegCommand.add("96k");
                ffmpegCommand.add("-preset");
                ffmpegCommand.add("fast");
                ffmpegCommand.add(outputFilePath);
                command = new String[this.ffmpegCommand.size()];
                command = this.ffmpegCommand.toArray(command);
                if (command == null || (command != null && command.length == 0)) {
                    return;
                }

                new compressSingleVideoAsync(command, outputFilePath, RESOLUTION_LABEL).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // Preset path; null means no video is selected and nothing starts.
            command = generateCompressCommand();
            if (command == null || (command != null && command.length == 0)) {
                return;
            }

            new compressSingleVideoAsync(command, outputFilePath, RESOLUTION_LABEL).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Runs one ffmpeg command on a worker thread and finishes the job from the statistics
     * callback: progress updates while encoding, then the copy, scan, history entry and screen
     * exit after success.
     */
    private class compressSingleVideoAsync extends AsyncTask<Void, Void, Integer> {

        /**
         * Own copies of the command and destination, taken at construction. outputFilePath here
         * shadows the activity field and is changed to the file's final location after the copy.
         */
        String[] command;
        String outputFilePath, RESOLUTION_LABEL;
        /**
         * Written on the worker thread after execute returns success and read by each report; the
         * replayed report is the one that sees it true.
         */
        boolean isEncodingFinished = false;

        public compressSingleVideoAsync(String[] command, String outputFilePath, String RESOLUTION_LABEL) {
            this.command = command;
            this.outputFilePath = outputFilePath;
            this.RESOLUTION_LABEL = RESOLUTION_LABEL;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Every ffmpeg log line goes to standard output.
            Config.enableLogCallback(new LogCallback() {
                @Override
                public void apply(LogMessage logMessage) {
                    if (logMessage != null) {
                        String logMsg = logMessage.getText();
                        if (logMsg != null && logMsg.length() > 0) {
                            System.out.println("logMessage : " + logMsg);
                        }
                    }
                }
            });

            // Clears the previous run's statistics, so the last received statistics belong to this
            // run.
            Config.resetStatistics();

            // ENABLE STATISTICS CALLBACK
            StatisticsCallback statisticsCallback = new StatisticsCallback() {
                public void apply(Statistics newStatistics) {
                    if (newStatistics != null) {
                        System.out.println("statistics.toString() : " + newStatistics.toString());
                        int time = newStatistics.getTime();
                        int totalTime = (int) selectedAlbumFile.getDuration();
                        System.out.println("time : " + time);
                        System.out.println("totalTime : " + totalTime);
                        // Both values are in milliseconds. For example, 30,000 of a 60,000 ms clip
                        // gives 50. The integer multiply overflows for times above about
                        // 21,474,836 ms. A clip whose duration is unknown (0) shows no progress.
                        final int progress = totalTime > 0 ? (time * 100) / totalTime : 0;
                        System.out.println("progress : " + progress);
                        // Copied before posting, so the UI runnable sees the value as it was at
                        // this report.
                        final boolean encodingFinished = isEncodingFinished;

                        SingleVideoCompressorActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                if (SingleVideoCompressorActivity.this.progress != null) {
                                    SingleVideoCompressorActivity.this.progress.setProgress(progress);
                                }

                                // The run is finished only by the report made once ffmpeg has
                                // ended and closed the output, whatever its time was.
                                if (encodingFinished) {
                                    SingleVideoCompressorActivity.this.progress.setProgress(100);

                                    // This flag makes sure the copy and the history save run once per
                                    // compression.
                                    if (isFileMetadataSavingInProgress) {
                                        return;
                                    }
                                    isFileMetadataSavingInProgress = true;

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        // A saved folder choice decides the destination: none
                                        // means the shared Movies/VideoCompressor collection,
                                        // otherwise the folder granted through the storage access
                                        // framework.
                                        String userChoosedPath = shprf.getString("changed_loc", null);
                                        System.out.println("userChoosedPath : " + userChoosedPath);

                                        if (userChoosedPath == null) {
                                            // WANT TO COPY FROM APP DIRECTORY TO SDCARD/MOVIES
                                            File inputVideoFile = new File(outputFilePath);
                                            String videoMimeType = SingleVideoCompressorActivity.getMimeType(outputFilePath);
                                            System.out.println("mimeType : " + videoMimeType);
                                            // MediaStore creates the entry from these values;
                                            // RELATIVE_PATH places it under Movies/VideoCompressor
                                            // on the primary external volume.
                                            ContentValues values = new ContentValues();
                                            values.put(MediaStore.MediaColumns.DISPLAY_NAME, inputVideoFile.getName());
                                            values.put(MediaStore.MediaColumns.MIME_TYPE, videoMimeType);
                                            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + "VideoCompressor");

                                            ContentResolver resolver = SingleVideoCompressorActivity.this.getContentResolver();
                                            Uri insertedUri = resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                                            System.out.println("insertedUri : " + insertedUri.toString());

                                            try (FileInputStream fileInputStream = new FileInputStream(inputVideoFile);
                                                 OutputStream fileOutputStream = resolver.openOutputStream(insertedUri)) {

                                                // Copied in small chunks, so memory use does not grow
                                                // with the video size.
                                                FileUtils.copy(fileInputStream, fileOutputStream);

                                                fileInputStream.close();
                                                fileOutputStream.close();

                                                // The private file is deleted once its bytes are
                                                // written to MediaStore.
                                                if (inputVideoFile.exists()) {
                                                    inputVideoFile.delete();
                                                }

                                                // Built as a file path so that the scan and the
                                                // history entry point at the new public file.
                                                outputFilePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + "VideoCompressor" + File.separator + inputVideoFile.getName();
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // WANT TO COPY FROM APP DIRECTORY TO USER SELECTED DIRECTORY PATH
                                            if (!isFileCreated) {
                                                isFileCreated = true;

                                                // Requires at least one persisted tree permission;
                                                // the first one in the list is used as the
                                                // destination folder.
                                                List<UriPermission> permissionList = getContentResolver().getPersistedUriPermissions();
                                                UriPermission persistedUriPermission = permissionList.get(0);

                                                File inputVideoFile = new File(outputFilePath);
                                                String videoMimeType = SingleVideoCompressorActivity.getMimeType(outputFilePath);
                                                System.out.println("mimeType : " + videoMimeType);

                                                DocumentFile createdDocumentFile = DocumentFile.fromTreeUri(SingleVideoCompressorActivity.this, persistedUriPermission.getUri());
                                                // createFile makes a new document in that tree with
                                                // the output's MIME type and name, and the copy
                                                // writes into it through the content resolver.
                                                createdDocumentFile = createdDocumentFile.createFile(videoMimeType, inputVideoFile.getName());
                                                Uri createdFileUri = createdDocumentFile.getUri();
                                                System.out.println("newlyCreatedFileUri : " + createdFileUri.toString());

                                                ContentResolver resolver = SingleVideoCompressorActivity.this.getContentResolver();

                                                try (FileInputStream fileInputStream = new FileInputStream(inputVideoFile);
                                                     OutputStream fileOutputStream = resolver.openOutputStream(createdFileUri)) {
                                                    FileUtils.copy(fileInputStream, fileOutputStream);

                                                    fileInputStream.close();
                                                    fileOutputStream.close();

                                                    if (inputVideoFile.exists()) {
                                                        inputVideoFile.delete();
                                                    }
                                                    // Path used for the scan and the history entry,
                                                    // joined from the saved folder path and the file
                                                    // name.
                                                    outputFilePath = userChoosedPath + File.separator + inputVideoFile.getName();
                                                } catch (FileNotFoundException e) {
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                    // When checkifpro returns false, an interstitial follows the
                                    // saved history; otherwise the screen finishes with RESULT_OK
                                    // as soon as the history is saved.
                                    if (!new Checkpro().checkifpro(SingleVideoCompressorActivity.this)) {
                                        // The history entry is built in the scan's completion
                                        // callback, so it runs only after the scan of the final
                                        // file has finished.
                                        MediaScannerConnection.scanFile(SingleVideoCompressorActivity.this, new String[]{outputFilePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                            @Override
                                            public void onScanCompleted(String scannedPath, Uri scannedUri) {
                                                // Every compression command puts the source path
                                                // right after -i, so it is always the second
                                                // argument.
                                                String originalVideoFilePath = command[1];
                                                File originalVideoFile = new File(originalVideoFilePath);
                                                String originalVideoResolution, originalVideoSize, originalVideoBitrate;
                                                // A missing file is stored with empty strings for
                                                // its resolution, size and bitrate.
                                                if (originalVideoFile.exists()) {
                                                    int originalVideoRESOLUTION_WIDTH = getVideoWidthOrHeight(originalVideoFile, "width");
                                                    int originalVideoRESOLUTION_HEIGHT = getVideoWidthOrHeight(originalVideoFile, "height");
                                                    originalVideoResolution = String.valueOf(originalVideoRESOLUTION_WIDTH) + "x" + String.valueOf(originalVideoRESOLUTION_HEIGHT);
                                                    originalVideoSize = getStringSizeLengthFile(originalVideoFile.length());
                                                    originalVideoBitrate = getVideoMediaBitrate(originalVideoFile);
                                                } else {
                                                    originalVideoResolution = "";
                                                    originalVideoSize = "";
                                                    originalVideoBitrate = "";
                                                }

                                                // Read at the final location, after any copy, so the
                                                // entry describes the file the user keeps.
                                                File compressedVideoFile = new File(outputFilePath);
                                                String compressedVideoResolution, compressedVideoSize, compressedVideoBitrate;
                                                if (compressedVideoFile.exists()) {
                                                    int compressedVideoRESOLUTION_WIDTH = getVideoWidthOrHeight(compressedVideoFile, "width");
                                                    int compressedVideoRESOLUTION_HEIGHT = getVideoWidthOrHeight(compressedVideoFile, "height");
                                                    compressedVideoResolution = String.valueOf(compressedVideoRESOLUTION_WIDTH) + "x" + String.valueOf(compressedVideoRESOLUTION_HEIGHT);
                                                    compressedVideoSize = getStringSizeLengthFile(compressedVideoFile.length());
                                                    compressedVideoBitrate = getVideoMediaBitrate(compressedVideoFile);
                                                } else {
                                                    compressedVideoResolution = "";
                                                    compressedVideoSize = "";
                                                    compressedVideoBitrate = "";
                                                }

                                                if (compressedVideoDataProviderList != null && compressedVideoDataProviderList.size() > 0) {
                                                    // Remove Old Data for COMPRESSED_VIDEO_INFO
                                                    String compressedVideoFileName = compressedVideoFile.getName();
                                                    // Removes at most one earlier entry whose file name
                                                    // equals the new name, then appends the new
                                                    // entry. Recompressing at the same resolution
                                                    // therefore replaces the old record rather than
                                                    // duplicating it.
                                                    for (int index = 0; index < compressedVideoDataProviderList.size(); index++) {
                                                        String currentCompressedVideoFilePath = compressedVideoDataProviderList.get(index).getCompressedFilePath();
                                                        File currentCompressedVideoFile = new File(currentCompressedVideoFilePath);
                                                        if (compressedVideoFileName.equals(currentCompressedVideoFile.getName())) {
                                                            compressedVideoDataProviderList.remove(index);
                                                            break;
                                                        }
                                                    }

                                                    CompressedVideoDataProvider compressedVideoDataProvider = new CompressedVideoDataProvider();
                                                    compressedVideoDataProvider.setOriginalFilePath(originalVideoFilePath);
                                                    compressedVideoDataProvider.setCompressedFilePath(outputFilePath);
                                                    compressedVideoDataProvider.setOriginalFileSize(originalVideoSize);
                                                    compressedVideoDataProvider.setCompressedFileSize(compressedVideoSize);
                                                    compressedVideoDataProvider.setOriginalResolution(originalVideoResolution);
                                                    compressedVideoDataProvider.setCompressedResolution(compressedVideoResolution);
                                                    compressedVideoDataProvider.setCompressedVideoBitrate(compressedVideoBitrate);
                                                    compressedVideoDataProvider.setOriginalVideoBitrate(originalVideoBitrate);
                                                    compressedVideoDataProviderList.add(compressedVideoDataProvider);
                                                } else {
                                                    CompressedVideoDataProvider compressedVideoDataProvider = new CompressedVideoDataProvider();
                                                    compressedVideoDataProvider.setOriginalFilePath(originalVideoFilePath);
                                                    compressedVideoDataProvider.setCompressedFilePath(outputFilePath);
                                                    compressedVideoDataProvider.setOriginalFileSize(originalVideoSize);
                                                    compressedVideoDataProvider.setCompressedFileSize(compressedVideoSize);
                                                    compressedVideoDataProvider.setOriginalResolution(originalVideoResolution);
                                                    compressedVideoDataProvider.setCompressedResolution(compressedVideoResolution);
                                                    compressedVideoDataProvider.setCompressedVideoBitrate(compressedVideoBitrate);
                                                    compressedVideoDataProvider.setOriginalVideoBitrate(originalVideoBitrate);
                                                    compressedVideoDataProviderList.add(compressedVideoDataProvider);
                                                }

                                                // The full list is written back; commit writes
                                                // synchronously, inside the scan callback.
                                                Gson gson = new Gson();
                                                String compressedVideoSharedJson = gson.toJson(compressedVideoDataProviderList);
                                                System.out.println("json : " + compressedVideoSharedJson);
                                                SharedPreferences.Editor shareditr = compressedVideoPref.edit();
                                                shareditr.putString("COMPRESSED_VIDEO_INFO", compressedVideoSharedJson);
                                                shareditr.commit();

                                                // The flag is cleared and the ad shown on the UI
                                                // thread; showInterstitialAds then finishes the
                                                // screen.
                                                SingleVideoCompressorActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        isFileMetadataSavingInProgress = false;
                                                        showInterstitialAds();
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        // Builds the same history entry as the branch above, then
                                        // clears the flag and finishes inside the scan callback
                                        // with no ad.
                                        MediaScannerConnection.scanFile(SingleVideoCompressorActivity.this, new String[]{outputFilePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                            @Override
                                            public void onScanCompleted(String scannedPath, Uri uri) {
                                                String originalVideoFilePath = command[1];
                                                File originalVideoFile = new File(originalVideoFilePath);
                                                String originalVideoResolution, originalVideoSize, originalVideoBitrate;
                                                if (originalVideoFile.exists()) {
                                                    int originalVideoRESOLUTION_WIDTH = getVideoWidthOrHeight(originalVideoFile, "width");
                                                    int originalVideoRESOLUTION_HEIGHT = getVideoWidthOrHeight(originalVideoFile, "height");
                                                    originalVideoResolution = String.valueOf(originalVideoRESOLUTION_WIDTH) + "x" + String.valueOf(originalVideoRESOLUTION_HEIGHT);
                                                    originalVideoSize = getStringSizeLengthFile(originalVideoFile.length());
                                                    originalVideoBitrate = getVideoMediaBitrate(originalVideoFile);
                                                } else {
                                                    originalVideoResolution = "";
                                                    originalVideoSize = "";
                                                    originalVideoBitrate = "";
                                                }

                                                File compressedVideoFile = new File(outputFilePath);
                                                String compressedVideoResolution, compressedVideoSize, compressedVideoBitrate;
                                                if (compressedVideoFile.exists()) {
                                                    int compressedVideoRESOLUTION_WIDTH = getVideoWidthOrHeight(compressedVideoFile, "width");
                                                    int compressedVideoRESOLUTION_HEIGHT = getVideoWidthOrHeight(compressedVideoFile, "height");
                                                    compressedVideoResolution = String.valueOf(compressedVideoRESOLUTION_WIDTH) + "x" + String.valueOf(compressedVideoRESOLUTION_HEIGHT);
                                                    compressedVideoSize = getStringSizeLengthFile(compressedVideoFile.length());
                                                    compressedVideoBitrate = getVideoMediaBitrate(compressedVideoFile);
                                                } else {
                                                    compressedVideoResolution = "";
                                                    compressedVideoSize = "";
                                                    compressedVideoBitrate = "";
                                                }

                                                if (compressedVideoDataProviderList != null && compressedVideoDataProviderList.size() > 0) {
                                                    // Remove Old Data for COMPRESSED_VIDEO_INFO
                                                    String compressedVideoFileName = compressedVideoFile.getName();
                                                    for (int index = 0; index < compressedVideoDataProviderList.size(); index++) {
                                                        String currentCompressedVideoFilePath = compressedVideoDataProviderList.get(index).getCompressedFilePath();
                                                        File currentCompressedVideoFile = new File(currentCompressedVideoFilePath);
                                                        if (compressedVideoFileName.equals(currentCompressedVideoFile.getName())) {
                                                            compressedVideoDataProviderList.remove(index);
                                                            break;
                                                        }
                                                    }

                                                    CompressedVideoDataProvider compressedVideoDataProvider = new CompressedVideoDataProvider();
                                                    compressedVideoDataProvider.setOriginalFilePath(originalVideoFilePath);
                                                    compressedVideoDataProvider.setCompressedFilePath(outputFilePath);
                                                    compressedVideoDataProvider.setOriginalFileSize(originalVideoSize);
                                                    compressedVideoDataProvider.setCompressedFileSize(compressedVideoSize);
                                                    compressedVideoDataProvider.setOriginalResolution(originalVideoResolution);
                                                    compressedVideoDataProvider.setCompressedResolution(compressedVideoResolution);
                                                    compressedVideoDataProvider.setCompressedVideoBitrate(compressedVideoBitrate);
                                                    compressedVideoDataProvider.setOriginalVideoBitrate(originalVideoBitrate);
                                                    compressedVideoDataProviderList.add(compressedVideoDataProvider);
                                                } else {
                                                    CompressedVideoDataProvider compressedVideoDataProvider = new CompressedVideoDataProvider();
                                                    compressedVideoDataProvider.setOriginalFilePath(originalVideoFilePath);
                                                    compressedVideoDataProvider.setCompressedFilePath(outputFilePath);
                                                    compressedVideoDataProvider.setOriginalFileSize(originalVideoSize);
                                                    compressedVideoDataProvider.setCompressedFileSize(compressedVideoSize);
                                                    compressedVideoDataProvider.setOriginalResolution(originalVideoResolution);
                                                    compressedVideoDataProvider.setCompressedResolution(compressedVideoResolution);
                                                    compressedVideoDataProvider.setCompressedVideoBitrate(compressedVideoBitrate);
                                                    compressedVideoDataProvider.setOriginalVideoBitrate(originalVideoBitrate);
                                                    compressedVideoDataProviderList.add(compressedVideoDataProvider);
                                                }

                                                Gson gson = new Gson();
                                                String compressedVideoSharedJson = gson.toJson(compressedVideoDataProviderList);
                                                System.out.println("json : " + compressedVideoSharedJson);
                                                SharedPreferences.Editor shareditr = compressedVideoPref.edit();
                                                shareditr.putString("COMPRESSED_VIDEO_INFO", compressedVideoSharedJson);
                                                shareditr.commit();

                                                isFileMetadataSavingInProgress = false;

                                                Intent intent = new Intent();
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                }
            };
            // Registered before execute starts, so every report of this run reaches the callback.
            Config.enableStatisticsCallback(statisticsCallback);

            // FFmpeg.execute blocks this worker thread until encoding ends or FFmpeg.cancel is
            // called, and returns ffmpeg's exit code. Only a successful end runs the completion
            // in the statistics callback above, through one last report.
            int rc = FFmpeg.execute(command);
            System.out.println("rc : " + rc);
            // The replay runs on this worker thread and passes the same null check, so the
            // completion needs at least one report to have arrived during the run.
            if (rc == Config.RETURN_CODE_SUCCESS) {
                isEncodingFinished = true;
                statisticsCallback.apply(Config.getLastReceivedStatistics());
            }
            // The exit code goes to onPostExecute on the UI thread.
            return rc;
        }

        @Override
        protected void onPostExecute(Integer isSuccess) {
            super.onPostExecute(isSuccess);
            // A failed run ends the compression and lets the user try again; a cancelled one
            // finishes the screen.
            if (isSuccess != Config.RETURN_CODE_SUCCESS && isSuccess != Config.RETURN_CODE_CANCEL) {
                // Clearing the flag lets back and viewAll leave without the cancel dialog.
                isVideoCompressionInProgress = false;
                progress.setProgress(0);
                convertBtn.setEnabled(true);
                Toast.makeText(SingleVideoCompressorActivity.this, getResources().getString(R.string.compression_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Request code for the MediaStore write request started in checkAndroidRPermission; a granted
     * result makes onActivityResult rerun the last command.
     */
    private final int ANDROID_R_WRITE_REQUEST = 1325;
    /**
     * Set by the first completion report that reaches the copy step and cleared after the history
     * is saved.
     */
    boolean isFileMetadataSavingInProgress = false;

    /**
     * Looks for a persisted tree permission whose folder matches the parent folder of pathFile. On
     * a match it creates an empty document with the file's name there and returns; for a
     * permission that does not match it scans the file and asks the user, through
     * MediaStore.createWriteRequest, for write access, whose answer arrives in onActivityResult.
     */
    private void checkAndroidRPermission(String pathFile) {
        File videoFileParent = new File(new File(pathFile).getParent());
        String videoFileParentDirectoryName = videoFileParent.getName();
        String filename = new File(pathFile).getName();

        List<UriPermission> permissionList = getContentResolver().getPersistedUriPermissions();
        for (UriPermission uriPermission : permissionList) {
            Uri persistedUriPermission = uriPermission.getUri();
            String persistedUri = persistedUriPermission.toString();
            String PATH;
            try {
                // Decoding turns %3A and %2F back into ':' and '/'. A decoded URI ending in
                // tree/primary:Movies/Out gives ROOT_PATH "Movies/Out" and STORAGE_ID "primary".
                PATH = URLDecoder.decode(persistedUri, "UTF-8");

                String ROOT_PATH = PATH.substring(PATH.lastIndexOf(":") + 1, PATH.length());

                String STORAGE_PATH = PATH.substring(0, PATH.lastIndexOf(":"));
                String STORAGE_ID = STORAGE_PATH.substring(STORAGE_PATH.lastIndexOf("/") + 1, STORAGE_PATH.length());
                System.out.println("PATH : " + PATH);
                System.out.println("PATH : " + ROOT_PATH);
                System.out.println("PATH : " + STORAGE_PATH);
                System.out.println("PATH : " + STORAGE_ID);

                // The primary volume maps to the external storage root; any other storage id uses
                // the second volume, and only when exactly two volumes exist.
                if (STORAGE_ID.contains("primary")) {
                    // INTERNAL SDCARD
                    File fileRootFolder = Environment.getExternalStorageDirectory();
                    String absoluteRootFolderPath = fileRootFolder.getAbsolutePath() + File.separator + ROOT_PATH;
                    System.out.println("PATH : " + absoluteRootFolderPath);
                    File fileRootFolderPath = new File(absoluteRootFolderPath);
                    String fileRootFolderName = fileRootFolderPath.getName();
                    // A substring match: a tree folder named MyVideoCompressor matches a parent
                    // folder named VideoCompressor.
                    if (fileRootFolderName.contains(videoFileParentDirectoryName)) {
                        DocumentFile createdDocumentFile = DocumentFile.fromTreeUri(this, persistedUriPermission);
                        createdDocumentFile.createFile("video/*", filename);
                        return;
                    }
                } else {
                    // EXTERNAL SDCARD
                    StorageManager sm = getSystemService(StorageManager.class);
                    List<StorageVolume> list = sm.getStorageVolumes();
                    if (list.size() == 2) {
                        StorageVolume sV = list.get(1);
                        File fileRootFolder = sV.getDirectory();
                        String absoluteRootFolderPath = fileRootFolder.getAbsolutePath() + File.separator + ROOT_PATH;
                        System.out.println("PATH : " + absoluteRootFolderPath);
                        File fileRootFolderPath = new File(absoluteRootFolderPath);
                        String fileRootFolderName = fileRootFolderPath.getName();
                        if (fileRootFolderName.contains(videoFileParentDirectoryName)) {
                            DocumentFile createdDocumentFile = DocumentFile.fromTreeUri(this, persistedUriPermission);
                            createdDocumentFile.createFile("video/*", filename);
                            return;
                        }
                    }
                }
                // Reached for each permission that does not match; the scan supplies the content
                // URI the write request needs.
                MediaScannerConnection.scanFile
                        (this, new String[]{pathFile},
                                new String[]{"video/*"},
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String videoFilePath, Uri createdFileUri) {
                                        System.out.println("createdFileUri : " + createdFileUri.toString());
                                        ContentResolver contentResolver = getContentResolver();
                                        ArrayList<Uri> urisToModify = new ArrayList<>();
                                        urisToModify.add(createdFileUri);
                                        PendingIntent editPendingIntent = null;
                                        try {
                                            editPendingIntent = MediaStore.createWriteRequest(contentResolver, urisToModify);
                                            // The request shows a system dialog; its answer
                                            // arrives in onActivityResult under
                                            // ANDROID_R_WRITE_REQUEST.
                                            startIntentSenderForResult(editPendingIntent.getIntentSender(), ANDROID_R_WRITE_REQUEST, null, 0, 0, 0);
                                        } catch (IntentSender.SendIntentException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tests the lowest bit, which also works for negative values: -3 gives true.
     */
    boolean isOdd(int intValue) {
        return (intValue & 1) != 0;
    }

    /**
     * Takes the extension from the path read as a URL and maps it through MimeTypeMap:
     * "/videos/clip.mp4" gives "video/mp4". Returns null when the map knows no type for it.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Decodes one frame and returns its width when asked for "width", and its height for any other
     * string. Any failure opening or decoding the file returns 0. The retriever and the stream are
     * released in finally on every path.
     */
    public int getVideoWidthOrHeight(File videoFile, String requiredWidthHeight) {
        int videoWidthValue, videoHeightValue;
        MediaMetadataRetriever media = null;
        FileInputStream inputStream = null;
        try {
            media = new MediaMetadataRetriever();
            inputStream = new FileInputStream(videoFile.getAbsolutePath());
            FileDescriptor fileDescriptor = inputStream.getFD();
            media.setDataSource(fileDescriptor);
            // With no time given, the retriever picks any representative frame; a null frame makes
            // the next line throw, which the RuntimeException catch turns into 0.
            Bitmap bmp = media.getFrameAtTime();
            videoWidthValue = bmp.getWidth();
            videoHeightValue = bmp.getHeight();

            if (requiredWidthHeight.equals("width")) {
                return videoWidthValue;
            } else {
                return videoHeightValue;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            return 0;
        } finally {
            if (media != null) {
                try { media.release(); } catch (IOException e) { e.printStackTrace(); }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns bits per second, or 0 when the file cannot be opened or has no bitrate tag.
     */
    private int getVideoBitrate(File videoFile) {
        MediaMetadataRetriever media = null;
        FileInputStream inputStream = null;
        try {
            media = new MediaMetadataRetriever();
            inputStream = new FileInputStream(videoFile.getAbsolutePath());
            FileDescriptor fileDescriptor = inputStream.getFD();
            media.setDataSource(fileDescriptor);
            String bitrate = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            // A missing bitrate tag comes back as null, and parseInt(null) throws
            // NumberFormatException, which leads to the 0 at the end.
            return Integer.parseInt(bitrate);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (media != null) {
                try { media.release(); } catch (IOException e) { e.printStackTrace(); }
            }
            if (inputStream != null) {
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
     * Produces text such as "2345 kbps" from 2,345,678 bps. Returns null if the file cannot be
     * opened or has no bitrate.
     */
    private String getVideoMediaBitrate(File videoFile) {
        String videoBitrateValue = null;
        MediaMetadataRetriever media = null;
        FileInputStream inputStream = null;
        try {
            media = new MediaMetadataRetriever();
            inputStream = new FileInputStream(videoFile.getAbsolutePath());
            FileDescriptor fileDescriptor = inputStream.getFD();
            media.setDataSource(fileDescriptor);
            String bitrate = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            videoBitrateValue = Integer.parseInt(bitrate) / 1000 + " kbps";
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (media != null) {
                try { media.release(); } catch (IOException e) { e.printStackTrace(); }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return videoBitrateValue;
    }

    /**
     * Starts StartAudioExtractionQ on the thread pool for the given target and source files.
     */
    private void showExtractAudioProgressDialogQ(File outputFile, File videoFile) {
        new StartAudioExtractionQ(outputFile, videoFile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Extracts the audio track of videoFile with ffmpeg. The end is detected from the log text
     * rather than the return value; then the output is scanned and an ad shown, or the screen
     * finishes at once when checkifpro returns true.
     */
    private class StartAudioExtractionQ extends AsyncTask<Void, Void, Integer> {

        File outputFile, videoFile;

        public StartAudioExtractionQ(File outputFile, File videoFile) {
            this.outputFile = outputFile;
            this.videoFile = videoFile;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if (ffmpegCommand != null) {
                ffmpegCommand.clear();
            }

            // conversion_type 0 encodes to MP3 with libmp3lame: a CBR entry adds -ab and the
            // value, a VBR entry -aq and the value. With no value in bitrateData[1] the audio is
            // copied. -y lets ffmpeg overwrite the output.
            if (conversion_type == 0) {
                ffmpegCommand.add("-y");
                ffmpegCommand.add("-i");
                ffmpegCommand.add(videoFile.getAbsolutePath());
                ffmpegCommand.add("-vn");
                ffmpegCommand.add("-acodec");
                if (bitrateData[1] != null) {
                    ffmpegCommand.add("libmp3lame");
                    if (bitrateData[0].equals("CBR")) {
                        ffmpegCommand.add("-ab");
                    } else {
                        ffmpegCommand.add("-aq");
                    }
                    ffmpegCommand.add(bitrateData[1]);
                } else {
                    ffmpegCommand.add("copy");
                }
                ffmpegCommand.add(outputFile.getAbsolutePath());
            } else {
                String name = videoFile.getName();
                name = name.toLowerCase(Locale.getDefault());
                System.out.println("Notification : name - " + name);
                // WMV sources copy their audio into a .wma file beside outputFile, named from the
                // lower-cased part before the first dot: Holiday.Clip.WMV becomes holiday.wma.
                if (name.contains(".wmv")) {
                    System.out.println("Notification : wmv detected");
                    ffmpegCommand.add("-y");
                    ffmpegCommand.add("-i");
                    ffmpegCommand.add(videoFile.getAbsolutePath());
                    ffmpegCommand.add("-vn");
                    ffmpegCommand.add("-acodec");
                    ffmpegCommand.add("copy");
                    String Parent = outputFile.getParent();
                    String setName = name.split("\\.")[0];
                    name = setName + ".wma";
                    Parent = Parent + File.separator + name;
                    ffmpegCommand.add(Parent);
                } else {
                    // Other sources copy the audio stream into outputFile unchanged.
                    System.out.println("Notification : wmv not detected");
                    ffmpegCommand.add("-i");
                    ffmpegCommand.add(videoFile.getAbsolutePath());
                    ffmpegCommand.add("-vn");
                    ffmpegCommand.add("-acodec");
                    ffmpegCommand.add("copy");
                    ffmpegCommand.add(outputFile.getAbsolutePath());
                }
            }

            String[] ffmpegCommand = new String[SingleVideoCompressorActivity.this.ffmpegCommand.size()];
            ffmpegCommand = SingleVideoCompressorActivity.this.ffmpegCommand.toArray(ffmpegCommand);

            Config.enableLogCallback(new LogCallback() {
                @Override
                public void apply(LogMessage message) {
                    String msg = message.getText();
                    if (msg != null && msg.length() > 0) {
                        // A log line containing both "Statistics:" and "AVIOContext" is taken as
                        // the end of the extraction.
                        if (msg.contains("Statistics:")) {
                            if (msg.contains("AVIOContext")) {
                                System.out.println("FFmpeg Finished its current Process");

                                SingleVideoCompressorActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!new Checkpro().checkifpro(SingleVideoCompressorActivity.this)) {
                                            MediaScannerConnection.scanFile(SingleVideoCompressorActivity.this, new String[]{outputFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                                @Override
                                                public void onScanCompleted(String path, Uri uri) {
                                                }
                                            });
                                            showInterstitialAds();
                                        } else {
                                            Intent intent = new Intent();
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });

            Config.resetStatistics();

            // ENABLE STATISTICS CALLBACK
            Config.enableStatisticsCallback(new StatisticsCallback() {
                public void apply(Statistics newStatistics) {
                    if (newStatistics != null) {
                        int time = newStatistics.getTime();
                        int totalTime = (int) selectedAlbumFile.getDuration();
                        System.out.println("time : " + time);
                        System.out.println("totalTime : " + totalTime);
                        // Percentage of the clip processed, such as 45,000 of 90,000 ms giving 50.
                        final int progress = (time * 100) / totalTime;
                        System.out.println("progress : " + progress);

                        SingleVideoCompressorActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                if (SingleVideoCompressorActivity.this.progress != null) {
                                    SingleVideoCompressorActivity.this.progress.setProgress(progress);
                                }
                            }
                        });
                    }
                }
            });

            // Blocks until ffmpeg ends and returns its exit code.
            return FFmpeg.execute(ffmpegCommand);
        }
    }

    /**
     * Turns the selected spinner text into the pair that bitrateData holds. The mode is CBR when
     * the text contains "CBR", else VBR; the value comes from mp3_bitrate_entry_values at the
     * index where mp3_bitrate_entries equals the text, and stays null with no match. The two
     * arrays are read as parallel, index for index.
     */
    private String[] retrieveBitrateValuesFromSpinner(Spinner bitrateSpin) {
        String bitrateEntry = String.valueOf(bitrateSpin.getSelectedItem());
        String[] bitrateEntryValues = getResources().getStringArray(R.array.mp3_bitrate_entry_values);
        String[] bitrateEntries = getResources().getStringArray(R.array.mp3_bitrate_entries);
        String mp3Mode = bitrateEntry.contains("CBR") ? "CBR" : "VBR";
        String bitrate = null;
        // There is no break, so with duplicate entries the last match wins.
        for (int i = 0; i < bitrateEntryValues.length; i++) {
            if (bitrateEntry.equals(bitrateEntries[i]))
                bitrate = bitrateEntryValues[i];
        }
        return new String[]{mp3Mode, bitrate};
    }

    /**
     * Stores the audio conversion type. Position 1 disables the bitrate spinner, whose values only
     * the MP3 encode branch reads.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        conversion_type = position;
        if (position == 1) {
            spin.setEnabled(false);
        } else {
            spin.setEnabled(true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * While compressing, back asks the same cancel question as viewAll and, on yes, cancels ffmpeg
     * and finishes with RESULT_CANCELED after half a second; otherwise the normal back handling
     * runs.
     */
    @Override
    public void onBackPressed() {
        if (isVideoCompressionInProgress) {
            String cancel_compression_title = getResources().getString(R.string.cancel_compression_title);
            String cancel_compression_msg = getResources().getString(R.string.cancel_compression_msg);
            String cancel_compression_yes = getResources().getString(R.string.cancel_compression_yes);
            String cancel_compression_no = getResources().getString(R.string.cancel_compression_no);

            MaterialDialog dialog = new MaterialDialog.Builder(this).title(cancel_compression_title).content(cancel_compression_msg).positiveText(cancel_compression_yes).negativeText(cancel_compression_no).build();

            dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    FFmpeg.cancel();
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            SingleVideoCompressorActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    Intent intent = new Intent();
                                    setResult(RESULT_CANCELED, intent);
                                    finish();
                                }
                            });
                        }
                    }).start();
                }
            });

            dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                }
            });

            dialog.show();
        } else {
            super.onBackPressed();
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
        }
    }

    /**
     * parseAndSetResolutions replaces these sizes with ones measured from the source.
     */
    private int RESOLUTION_LOW_WIDTH = -1;
    private int RESOLUTION_LOW_HEIGHT = 426;

    private int RESOLUTION_MEDIUM_WIDTH = -1;
    private int RESOLUTION_MEDIUM_HEIGHT = 640;

    private int RESOLUTION_HIGH_WIDTH = -1;
    private int RESOLUTION_HIGH_HEIGHT = 1280;

    /**
     * Formats a byte count with two decimals in binary units: below 1,048,576 bytes in Kb, then
     * Mb, then Gb, so 512 gives "0.50 Kb" and 1,572,864 gives "1.50 Mb". Sizes of 1024 Gb and
     * above return an empty string. DecimalFormat follows the default locale, so some locales
     * print a comma as the decimal mark.
     */
    public static String getStringSizeLengthFile(long size) {
        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;


        if (size < sizeMb) {
            return df.format(size / sizeKb) + " Kb";
        } else if (size < sizeGb) {
            return df.format(size / sizeMb) + " Mb";
        } else if (size < sizeTerra) {
            return df.format(size / sizeGb) + " Gb";
        }

        return "";
    }
}
