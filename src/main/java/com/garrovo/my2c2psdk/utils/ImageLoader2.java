/*
 * One shared instance downloads an image URL on a single background thread and hands the decoded
 * bitmap to the main thread, which sets it on the view. Requests queue on that thread and run one
 * at a time in the order they were submitted. A bad URL or network failure is only printed.
 */
package com.garrovo.my2c2psdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the merchant's logo from its URL off the main thread and shows it in an image view. A
 * logo that cannot be fetched leaves the view as it is.
 */
public class ImageLoader2 {

    private static ImageLoader2 instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so posted work runs on the UI thread, the only thread allowed to
     * touch the ImageView.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ImageLoader2 getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader2();
        }
        return instance;
    }

    public void loadImage(final String url, final ImageView imageView) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the connection stream whether decoding succeeds or
                // throws.
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
