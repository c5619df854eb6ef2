/*
 * Builds and shows a non-cancelable promotion dialog for an Activity and records which promotions
 * the user has answered. showCustomPopup inflates the layout, fills the title, bullet list, icon
 * and banner, and wires three click handlers that share the dialog field. Both buttons clear the
 * keycustom preference and append the promotion id to a JSON string list under promopackage, using
 * getArrayList and saveArrayList. They then close the dialog and finish the Activity.
 * getBitmapFromURL and AsyncLoadBitmap provide a blocking banner download and a background task
 * that applies the result to an ImageView.
 */
package com.fenletia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import video.compressor.size.reducer.R;

public class CustoOtherApp {
     Activity context;
    /**
     * Set only when showCustomPopup creates a dialog, and read by the click handlers, so after a
     * second call every handler closes the newest dialog.
     */
    AlertDialog dialog;

    public CustoOtherApp(Activity context) {
        this.context = context;
    }

    /**
     * permotion_points and permotion_image must be non-null, and permotion_image must be
     * non-empty, since its first entry is read with get(0); an empty list throws
     * IndexOutOfBoundsException before the dialog is shown. The returned dialog is already
     * showing.
     */
    public Dialog showCustomPopup(String permotion_title, final ArrayList<String> permotion_points, ArrayList<String> permotion_image, String promotion_icon, String databaseappstoreurl, final String permotion_id, ArrayList<String> promotion_images) {
        // start initialisation view and finding
        View dialogLayout = context.getLayoutInflater().inflate(R.layout.exit_lay, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < permotion_points.size(); i++) {
            // Each point becomes a pink bold asterisk, two spaces and the text, ended by a line
            // break; for points Fast and Free this gives two such lines, which Html.fromHtml
            // renders below. Point text is not escaped, so any markup inside it is rendered too.
            stringBuilder.append("<font color='#FF4081'><b>*</b></font>  " + permotion_points.get(i) + "<br>");
        }

        ImageView image = dialogLayout.findViewById(R.id.imageSlider);
        TextView title = dialogLayout.findViewById(R.id.titlenew);
        ImageView logo_image = dialogLayout.findViewById(R.id.logo_image);
        TextView message = dialogLayout.findViewById(com.yanzhenjie.album.R.id.message);
        title.setText(permotion_title);
        message.setText(Html.fromHtml(stringBuilder.toString()));
        Button no_thanks_btn = dialogLayout.findViewById(R.id.negativeBtn);
        no_thanks_btn.setText("No Thanks");
        Button yes_want_btn = dialogLayout.findViewById(R.id.positiveBtn);
        yes_want_btn.setText("Download");
        ImageView close_view = dialogLayout.findViewById(R.id.close_view);
// end initialisation view and finding

//        start onclickListener
        // start close view img click
        close_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels without touching preferences, so a promotion closed this way is not
                // recorded and the Activity stays open.
                dialog.cancel();
            }
        });

        no_thanks_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("keycustom", false);
                editor.commit();

                // remember this promotion so it is not offered again
                ArrayList<String> keys = new ArrayList<>();
                ArrayList<String> oldkeys = getArrayList("promopackage", context);
                // With no saved list, getArrayList returns null and the new list holds just this
                // id. Nothing checks for duplicates, so an id already present is appended again.
                // Example: saved [a, b] with id c gives [a, b, c].
                if (oldkeys != null && oldkeys.size() > 0) {
                    for (int i = 0; i < oldkeys.size(); i++) {
                        keys.add(oldkeys.get(i));
                    }
                    keys.add(permotion_id);
                } else {
                    keys.add(permotion_id);
                }
                saveArrayList(keys, "promopackage", context);
                dialog.cancel();
                // Either button ends the host Activity, not just the dialog.
                context.finish();
            }
        });

        yes_want_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = permotion_id;
                // permotion_id is used as the store package id. Without an app for market URIs
                // nothing opens, and the id is still saved.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Repeats the decline button's bookkeeping exactly, so both buttons leave the same
                // saved state.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("keycustom", false);
                editor.commit();

                ArrayList<String> keys = new ArrayList<>();
                ArrayList<String> oldkeys = getArrayList("promopackage", context);
                if (oldkeys != null && oldkeys.size() > 0) {
                    for (int i = 0; i < oldkeys.size(); i++) {
                        keys.add(oldkeys.get(i));
                    }
                    keys.add(permotion_id);
                } else {
                    keys.add(permotion_id);
                }
                saveArrayList(keys, "promopackage", context);
                dialog.cancel();
                context.finish();
            }
        });
// end onclickListener

        Glide.with(context).load(promotion_icon)
                .centerCrop()
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(logo_image);

//        start loading image

        String appBannerUrl = permotion_image.get(0);
        // Only the first image URL becomes the banner; later entries are not shown.
        System.out.println("appBannerUrl : " + appBannerUrl);
        // Both callbacks return false, so Glide still applies the loaded drawable, or its own
        // failure handling, to the ImageView; the listener only logs failures.
        Glide.with(context).load(appBannerUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                System.out.println("onLoadFailed");
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(image);

//        end loading image
//      start alert dialog with transparent background
        dialogBuilder.setView(dialogLayout);
        // Because the dialog is non-cancelable, back presses and outside taps leave it open, so
        // only the close view or the two buttons dismiss it.
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        // getWindow is called after create and before show, so the transparent background replaces
        // the default dialog frame and the inflated layout's own shape shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
//      end alert dialog
        dialog.show();
        return dialog;
    }

    /**
     * Opens the connection and decodes the response on the calling thread, so it must run off the
     * main thread, as AsyncLoadBitmap does. It returns null on any IOException, and BitmapFactory
     * also returns null when the bytes are not an image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeStream(input, null, options);

        } catch (IOException e) {
            System.out.println("IOException");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * doInBackground downloads through getBitmapFromURL, and onPostExecute applies the result on
     * the main thread; execute must be called from the main thread.
     */
    private class AsyncLoadBitmap extends AsyncTask<Void, Void, Bitmap> {
        String appBannerUrl;
        ImageView imageSlider;

        public AsyncLoadBitmap(String appBannerUrl, ImageView imageSlider) {
            this.appBannerUrl = appBannerUrl;
            this.imageSlider = imageSlider;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return getBitmapFromURL(appBannerUrl);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            System.out.println("bitmap : " + bitmap.getHeight());
            imageSlider.setImageBitmap(bitmap);
        }
    }

    /**
     * Serializes the list with Gson to a JSON array string and commits it synchronously under key,
     * replacing any earlier value; for example, [a, b] is stored as ["a","b"].
     */
    public void saveArrayList(ArrayList<String> list, String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        System.out.println("appinfo : json string : " + json);
        editor.putString(key, json);
        editor.commit();
    }

    /**
     * Reads the JSON string saved by saveArrayList and parses it back into an ArrayList<String>.
     * When nothing is stored under key, the string is null and Gson returns null, which the
     * callers here test for.
     */
    public ArrayList<String> getArrayList(String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }
}
