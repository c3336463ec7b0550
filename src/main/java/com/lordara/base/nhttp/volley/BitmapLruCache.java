/*
 * Memory cache of decoded bitmaps for Volley's ImageLoader, keyed by image URL. The size limit
 * comes from the screen size, and each entry is weighed by its pixel bytes, so the cache evicts
 * least recently used bitmaps once their total bytes pass that limit.
 */
package com.lordara.base.nhttp.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;

import com.android.volley.toolbox.ImageLoader;

/**
 * Lru缓存，用于Volley加载图片
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    private BitmapLruCache(final int maxSize) {
        super(maxSize);
    }

    public BitmapLruCache(Context context) {
        this(computeCacheSize(context));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    /**
     * COUNT / 4 is integer division and equals 3, so the limit is three full-screen ARGB frames;
     * e.g. 1080×1920 gives 1080*1920*4*3 = 24,883,200 bytes.
     */
    private static int computeCacheSize(Context context) {  //计算缓存占用RAM大小
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final int WIDTH = displayMetrics.widthPixels;
        final int HEIGHT = displayMetrics.heightPixels;
        final int COUNT = 12;
        final int BYTE = 4; //每个像素点为4字节
        return WIDTH * HEIGHT * BYTE * (COUNT / 4);
    }

}
