/*
 * Process-wide singleton holding the request queue and image loader. init must run before any
 * other method, because until then the queue and loader fields are null.
 */
package com.lordara.base.nhttp.volley;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;
import com.lordara.base.app.BaseApplication;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.concurrent.ExecutorService;

public enum VolleyHelper {
    INSTANCE;

    private Context mContext;                     //上下文
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;                              //图片加载
    private ExecutorService mThreadPool;

    /**
     * Builds the transport chain OkHttpClient → OkHttpStack → VolleyNetwork. Responses are cached
     * on disk under cacheDir/volley, and the queue runs 8 network threads. OkHttp allows at most 8
     * concurrent requests per host.
     */
    public void init(Context context) {
        this.mContext = context;
        OkHttpClient client = new OkHttpClient();
        client.getDispatcher().setMaxRequestsPerHost(8);
        VolleyNetwork stack = new VolleyNetwork(new OkHttpStack(client));
        File cacheDir = new File(context.getCacheDir(), "volley");
        mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), stack, 8);
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(mContext));
        mThreadPool = BaseApplication.getExecutor();
        // Started last, so requests added once the queue has started see a fully built network,
        // cache and image loader.
        mRequestQueue.start();
    }

    public void addRequest(Request<?> request) {
        //向队列中添加一个新的请求
        mRequestQueue.add(request);
    }

    public void cancelAllRequests(Object tag) {
        //取消带有该tag的请求
        mRequestQueue.cancelAll(tag);
    }

    /**
     * Volley calls onResponse first with isImmediate true, holding the cached bitmap or null, so
     * the view is cleared until the real bitmap arrives. Errors are ignored and leave the view as
     * it is.
     */
    public void loadImage(final ImageView imageView, String imageUrl) {
        //加载图片，在回调中给ImageView设置bitmap
        mImageLoader.get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                imageView.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    public Context getContext() {
        return mContext;
    }

    public ExecutorService getThreadPool() {
        return mThreadPool;
    }

    public ImageLoader getVolleyImageLoader() {
        return mImageLoader;
    }

}
