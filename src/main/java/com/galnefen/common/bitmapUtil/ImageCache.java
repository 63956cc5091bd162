/*
 * Keeps decoded bitmaps in memory keyed by URL and evicts the least recently used ones once their
 * total size passes the limit. Both the limit and each bitmap's size are counted in kilobytes.
 */
package com.galnefen.common.bitmapUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存
 */
public class ImageCache {

    public static class ImageCacheParams {
        int memCacheSize = 1024 * 1024;

        public ImageCacheParams(Context context, String diskCacheDirName) {
        }

        // 内存缓存占可用内存的比例（KB）
        public void setMemCacheSizePercent(Context context, float percent) {
            // Fraction of the heap limit in KB: 0.25 with a maxMemory of 67108864 bytes gives 0.25
            // * 67108864 / 1024 = 16384.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    private final LruCache<String, Bitmap> memoryCache;

    public ImageCache(ImageCacheParams params) {
        memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts each bitmap in KB, the same unit as memCacheSize, so the LruCache limit
                // compares like with like.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    Bitmap get(String url) {
        return memoryCache.get(url);
    }

    void put(String url, Bitmap bitmap) {
        memoryCache.put(url, bitmap);
    }

    void clear() {
        // Empties the cache but keeps the object, so later get and put calls still work.
        memoryCache.evictAll();
    }
}
