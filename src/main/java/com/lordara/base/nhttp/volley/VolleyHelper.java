package com.lordara.base.nhttp.volley;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.a.e;
import com.android.volley.h;
import com.lordara.base.app.BaseApplication;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.concurrent.ExecutorService;

public enum VolleyHelper {
    INSTANCE;

    private Context mContext;                     //上下文
    private h mRequestQueue;
    private e mImageLoader;                              //图片加载
    private ExecutorService mThreadPool;

    public void init(Context context) {
        this.mContext = context;
        OkHttpClient client = new OkHttpClient();
        client.getDispatcher().setMaxRequestsPerHost(8);
        VolleyNetwork stack = new VolleyNetwork(new OkHttpStack(client));
        File cacheDir = new File(context.getCacheDir(), "volley");
        mRequestQueue = new h(new com.android.volley.a.b(cacheDir), stack, 8);
        mImageLoader = new e(mRequestQueue, new BitmapLruCache(mContext));
        mThreadPool = BaseApplication.getExecutor();
        mRequestQueue.a();
    }

    public void addRequest(Request<?> request) {
        //向队列中添加一个新的请求
        mRequestQueue.a(request);
    }

    public void cancelAllRequests(Object tag) {
        //取消带有该tag的请求
        mRequestQueue.a(tag);
    }

    public void loadImage(final ImageView imageView, String imageUrl) {
        //加载图片，在回调中给ImageView设置bitmap
        mImageLoader.a(imageUrl, new e.d() {
            @Override
            public void a(e.c response, boolean isImmediate) {
                imageView.setImageBitmap(response.a());
            }

            @Override
            public void a(VolleyError error) {
            }
        });
    }

    public Context getContext() {
        return mContext;
    }

    public ExecutorService getThreadPool() {
        return mThreadPool;
    }

    public e getVolleyImageLoader() {
        return mImageLoader;
    }

}
