/*
 * Shows a network image in an ImageView. A cache hit is set at once; otherwise the loading image
 * is shown and a new thread downloads, decodes and scales the picture. The result is then handed
 * to the main thread, which caches it, sets it and reports to the listener. The pause and exit
 * flags are written by callers and read by the worker thread, so they are volatile; they are
 * checked once, before the download starts.
 */
package com.galnefen.common.bitmapUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * 在后台线程下载网络图片并显示到 ImageView，结果放入 ImageCache
 */
public class ImageFetcher {

    public interface OnImageLoadedListener {
        void onImageLoaded(boolean success);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageCache imageCache;
    private int loadingImage;
    private volatile boolean exitTasksEarly = false;
    private volatile boolean pauseWork = false;

    public ImageFetcher(Context context, int imageSize) {
    }

    public void addImageCache(ImageCache cache) {
        imageCache = cache;
    }

    public void setLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void setExitTasksEarly(boolean exitEarly) {
        exitTasksEarly = exitEarly;
    }

    public void setPauseWork(boolean pause) {
        pauseWork = pause;
    }

    public void flushCache() {
    }

    public void closeCache() {
        if (imageCache != null) {
            imageCache.clear();
        }
    }

    public void loadHttpImage(final ImageView view, final String url, final int width, final int height,
            final OnImageLoadedListener listener) {
        // With no cache attached, every call downloads the image again.
        Bitmap cached = imageCache == null ? null : imageCache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // Zero means no loading image was set, so the view keeps whatever it showed before.
        if (loadingImage != 0) {
            view.setImageResource(loadingImage);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // While paused or exiting, nothing is downloaded: the view keeps the loading image
                // and the listener is told false.
                if (!exitTasksEarly && !pauseWork) {
                    try {
                        InputStream in = new URL(url).openStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    } catch (Exception e) {
                        // Any exception is turned into no bitmap; a stream that does not decode
                        // also leaves bitmap null, and both cases end in a false report.
                        bitmap = null;
                    }
                }
                // Scaling runs outside the try, so width and height must be positive; the picture
                // is stretched to exactly that size without keeping its aspect ratio.
                final Bitmap result = bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
                // The cache and the view are touched only on the main thread, because Android
                // views may not be changed from a worker thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            if (imageCache != null) {
                                imageCache.put(url, result);
                            }
                            view.setImageBitmap(result);
                        }
                        if (listener != null) {
                            listener.onImageLoaded(result != null);
                        }
                    }
                });
            }
        }).start();
    }
}
