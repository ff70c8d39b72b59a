/*
 * Background task that fills in what a batch of VideoEntry records lacks. doInBackground asks the
 * API client to download a thumbnail for each entry not yet stored offline, and to fetch metadata
 * for each entry with no title or a zero sortOrder, passing itself as the callback. onSuccess
 * tells the two kinds of reply apart by type. A String reply marks a downloaded thumbnail file,
 * which is reshaped with the icon mask and saved over itself. Any other reply is taken as a Pair
 * of title and duration and stored through DataStore.
 */
package com.evvezo.kidsworld.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Pair;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.VideoEntry;
import com.evvezo.kidsworld.listeners.ResponseCallback;

import java.io.File;
import java.io.FileOutputStream;

final class ThumbnailLoadTask extends AsyncTask implements ResponseCallback {

    final VideoCategoryActivity activity;

    ThumbnailLoadTask(final VideoCategoryActivity a) {
        activity = a;
    }

    /**
     * The key names the downloaded file in the app's private files directory; the same name is
     * used to write the masked result back.
     */
    @Override
    public void onSuccess(final String key, final Object returnValue) {
        if (returnValue instanceof String) {
            Context baseContext = ChimaApplication.getInstance().getBaseContext();

            // The mask bitmap sets the size of the final icon: its width and height become the
            // output dimensions.
            Bitmap mask = BitmapFactory.decodeResource(baseContext.getResources(),
                    R.drawable.video_icon_mask);

            int iconWidth = mask.getWidth();
            int iconHeight = mask.getHeight();

            /**
             * Next get the bitmap for the file we downloaded
             */
            BitmapFactory.Options filterOptions = new BitmapFactory.Options();
            filterOptions.outHeight = iconHeight;
            filterOptions.outWidth = iconWidth;
            Bitmap thumbnail = BitmapFactory.decodeFile(
                    baseContext.getFilesDir() + File.separator + key, filterOptions
            );
            // A missing, empty or undecodable download is left as it is.
            if (thumbnail == null) {
                return;
            }

            /**
             * Apply some weird bitmap magic to mask the original image with the shape
             * defined by the mask
             */
            Bitmap resultingImage = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
            // The mask is drawn first, and SRC_IN then keeps the thumbnail's pixels only where the
            // mask has alpha. The thumbnail is stretched to the mask's rectangle, so any aspect
            // ratio is forced to the mask's.
            Canvas canvas = new Canvas(resultingImage);
            canvas.drawBitmap(mask, 0f, 0f, null);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(
                    thumbnail,
                    new Rect(0, 0, thumbnail.getWidth(), thumbnail.getHeight()),
                    new Rect(0, 0, mask.getWidth(), mask.getHeight()),
                    paint
            );

            /**
             * Finally, write the file out
             */
            try {
                FileOutputStream os = baseContext.openFileOutput(key, Context.MODE_PRIVATE);
                // PNG is lossless, so the quality value of 90 has no effect on the output.
                resultingImage.compress(Bitmap.CompressFormat.PNG, 90, os);
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Any reply that is not a String is cast to a Pair whose first item is the title and
            // second the duration. These are stored for the video identified by key.
            Pair p = (Pair) returnValue;
            String videoTitle = (String) p.first;
            int duration = (Integer) p.second;
            DataStore.getInstance().updateVideo(key, videoTitle, duration);
        }

    }

    /**
     * Failures of either request are ignored; the entry stays as it was and nothing is retried.
     */
    @Override
    public void onError(final String message, final Object payload) {
    }

    /**
     * Expects a VideoEntry array as the task's parameters. Requests are issued in array order, and
     * their replies arrive through the ResponseCallback methods.
     */
    protected Object doInBackground(final Object[] videoArray) {

        for (VideoEntry entry : (VideoEntry[]) videoArray) {
            // The offline check uses the activity's base context, so the activity must still exist
            // while the task runs.
            if (!entry.isAvailableOffline(activity.getBaseContext())) {
                ChimaApplication.getInstance().getApiClient().downloadThumbnail(entry, entry.localFileName(), this);
            }

            //Also, if there is missing info in the entry, populate the missing fields
            //If we know this is not the case, save the codepath of fetching duration
            //and title
            if (null == entry.title || 0 == entry.sortOrder) {
                ChimaApplication.getInstance().getApiClient().fetchVideoMetadata(entry, this);
            }
        }

        return null;
    }
}
