package com.cybevio.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one image URL off the main thread and hands the decoded bitmap to the listener on the
 * main thread. A URL that cannot be read or decoded gives null.
 */
public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = ImageDownloader.class.getSimpleName();

    public interface ImageDownloaderListener {
        public void downloaded(Bitmap bitmap);
    }

    ImageDownloaderListener mListener;

    public ImageDownloader(ImageDownloaderListener listener) {
        mListener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap bitmap = null;
        try {
            InputStream in = new URL(urls[0]).openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            Logger.log(TAG, "Could not download " + urls[0] + " " + e.getMessage());
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        mListener.downloaded(bitmap);
    }
}
