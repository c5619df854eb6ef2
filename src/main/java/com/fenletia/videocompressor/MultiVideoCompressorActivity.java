/*
 * Compresses a batch of picked videos one at a time with mobile-ffmpeg and shows each file's
 * progress in a list. onCreate turns the album selection held by AppContext into row models. The
 * convert button then calls executeBatchExtraction with index 0, which builds an ffmpeg command
 * for that row and runs it in an AsyncTask. That task's statistics callback updates the row and,
 * once the output is stored and recorded in a JSON history in shared preferences, calls
 * executeBatchExtraction with the next index. Files are handled strictly in sequence because
 * ffmpegCommand, the RESOLUTION_ sizes and outputFilePath are shared fields rewritten for each
 * file.
 */
package com.fenletia.videocompressor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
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
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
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
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenletia.dataprovider.CompressedVideoDataProvider;
import com.fenletia.dataprovider.SelectedVideoDataProvider;
import com.fenletia.util.AppContext;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.util.AlbumUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import video.compressor.size.reducer.R;

/**
 * Acts as its own click, spinner-selection and radio-check listener; each handler switches on the
 * id of the control that fired.
 */
public class MultiVideoCompressorActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
    private Toolbar mToolbar;
    /**
     * Directory ffmpeg writes each output into; set once in setupVideoDirectory and joined with
     * every output name.
     */
    String videoDirectoryBasePath;
    TextView addMoreFiles;
    List<AlbumFile> selectedAlbumFileList;
    Button multiConvertBtn;
    /**
     * Reusable argument list, cleared and refilled for each command; it is copied into a String
     * array before a task runs, so clearing it for the next file does not alter a command already
     * handed to ffmpeg.
     */
    List<String> ffmpegCommand;
    RecyclerView recycler_view_selected;
    SelectedAlbumAdapter selectedAlbumAdapter;
    /**
     * One row model per picked video; its index is the batch position passed through
     * executeBatchExtraction and the tasks, the adapter renders it and the progress callbacks
     * change it.
     */
    List<SelectedVideoDataProvider> selectedVideoDataProviderList;
    private Spinner spin, mp3_aac;
    /**
     * Position chosen in the mp3_aac spinner: 0 makes the audio task re-encode to MP3, any other
     * value copies the audio stream.
     */
    int conversion_type = 0;
    /**
     * True from the convert tap until the batch ends; while it is set, leaving the screen asks for
     * confirmation and cancels ffmpeg.
     */
    boolean isVideoCompressionInProgress = false;
    /**
     * All six sizes are replaced for each file by generateCompressCommand before any command reads
     * them.
     */
    private int RESOLUTION_LOW_WIDTH = -2;
    private int RESOLUTION_LOW_HEIGHT = 426;

    private int RESOLUTION_MEDIUM_WIDTH = -2;
    private int RESOLUTION_MEDIUM_HEIGHT = 640;

    private int RESOLUTION_HIGH_WIDTH = -2;
    private int RESOLUTION_HIGH_HEIGHT = 1280;

    /**
     * Set by generateCompressCommand and read right after it by compressVideo, which hands both to
     * the task as its own copies.
     */
    String outputFilePath;
    String RESOLUTION;
    String RESOLUTION_LABEL;
    RadioButton format1, format2, format3;

    View dialog_conversion_format_multi_video;
    Button setBtn;
    TextView conversion_format;
    /**
     * Text pieces for the conversion_format label; the tier actually used is read from the radio
     * buttons when each command is built.
     */
    String conversion_format_label, conversion_format_type_low, conversion_format_type_medium, conversion_format_type_high;
    /**
     * Read by the audio task as [rate type, value], the layout retrieveBitrateValuesFromSpinner
     * returns; a null value means the audio stream is copied.
     */
    String[] bitrateData;
    /**
     * shprf holds the user's chosen output folder under changed_loc; compressedVideoPref below
     * holds the JSON history under COMPRESSED_VIDEO_INFO.
     */
    SharedPreferences shprf;
    SharedPreferences compressedVideoPref;
    List<CompressedVideoDataProvider> compressedVideoDataProviderList;
    /**
     * Reset for each file in executeBatchExtraction; keeps the same file from being copied twice
     * into the user's document folder.
     */
    boolean isFileCreated = false;
    /**
     * Set while one finished file is copied, scanned and recorded, so a second finished report
     * returns early until the next file starts.
     */
    boolean isFileMetadataSavingInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_compressor);
        // Keeps the display on so the device does not sleep while a long batch is encoding.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Order matters: the row models must exist before setupRecyclerView attaches the adapter,
        // which reads their count, and the output directory and the ffmpegCommand list from
        // initViews must exist before the convert button can be tapped.
        parseSelectedAlbumData();
        setupToolbarConstants();
        setupVideoDirectory();
        initViews();
        setupPreference();
        setupRecyclerView();
    }

    private void setupPreference() {
        // Loads the compression history; without saved JSON it starts as an empty list, so the
        // finishing code can append to it directly.
        compressedVideoPref = getSharedPreferences("COMPRESSED_VIDEO_PREF", MODE_PRIVATE);
        String json = compressedVideoPref.getString("COMPRESSED_VIDEO_INFO", null);
        if (json != null) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
            // build CompressedVideoDataProvider objects rather than maps.
            Type type = new TypeToken<ArrayList<CompressedVideoDataProvider>>() {
            }.getType();
            compressedVideoDataProviderList = gson.fromJson(json, type);
        } else {
            compressedVideoDataProviderList = new ArrayList<>();
        }
    }

    private void parseSelectedAlbumData() {
        AppContext appContext = (AppContext) getApplication();
        if (appContext != null) {
            selectedAlbumFileList = appContext.getSelectedAlbumData();
        }
        selectedVideoDataProviderList = new ArrayList<>();
        // With no selection the list stays empty, the adapter shows no rows and a batch start does
        // nothing.
        if (selectedAlbumFileList != null && selectedAlbumFileList.size() > 0) {
            for (int index = 0; index < selectedAlbumFileList.size(); index++) {
                String videoPath = selectedAlbumFileList.get(index).getPath();
                // The title is the last path segment, for example clip.mp4 from
                // /sdcard/DCIM/clip.mp4.
                String videoName = new File(videoPath).getName();
                String videoThumbPath = selectedAlbumFileList.get(index).getThumbPath();
                String mimeType = selectedAlbumFileList.get(index).getMimeType();
                // Duration is in milliseconds; the progress callbacks divide ffmpeg's elapsed time
                // by it.
                long duration = selectedAlbumFileList.get(index).getDuration();
                System.out.println("duration : " + duration);

                // Each row starts at progress 0 of max 0, so its bar stays empty until the first
                // statistics report sets the max to 100.
                SelectedVideoDataProvider selectedVideoDataProvider = new SelectedVideoDataProvider();
                selectedVideoDataProvider.setVideoPath(videoPath);
                selectedVideoDataProvider.setVideoTitle(videoName);
                selectedVideoDataProvider.setThumbPath(videoThumbPath);
                selectedVideoDataProvider.setProgress(0);
                selectedVideoDataProvider.setMaxProgress(0);
                selectedVideoDataProvider.setDuration(duration);
                System.out.println("currentTimeMillis : " + index);
                // The key is the row index as text, for example "0", "1", "2".
                selectedVideoDataProvider.setFileKey(String.valueOf(index));
                selectedVideoDataProvider.setCompleted(false);
                selectedVideoDataProvider.setMimeType(mimeType);
                selectedVideoDataProvider.setNoAudio(false);
                selectedVideoDataProviderList.add(selectedVideoDataProvider);
            }
        }
    }

    private void setupToolbarConstants() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
    }

    private void setupVideoDirectory() {
        shprf = getSharedPreferences("location", MODE_PRIVATE);
        // From Android Q on, ffmpeg writes into the app's private files directory and the finished
        // file is copied out afterwards; earlier versions write straight into the changed_loc
        // folder, or VideoCompressor on external storage when none was chosen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File myDir = new File(getFilesDir(), "VideoCompressor");
            videoDirectoryBasePath = myDir.getAbsolutePath();
        } else {
            videoDirectoryBasePath = shprf.getString("changed_loc", Environment.getExternalStorageDirectory() + File.separator + "VideoCompressor");
        }

        File videoDirectory = new File(videoDirectoryBasePath);
        if (!videoDirectory.exists()) {
            // Created ahead of time because ffmpeg does not create missing output directories.
            videoDirectory.mkdirs();
        }
    }

    private void initViews() {
        addMoreFiles = findViewById(R.id.addMoreFiles);
        addMoreFiles.setOnClickListener(this);
        multiConvertBtn = findViewById(R.id.multiConvertBtn);
        multiConvertBtn.setOnClickListener(this);
        ffmpegCommand = new ArrayList<>();

        spin = findViewById(R.id.spin);
        mp3_aac = findViewById(R.id.mp3_aac);
        mp3_aac.setOnItemSelectedListener(this);

        conversion_format = findViewById(R.id.conversion_format);
        conversion_format_label = getResources().getString(R.string.conversion_format);
        conversion_format_type_low = getResources().getString(R.string.conversion_format_type_low);
        conversion_format_type_medium = getResources().getString(R.string.conversion_format_type_medium);
        conversion_format_type_high = getResources().getString(R.string.conversion_format_type_high);

        // Medium is shown by default, matching format2 being checked below.
        conversion_format.setText(conversion_format_label + " " + conversion_format_type_medium);
        setBtn = findViewById(R.id.setBtn);
        setBtn.setOnClickListener(this);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated once with no parent and reused each time the set dialog opens, so the radio
        // choice persists between openings.
        dialog_conversion_format_multi_video = inflater.inflate(R.layout.dialog_conversion_format_multi_video, null);

        format1 = dialog_conversion_format_multi_video.findViewById(R.id.format1);
        format1.setOnCheckedChangeListener(this);
        format2 = dialog_conversion_format_multi_video.findViewById(R.id.format2);
        // Checked before its listener is attached, so setting the default fires no
        // onCheckedChanged.
        format2.setChecked(true);
        format2.setOnCheckedChangeListener(this);
        format3 = dialog_conversion_format_multi_video.findViewById(R.id.format3);
        format3.setOnCheckedChangeListener(this);
    }

    private void setupRecyclerView() {
        recycler_view_selected = findViewById(R.id.recycler_view_selected);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycler_view_selected.setLayoutManager(linearLayoutManager);
        selectedAlbumAdapter = new SelectedAlbumAdapter();
        recycler_view_selected.setAdapter(selectedAlbumAdapter);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a check event unchecks the others; the false events caused by setChecked(false)
        // fall through, so the handler does not recurse.
        if (isChecked) {
            // keep the three format options mutually exclusive
            switch (buttonView.getId()) {
                case R.id.format1:
                    format2.setChecked(false);
                    format3.setChecked(false);
                    break;
                case R.id.format2:
                    format1.setChecked(false);
                    format3.setChecked(false);
                    break;
                case R.id.format3:
                    format1.setChecked(false);
                    format2.setChecked(false);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // This control leaves the screen: during a batch it asks first, otherwise it finishes
            // at once.
            case R.id.addMoreFiles:
                if (isVideoCompressionInProgress) {
                    String tempTitle = getResources().getString(R.string.cancel_compression_title);
                    String tempMessage = getResources().getString(R.string.cancel_compression_msg);
                    String tempYesLabel = getResources().getString(R.string.cancel_compression_yes);
                    String tempNoLabel = getResources().getString(R.string.cancel_compression_no);
                    final MaterialDialog dialog = new MaterialDialog.Builder(MultiVideoCompressorActivity.this)
                            .title(tempTitle)
                            .content(tempMessage)
                            .positiveText(tempYesLabel)
                            .negativeText(tempNoLabel)
                            .build();
                    dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.cancel();
                            }

                            // Cancels the running ffmpeg execution, then waits 500 ms on a worker
                            // thread, keeping the UI thread free, before returning RESULT_CANCELED
                            // and finishing.
                            FFmpeg.cancel();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent();
                                            setResult(Activity.RESULT_CANCELED, intent);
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
                    finish();
                }

                break;
            case R.id.multiConvertBtn:
                // Both buttons stay disabled for the rest of this screen's life; the screen is
                // left by cancelling or by the end of the batch.
                isVideoCompressionInProgress = true;
                multiConvertBtn.setEnabled(false);
                setBtn.setEnabled(false);
                executeBatchExtraction(0);
                break;
            case R.id.setBtn:
                String tempSetBtnLabel = getResources().getString(R.string.set_btn_label);
                final MaterialDialog dialog = new MaterialDialog.Builder(MultiVideoCompressorActivity.this)
                        .customView(dialog_conversion_format_multi_video, true)
                        .positiveText(tempSetBtnLabel)
                        .build();
                dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.cancel();
                        }

                        // Later checks win, so with format3 checked the label shows high; with
                        // none checked it shows an empty type.
                        String tempType = "";
                        if (format1.isChecked()) {
                            tempType = conversion_format_type_low;
                        }
                        if (format2.isChecked()) {
                            tempType = conversion_format_type_medium;
                        }
                        if (format3.isChecked()) {
                            tempType = conversion_format_type_high;
                        }

                        conversion_format.setText(conversion_format_label + " " + tempType);
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Drives the batch: index n starts compression of row n, and each task calls back with n + 1.
     * A null or empty list does nothing.
     */
    private void executeBatchExtraction(int currentPosition) {
        if (selectedVideoDataProviderList != null && selectedVideoDataProviderList.size() > 0) {
            // Past the last row: after a 500 ms pause off the UI thread, clears the in-progress
            // flag and finishes with RESULT_OK.
            if (currentPosition >= selectedVideoDataProviderList.size()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isVideoCompressionInProgress = false;
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
                    }
                }).start();
                return;
            }

            String videoPath = selectedVideoDataProviderList.get(currentPosition).getVideoPath();

            if (videoPath != null) {
                File videoFile = new File(videoPath);
                if (videoFile.exists()) {
                    // Cleared so this file's finishing step may copy it into the document folder
                    // once.
                    isFileCreated = false;
                    compressVideo(videoFile, currentPosition);
                } else {
                    // A row whose file is gone gets only a toast; no task is started for it here.
                    Toast.makeText(MultiVideoCompressorActivity.this, getResources().getString(R.string.video_deleted), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MultiVideoCompressorActivity.this, getResources().getString(R.string.video_deleted), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the ffmpeg arguments for one file from its first frame's size and the chosen tier;
     * each halving rounds odd values up by one. A 854x480 frame gives high 854x480, medium 427
     * rounded to 428 by 240, low 214x120; 1920x1080 gives 960x540 and 480x270. If no frame can be
     * read the size is 0, so every tier is 0. Also sets RESOLUTION, RESOLUTION_LABEL and
     * outputFilePath.
     */
    private String[] generateCompressCommand(File selectedVideo) {
        String[] command = null;
        if (selectedVideo != null) {
            String video_file_path = selectedVideo.getPath();
            File videoFile = new File(video_file_path);
            RESOLUTION_HIGH_WIDTH = getVideoWidthOrHeight(videoFile, "width");
            RESOLUTION_HIGH_HEIGHT = getVideoWidthOrHeight(videoFile, "height");

            if (isOdd(RESOLUTION_HIGH_WIDTH)) {
                RESOLUTION_HIGH_WIDTH = RESOLUTION_HIGH_WIDTH + 1;
            }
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

            String out_file_directorypath = videoDirectoryBasePath;
            String strFileName = videoFile.getName();
            // The name is split at its last dot, so clip.v2.mp4 gives clip.v2 and mp4; the
            // extension is reused for the output.
            int pos = strFileName.lastIndexOf(".");
            String strVideoName = strFileName.substring(0, pos);
            String fileExtension = strFileName.substring(pos + 1, strFileName.length());
            // This colon form is kept only when no format button is checked; each checked button
            // replaces it with the w=:h= form, and a later check wins.
            RESOLUTION = RESOLUTION_MEDIUM_WIDTH + ":" + RESOLUTION_MEDIUM_HEIGHT;
            RESOLUTION_LABEL = RESOLUTION_MEDIUM_WIDTH + "x" + RESOLUTION_MEDIUM_HEIGHT;

            if (format1.isChecked()) {
                RESOLUTION = "w=" + RESOLUTION_LOW_WIDTH + ":h=" + RESOLUTION_LOW_HEIGHT;
                RESOLUTION_LABEL = RESOLUTION_LOW_WIDTH + "x" + RESOLUTION_LOW_HEIGHT;
            }

            if (format2.isChecked()) {
                RESOLUTION = "w=" + RESOLUTION_MEDIUM_WIDTH + ":h=" + RESOLUTION_MEDIUM_HEIGHT;
                RESOLUTION_LABEL = RESOLUTION_MEDIUM_WIDTH + "x" + RESOLUTION_MEDIUM_HEIGHT;
            }

            // high quality keeps the original size and re-encodes at a fixed bitrate instead of scaling
            boolean useBitrateMode = false;
            if (format3.isChecked()) {
                RESOLUTION = "w=" + RESOLUTION_HIGH_WIDTH + ":h=" + RESOLUTION_HIGH_HEIGHT;
                RESOLUTION_LABEL = RESOLUTION_HIGH_WIDTH + "x" + RESOLUTION_HIGH_HEIGHT;
                useBitrateMode = true;
            }
            // For example clip.mp4 at medium 960x540 becomes clip_960x540.mp4 in
            // videoDirectoryBasePath, so compressing the same source at another tier gives a
            // separate file.
            strVideoName = strVideoName + "_" + RESOLUTION_LABEL;
            strVideoName = strVideoName + "." + fileExtension;
            File outputVideoFile = new File(out_file_directorypath, strVideoName);
            outputFilePath = outputVideoFile.getAbsolutePath();
            File output = new File(outputFilePath);
            // Neither command passes -y, so an existing output of the same name is deleted first
            // instead of leaving ffmpeg to ask about overwriting.
            if (output.exists()) {
                output.delete();
            }

            if (ffmpegCommand != null) {
                ffmpegCommand.clear();
            }

            // The high tier sets no filter: video is re-encoded with libx264 at 1 Mbit/s and audio
            // with AAC at 96 kbit/s, keeping the frame size.
            if (useBitrateMode) {
                ffmpegCommand.add("-i");
                ffmpegCommand.add(videoFile.getAbsolutePath());
                ffmpegCommand.add("-c:v");
                ffmpegCommand.add("libx264");
                ffmpegCommand.add("-b:v");
                ffmpegCommand.add("1M"); // Adjust video bitrate (e.g., 1 Mbps)
                ffmpegCommand.add("-c:a");
                ffmpegCommand.add("aac");
                ffmpegCommand.add("-b:a");
                ffmpegCommand.add("96k"); // Adjust audio bitrate
                ffmpegCommand.add("-preset");
                ffmpegCommand.add("fast");
                ffmpegCommand.add(outputFilePath);
                command = new String[ffmpegCommand.size()];
                command = ffmpegCommand.toArray(command);
            } else {
                ffmpegCommand.add("-i");
                ffmpegCommand.add(videoFile.getAbsolutePath());
                ffmpegCommand.add("-vcodec");
                ffmpegCommand.add("libx264");
                ffmpegCommand.add("-vf");
                // force_original_aspect_ratio=decrease fits the picture inside the box without
                // stretching, and the pad rounds each side up to an even number, which libx264
                // needs for 4:2:0 output; audio is copied unchanged.
                String scale_output_resolution = "scale=" + RESOLUTION + ":force_original_aspect_ratio=decrease,pad=width=ceil(iw/2)*2:height=ceil(ih/2)*2";
                ffmpegCommand.add(scale_output_resolution);
                ffmpegCommand.add("-c:a");
                ffmpegCommand.add("copy");
                ffmpegCommand.add("-preset");
                ffmpegCommand.add("fast");
                ffmpegCommand.add(outputFilePath);
                command = new String[ffmpegCommand.size()];
                command = ffmpegCommand.toArray(command);
            }
        }
        return command;
    }

    /**
     * Reads outputFilePath and RESOLUTION_LABEL right after generateCompressCommand sets them; the
     * task keeps its own copies, so the next file may overwrite these fields.
     */
    private void compressVideo(File selectedVideo, int currentPosition) {
        String[] command = generateCompressCommand(selectedVideo);
        compressVideoAsync(command, outputFilePath, RESOLUTION_LABEL, currentPosition);
    }

    private void compressVideoAsync(String[] command, String outputFilePath, String resLabel, int currentPosition) {
        // THREAD_POOL_EXECUTOR runs the task beside other AsyncTasks instead of queueing it behind
        // them on the default serial executor.
        new compressSingleVideoAsync(command, outputFilePath, resLabel, currentPosition).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Looks up the type from the text after the last dot: a path ending in .mp4 gives video/mp4;
     * an unknown extension gives null.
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
     * Returns the container bitrate as whole kbps, for example 2500000 gives "2500 kbps". If
     * reading fails or the file has no bitrate it returns null; a non-numeric value comes back as
     * it is.
     */
    private String getVideoMediaBitrate(File video) {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        FileInputStream inputStream = null;
        String bitrate = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            inputStream = new FileInputStream(video.getAbsolutePath());
            mediaMetadataRetriever.setDataSource(inputStream.getFD());
            bitrate = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            // Integer division drops the fraction, so 2500999 also gives 2500 kbps.
            bitrate = Integer.parseInt(bitrate) / 1000 + " kbps";
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (mediaMetadataRetriever != null) {
                try { mediaMetadataRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitrate;
    }

    /**
     * Decodes one frame with getFrameAtTime and returns its width for "width" or its height for
     * any other type. Any failure, including a null frame caught as a RuntimeException, leaves the
     * result 0. The retriever is released and the stream closed in every case.
     */
    public int getVideoWidthOrHeight(File selectedVideo, String type) {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        FileInputStream inputStream = null;
        int result = 0;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            inputStream = new FileInputStream(selectedVideo.getAbsolutePath());
            mediaMetadataRetriever.setDataSource(inputStream.getFD());
            Bitmap b = mediaMetadataRetriever.getFrameAtTime();
            if (type.equals("width")) {
                result = b.getWidth();
            } else {
                result = b.getHeight();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (mediaMetadataRetriever != null) {
                try { mediaMetadataRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Picks the largest 1024-based unit below the size and prints two decimals: 512 gives 0.50 Kb,
     * 5242880 gives 5.00 Mb, 3221225472 gives 3.00 Gb; 1024^4 bytes or more give an empty string.
     * DecimalFormat follows the default locale, so the decimal mark may be a comma.
     */
    public static String getStringSizeLengthFile(long size) {
        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;
        DecimalFormat dec = new DecimalFormat("0.00");
        if (size < sizeMb) return dec.format(size / sizeKb) + " Kb";
        else if (size < sizeGb) return dec.format(size / sizeMb) + " Mb";
        else if (size < sizeTerra) return dec.format(size / sizeGb) + " Gb";
        return "";
    }

    private void checkDataQ(File video_outfile, int currentPosition) {
        long qlength = video_outfile.length();

        if (qlength > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Starts the audio task on the thread pool with the target audio file, the source video and
     * its row index.
     */
    private void showExtractAudioProgressDialogQ(File destinationAudioPath, File sourceVideoPath, int currentPosition) {
        new StartAudioExtractionQ(destinationAudioPath, sourceVideoPath, currentPosition).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Extracts the audio of one video with ffmpeg and, like the compression task, moves the batch
     * to the next row from its statistics callback.
     */
    private class StartAudioExtractionQ extends AsyncTask<Void, Void, Integer> {
        File audioFile;
        File video_file_path;
        int position;

        public StartAudioExtractionQ(File destinationAudioPath, File sourceVideoPath, int currentPosition) {
            audioFile = destinationAudioPath;
            video_file_path = sourceVideoPath;
            position = currentPosition;
        }

        /**
         * Builds the audio command in the shared ffmpegCommand list, installs a progress callback
         * and runs ffmpeg on this background thread, returning its code.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            if (ffmpegCommand != null) {
                ffmpegCommand.clear();
            }

            // Type 0 re-encodes to MP3 with libmp3lame: a CBR pick passes its value as -ab, any
            // other as -aq; with no value the audio stream is copied into the target.
            if (conversion_type == 0) {
                ffmpegCommand.add("-y");
                ffmpegCommand.add("-i");
                ffmpegCommand.add(video_file_path.getAbsolutePath());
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

                ffmpegCommand.add(audioFile.getAbsolutePath());
            } else {
                // Other types copy the audio stream. A lowercased name containing .wmv goes to a
                // .wma file beside the target instead: Clip.Part.WMV becomes clip.wma, since the
                // split keeps only the text before the first dot.
                String videoFileName = video_file_path.getName().toLowerCase(Locale.getDefault());
                System.out.println("Notification : name - " + videoFileName);
                if (videoFileName.contains(".wmv")) {
                    System.out.println("Notification : wmv detected");

                    ffmpegCommand.add("-y");
                    ffmpegCommand.add("-i");
                    ffmpegCommand.add(video_file_path.getAbsolutePath());
                    ffmpegCommand.add("-vn");

                    ffmpegCommand.add("-acodec");
                    ffmpegCommand.add("copy");

                    String audioFilePath = audioFile.getParent();
                    String nameParts[] = videoFileName.split("\\.");
                    String fileName = nameParts[0] + ".wma";
                    String audioFileName = audioFilePath + File.separator + fileName;
                    ffmpegCommand.add(audioFileName);
                } else {
                    System.out.println("Notification : wmv not detected");
                    ffmpegCommand.add("-i");
                    ffmpegCommand.add(video_file_path.getAbsolutePath());
                    ffmpegCommand.add("-vn");

                    ffmpegCommand.add("-acodec");
                    ffmpegCommand.add("copy");

                    ffmpegCommand.add(audioFile.getAbsolutePath());
                }
            }

            String[] command = new String[ffmpegCommand.size()];
            command = ffmpegCommand.toArray(command);

            Config.resetStatistics();
            Config.enableStatisticsCallback(new StatisticsCallback() {
                @Override
                public void apply(Statistics statistics) {
                    if (statistics != null) {
                        int videoProgress = 0;
                        int timeInMilliseconds = statistics.getTime();
                        // Percent of the row's duration reached, both in milliseconds; 59000 of
                        // 60000 ms gives 98, which counts as done below.
                        int totalTime = (int) selectedVideoDataProviderList.get(position).getDuration();
                        System.out.println("time : " + timeInMilliseconds);
                        System.out.println("totalTime : " + totalTime);

                        videoProgress = (timeInMilliseconds * 100) / totalTime;
                        System.out.println("progress : " + videoProgress);
                        selectedVideoDataProviderList.get(position).setMaxProgress(100);
                        selectedVideoDataProviderList.get(position).setProgress(videoProgress);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (selectedAlbumAdapter != null) {
                                    selectedAlbumAdapter.notifyDataSetChanged();
                                }
                            }
                        });

                        // treat near-complete progress as done and move on to the next file
                        if (videoProgress >= 98) {
                            selectedVideoDataProviderList.get(position).setCompleted(true);
                            // Stops ffmpeg, waits a second, then on the UI thread refreshes the
                            // list, rescans the target file and starts the next row.
                            FFmpeg.cancel();
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (selectedAlbumAdapter != null) {
                                        selectedAlbumAdapter.notifyDataSetChanged();
                                    }

                                    MediaScannerConnection.scanFile(MultiVideoCompressorActivity.this, new String[]{audioFile.getAbsolutePath()}, null,
                                            new MediaScannerConnection.OnScanCompletedListener() {

                                                public void onScanCompleted(String path, Uri uri) {

                                                }
                                            });
                                    executeBatchExtraction(position + 1);
                                }
                            });
                        }
                    }
                }
            });

            int rc = FFmpeg.execute(command);
            System.out.println("rc output : " + String.valueOf(rc));
            return rc;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Runs one compression command and finishes its file: each statistics report updates the row's
     * progress, and a successful end triggers one final report that copies, scans and records the
     * output before starting the next row.
     */
    private class compressSingleVideoAsync extends AsyncTask<Void, Void, Integer> {
        String[] command;
        /**
         * Shadows the activity's outputFilePath; the finishing code rewrites this copy to the
         * output's public path after copying it out.
         */
        String outputFilePath;
        String RESOLUTION_LABEL;
        int position;
        /**
         * Becomes true only after FFmpeg.execute returns success, just before the final report, so
         * reports made during encoding never take the finishing path.
         */
        boolean isEncodingFinished = false;

        public compressSingleVideoAsync(String[] command, String outputFilePath, String resLabel, int currentPosition) {
            this.command = command;
            this.outputFilePath = outputFilePath;
            this.RESOLUTION_LABEL = resLabel;
            this.position = currentPosition;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The statistics callback is held globally by Config, so each file resets the counters
            // and replaces the callback set for the previous file.
            Config.resetStatistics();
            StatisticsCallback statisticsCallback = new StatisticsCallback() {
                @Override
                public void apply(Statistics statistics) {
                    if (statistics != null) {
                        int videoProgress = 0;
                        int timeInMilliseconds = statistics.getTime();
                        int totalTime = (int) selectedVideoDataProviderList.get(position).getDuration();
                        // Both values are in milliseconds, so this gives a percentage. For
                        // example, 30000 ms encoded of a 60000 ms video gives 50. A video whose
                        // duration is unknown (0) shows no progress.
                        videoProgress = totalTime > 0 ? (timeInMilliseconds * 100) / totalTime : 0;
                        selectedVideoDataProviderList.get(position).setMaxProgress(100);
                        selectedVideoDataProviderList.get(position).setProgress(videoProgress);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (selectedAlbumAdapter != null) {
                                    selectedAlbumAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        // Each report then holds its thread for one second before the second UI
                        // post.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Snapshot of the flag when this report arrived; the anonymous Runnable
                        // needs an effectively final value.
                        boolean finalEncodingFinished = isEncodingFinished;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the report made once ffmpeg has ended and closed the
                                // output copies the file and records it.
                                // isFileMetadataSavingInProgress keeps that one file at a time.
                                if (finalEncodingFinished) {
                                    if (isFileMetadataSavingInProgress) {
                                        return;
                                    }
                                    isFileMetadataSavingInProgress = true;
                                    // From Q on, the output still sits in app-private storage and
                                    // is copied out; below Q it was written in place and is only
                                    // scanned.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        String userChoosedPath = shprf.getString("changed_loc", null);
                                        System.out.println("userChoosedPath : " + userChoosedPath);
                                        if (userChoosedPath == null) {
                                            // no user folder chosen: publish into the shared Movies collection
                                            File file = new File(outputFilePath);
                                            String mimeType = getMimeType(outputFilePath);
                                            System.out.println("mimeType : " + mimeType);
                                            ContentValues values = new ContentValues();
                                            values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                                            values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
                                            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + "VideoCompressor");
                                            ContentResolver contentResolver = getContentResolver();
                                            // insert creates an empty MediaStore entry under
                                            // Movies/VideoCompressor whose output stream receives
                                            // the copy.
                                            Uri inserted_uri = contentResolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                                            System.out.println("insertedUri : " + inserted_uri.toString());
                                            try (FileInputStream fis = new FileInputStream(file);
                                                 OutputStream fos = contentResolver.openOutputStream(inserted_uri)) {
                                                // Copied in small chunks into the MediaStore
                                                // stream, so memory use does not grow with the video.
                                                FileUtils.copy(fis, fos);
                                                fis.close();
                                                fos.close();

                                                // The private file is removed once copied, and
                                                // outputFilePath then names the public Movies path,
                                                // which is what gets scanned and stored in the
                                                // history.
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                                outputFilePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + "VideoCompressor" + File.separator + file.getName();
                                                System.out.println("output fileName : " + file.getName());
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            if (!isFileCreated) {
                                                // copy into the persisted document tree the user picked
                                                isFileCreated = true;
                                                List<UriPermission> savedUriPermissionList = getContentResolver().getPersistedUriPermissions();
                                                // The target folder is the first persisted tree
                                                // permission the app holds.
                                                Uri treeUri = savedUriPermissionList.get(0).getUri();
                                                File inputVideoFile = new File(outputFilePath);
                                                String mimeType = getMimeType(outputFilePath);
                                                System.out.println("mimeType : " + mimeType);
                                                Uri newlyCreatedFileUri = DocumentFile.fromTreeUri(MultiVideoCompressorActivity.this, treeUri).createFile(mimeType, inputVideoFile.getName()).getUri();
                                                System.out.println("newlyCreatedFileUri : " + newlyCreatedFileUri.toString());
                                                ContentResolver contentResolver = getContentResolver();
                                                try (FileInputStream fis = new FileInputStream(inputVideoFile);
                                                     OutputStream fos = contentResolver.openOutputStream(newlyCreatedFileUri)) {
                                                    FileUtils.copy(fis, fos);
                                                    fis.close();
                                                    fos.close();

                                                    if (inputVideoFile.exists()) {
                                                        inputVideoFile.delete();
                                                    }
                                                    // Rebuilt from the saved changed_loc folder and the
                                                    // file name; used for the scan and the history
                                                    // entry.
                                                    outputFilePath = userChoosedPath + File.separator + inputVideoFile.getName();
                                                } catch (FileNotFoundException e) {
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                    // Marked complete before the scan, so the row shows as done at
                                    // the next adapter refresh.
                                    selectedVideoDataProviderList.get(position).setCompleted(true);
                                    MediaScannerConnection.scanFile(MultiVideoCompressorActivity.this, new String[]{outputFilePath}, null,
                                            new MediaScannerConnection.OnScanCompletedListener() {

                                                public void onScanCompleted(String path, Uri uri) {
                                                    // Both command layouts put -i first, so index 1 is
                                                    // the source path.
                                                    String sourceFilePath = command[1];
                                                    File sourceFile = new File(sourceFilePath);
                                                    String original_resolution = "";
                                                    String compressed_resolution = "";
                                                    String originalFileSize = "";
                                                    String compressed_file_size = "";
                                                    String originalVideoBitrate = "";
                                                    String compressedVideoBitrate = "";
                                                    // Each side's resolution, size and bitrate are read
                                                    // only if its file exists; otherwise they stay empty
                                                    // strings.
                                                    boolean sourceFileExists = sourceFile.exists();
                                                    if (sourceFileExists) {
                                                        int inputVideoWidth = getVideoWidthOrHeight(sourceFile, "width");
                                                        int inputVideoHeight = getVideoWidthOrHeight(sourceFile, "height");
                                                        original_resolution = String.valueOf(inputVideoWidth) + "x" + String.valueOf(inputVideoHeight);
                                                        originalFileSize = getStringSizeLengthFile(sourceFile.length());
                                                        originalVideoBitrate = getVideoMediaBitrate(sourceFile);
                                                    }

                                                    File outputFile = new File(outputFilePath);
                                                    boolean outputFileExists = outputFile.exists();
                                                    if (outputFileExists) {
                                                        int outputVideoWidth = getVideoWidthOrHeight(outputFile, "width");
                                                        int outputVideoHeight = getVideoWidthOrHeight(outputFile, "height");
                                                        compressed_resolution = String.valueOf(outputVideoWidth) + "x" + String.valueOf(outputVideoHeight);
                                                        compressed_file_size = getStringSizeLengthFile(outputFile.length());
                                                        compressedVideoBitrate = getVideoMediaBitrate(outputFile);
                                                    }

                                                    if (compressedVideoDataProviderList != null && compressedVideoDataProviderList.size() > 0) {
                                                        // replace an earlier entry for the same output file
                                                        String strOutputFileName = outputFile.getName();
                                                        for (int index = 0; index < compressedVideoDataProviderList.size(); index++) {
                                                            String filePath = compressedVideoDataProviderList.get(index).getCompressedFilePath();
                                                            File file = new File(filePath);
                                                            String fileName = file.getName();
                                                            // Matching is by file name alone, and only the first
                                                            // match is removed.
                                                            if (strOutputFileName.equals(fileName)) {
                                                                compressedVideoDataProviderList.remove(index);
                                                                break;
                                                            }
                                                        }
                                                        CompressedVideoDataProvider compressedVideoDataProvider = new CompressedVideoDataProvider();
                                                        compressedVideoDataProvider.setOriginalFilePath(sourceFilePath);
                                                        compressedVideoDataProvider.setCompressedFilePath(outputFilePath);
                                                        compressedVideoDataProvider.setOriginalFileSize(originalFileSize);
                                                        compressedVideoDataProvider.setCompressedFileSize(compressed_file_size);
                                                        compressedVideoDataProvider.setOriginalResolution(original_resolution);
                                                        compressedVideoDataProvider.setCompressedResolution(compressed_resolution);
                                                        compressedVideoDataProvider.setCompressedVideoBitrate(compressedVideoBitrate);
                                                        compressedVideoDataProvider.setOriginalVideoBitrate(originalVideoBitrate);
                                                        compressedVideoDataProviderList.add(compressedVideoDataProvider);
                                                    } else {
                                                        CompressedVideoDataProvider compressedVideoDataProvider = new CompressedVideoDataProvider();
                                                        compressedVideoDataProvider.setOriginalFilePath(sourceFilePath);
                                                        compressedVideoDataProvider.setCompressedFilePath(outputFilePath);
                                                        compressedVideoDataProvider.setOriginalFileSize(originalFileSize);
                                                        compressedVideoDataProvider.setCompressedFileSize(compressed_file_size);
                                                        compressedVideoDataProvider.setOriginalResolution(original_resolution);
                                                        compressedVideoDataProvider.setCompressedResolution(compressed_resolution);
                                                        compressedVideoDataProvider.setCompressedVideoBitrate(compressedVideoBitrate);
                                                        compressedVideoDataProvider.setOriginalVideoBitrate(originalVideoBitrate);
                                                        compressedVideoDataProviderList.add(compressedVideoDataProvider);
                                                    }

                                                    // The whole list is stored as one JSON string;
                                                    // commit writes it synchronously before the next
                                                    // file starts.
                                                    Gson gson = new Gson();
                                                    String json = gson.toJson(compressedVideoDataProviderList);
                                                    System.out.println("json : " + json);
                                                    SharedPreferences.Editor editor = compressedVideoPref.edit();
                                                    editor.putString("COMPRESSED_VIDEO_INFO", json);
                                                    editor.commit();
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Cleared on the UI thread just before the next row
                                                            // starts, so that file's finished report can take
                                                            // the finishing branch.
                                                            isFileMetadataSavingInProgress = false;
                                                            executeBatchExtraction(position + 1);
                                                        }
                                                    });
                                                }
                                            });
                                }
                            }
                        });
                    }
                }
            };
            Config.enableStatisticsCallback(statisticsCallback);
            // Blocks this background thread until ffmpeg ends, is cancelled or fails.
            int rc = FFmpeg.execute(command);
            // Only a successful end records the file and starts the next one, through one last
            // report to the callback above.
            if (rc == Config.RETURN_CODE_SUCCESS) {
                isEncodingFinished = true;
                statisticsCallback.apply(Config.getLastReceivedStatistics());
            }
            return rc;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A file that fails is left uncompleted and the batch goes on with the next one; a
            // cancelled batch finishes the screen.
            if (result != Config.RETURN_CODE_SUCCESS && result != Config.RETURN_CODE_CANCEL) {
                Toast.makeText(MultiVideoCompressorActivity.this, getResources().getString(R.string.compression_failed), Toast.LENGTH_SHORT).show();
                executeBatchExtraction(position + 1);
            }
        }
    }

    /**
     * Shows one row per selected video from selectedVideoDataProviderList; the tasks change the
     * models and call notifyDataSetChanged to redraw.
     */
    private class SelectedAlbumAdapter extends RecyclerView.Adapter<SelectedAlbumAdapter.ViewHolder> {
        private class ViewHolder extends RecyclerView.ViewHolder {
            ImageView VideoThumbnail;
            TextView textItemTitle;
            TextView textItemSub;
            ProgressBar progress_bar;
            TextView completedTV, noAudioTV;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                VideoThumbnail = itemView.findViewById(R.id.videoThumbnail);
                textItemTitle = itemView.findViewById(R.id.textItemTitle);
                textItemSub = itemView.findViewById(R.id.textItemSub);
                progress_bar = itemView.findViewById(R.id.progress_bar);
                completedTV = itemView.findViewById(R.id.completedTV);
                noAudioTV = itemView.findViewById(R.id.noAudioTV);
            }
        }

        @NonNull
        @Override
        public SelectedAlbumAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without attaching to the parent, as RecyclerView requires; it adds the row
            // view itself.
            View view = getLayoutInflater().inflate(R.layout.selected_album_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SelectedAlbumAdapter.ViewHolder holder, int position) {
            if (holder == null) {
                return;
            }
            // Guards against a position beyond the current list size.
            if (position >= selectedVideoDataProviderList.size()) {
                return;
            }
            String videoPath = selectedVideoDataProviderList.get(position).getVideoPath();
            String videoTitle = selectedVideoDataProviderList.get(position).getVideoTitle();
            int progress = selectedVideoDataProviderList.get(position).getProgress();
            int maxProgress = selectedVideoDataProviderList.get(position).getMaxProgress();
            boolean isCompleted = selectedVideoDataProviderList.get(position).isCompleted();
            boolean isNoAudio = selectedVideoDataProviderList.get(position).isNoAudio();
            long videoDuration = selectedVideoDataProviderList.get(position).getDuration();

            holder.textItemTitle.setText(videoTitle);
            // AlbumUtils turns the millisecond duration into display text.
            String duration = AlbumUtils.convertDuration(videoDuration);
            holder.textItemSub.setText(duration);

            // Max stays 0 until the first report sets 100, so a fresh row shows an empty bar.
            holder.progress_bar.setMax(maxProgress);
            holder.progress_bar.setProgress(progress);

            // Completed wins over no-audio, which wins over the progress bar; exactly one of the
            // three views is visible.
            if (isCompleted) {
                holder.completedTV.setVisibility(View.VISIBLE);
                holder.progress_bar.setVisibility(View.GONE);
                holder.noAudioTV.setVisibility(View.GONE);
            } else if (isNoAudio) {
                holder.completedTV.setVisibility(View.GONE);
                holder.progress_bar.setVisibility(View.GONE);
                holder.noAudioTV.setVisibility(View.VISIBLE);
            } else {
                holder.completedTV.setVisibility(View.GONE);
                holder.progress_bar.setVisibility(View.VISIBLE);
                holder.noAudioTV.setVisibility(View.GONE);
            }

            // Glide decodes a thumbnail from the video file itself and shows the placeholder while
            // loading or on error.
            Glide.with(MultiVideoCompressorActivity.this)
                    .load(videoPath)
                    .error(R.drawable.placeholder)
                    .placeholder(R.drawable.placeholder)
                    .into(holder.VideoThumbnail);
        }

        @Override
        public int getItemCount() {
            return selectedVideoDataProviderList.size();
        }
    }

    /**
     * Returns [type, value]: type is CBR when the selected label contains CBR, else VBR; value is
     * the entry value whose label equals the selection, or null if none does. The two resource
     * arrays are read as parallel, index for index.
     */
    private String[] retrieveBitrateValuesFromSpinner(Spinner spin) {
        String strSpin = String.valueOf(spin.getSelectedItem()), mp3BitrateType, mp3BitrateSize = null;
        String[] bitrateEntries_values = getResources().getStringArray(R.array.mp3_bitrate_entry_values);
        String[] bitrateEntries = getResources().getStringArray(R.array.mp3_bitrate_entries);

        if (strSpin.contains("CBR")) {
            mp3BitrateType = "CBR";
        } else {
            mp3BitrateType = "VBR";
        }

        for (int i = 0; i < bitrateEntries_values.length; i++) {
            if (strSpin.equals(bitrateEntries[i])) {
                mp3BitrateSize = bitrateEntries_values[i];
            }
        }

        String[] bitrateArray = new String[2];
        bitrateArray[0] = mp3BitrateType;
        bitrateArray[1] = mp3BitrateSize;

        return bitrateArray;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Only mp3_aac registers this listener. Position 1 means copy mode, which ignores the
        // bitrate, so the bitrate spinner is disabled.
        conversion_type = position;
        if (position == 1) {
            spin.setEnabled(false);
        } else {
            spin.setEnabled(true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onBackPressed() {
        // Same confirmation as the addMoreFiles control: yes cancels ffmpeg and finishes with
        // RESULT_CANCELED after 500 ms, no only closes the dialog.
        if (isVideoCompressionInProgress) {
            String tempTitle = getResources().getString(R.string.cancel_compression_title);
            String tempMessage = getResources().getString(R.string.cancel_compression_msg);
            String tempYesLabel = getResources().getString(R.string.cancel_compression_yes);
            String tempNoLabel = getResources().getString(R.string.cancel_compression_no);
            final MaterialDialog dialog = new MaterialDialog.Builder(MultiVideoCompressorActivity.this)
                    .title(tempTitle)
                    .content(tempMessage)
                    .positiveText(tempYesLabel)
                    .negativeText(tempNoLabel)
                    .build();
            dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.cancel();
                    }

                    FFmpeg.cancel();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    setResult(Activity.RESULT_CANCELED, intent);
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
            // Outside a batch back works as usual and the result is set to RESULT_CANCELED.
            super.onBackPressed();
            setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * Uses the remainder, which is -1 for negative odd values, so -3 also counts as odd; 0 is
     * even.
     */
    boolean isOdd(int value) {
        return value % 2 != 0;
    }
}
