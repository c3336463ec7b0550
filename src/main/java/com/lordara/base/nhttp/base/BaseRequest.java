/*
 * Describes one HTTP call for RequestManager: subclasses supply the method, path and body, and
 * callers chain setters for timeout, retry limit, headers, query pieces and objects to encrypt.
 * reqUrl builds the final URL once and caches it. It adds a scheme and may normalize the host, and
 * for V2 requests it appends encrypted i and e parameters before joining extraQuery. Retry state
 * lives in retryCounter, which increaseRetryCounter bumps and which hasAttemptRemaining and
 * retryInterval read.
 */
package com.lordara.base.nhttp.base;

import com.lordara.base.bean.BoxIDInfo;
import com.lordara.base.nhttp.RequestManager;
import com.lordara.base.nhttp.callback.HttpCallback;
import com.lordara.base.nhttp.codec.CipherJson;
import com.lordara.base.nhttp.volley.VolleyHelper;
import com.lordara.base.util.HostUtils;
import com.lordara.base.util.StringUtils;
import com.lordara.base.util.UrlUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class BaseRequest {

    ////////////////////////////////////////////////////////////////////////////
    //                                                                        //
    //                             公开方法                                    //
    //                                                                        //
    ////////////////////////////////////////////////////////////////////////////

    public abstract int method();

    public abstract String apiUrl();

    public abstract byte[] postContent();

    /**
     * V2 is the default; it makes reqUrl add encrypted query parameters and PostRequest encrypt
     * the body.
     */
    public ReqType reqType() {
        return ReqType.V2;
    }

    public int timeout() {
        return timeout;
    }

    public BaseRequest setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public int maxRetry() {
        return maxRetry;
    }

    public BaseRequest setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
        return this;
    }

    protected Object getPostObject() {
        return postObject;
    }

    public BaseRequest setPostObject(Object postObject) {
        this.postObject = postObject;
        return this;
    }

    /**
     * Only reqUrl reads this object, and only for V2 requests, where it is encrypted into the e
     * query parameter; setting it after the URL is cached has no effect.
     */
    public BaseRequest setParamObject(Object obj) {
        this.paramObject = obj;
        return this;
    }

    /**
     * Each entry is appended as &key=value with no URL encoding, in the map's iteration order, so
     * {a=1, b=2} adds &a=1&b=2; a null map throws.
     */
    public BaseRequest addExtraQuery(Map<String, String> map) {
        String query = "";
        for (String key : map.keySet()) {
            query += "&" + key + "=" + map.get(key);
        }
        extraQuery += query;
        return this;
    }

    /**
     * The raw text goes after an ampersand, so pass key=value pairs without a leading separator.
     */
    public BaseRequest addExtraQuery(String query) {
        extraQuery += "&" + query;
        return this;
    }

    public BaseRequest addExtraQuery(String key, String value) {
        extraQuery += "&" + key + "=" + value;
        return this;
    }

    /**
     * The map is created lazily, so headers() returns null until the first header is added; a
     * repeated key replaces the earlier value.
     */
    public void addHeader(String key, String value) {
        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }
        mHeaders.put(key, value);
    }

    public void addHeaders(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        for (String key : map.keySet()) {
            addHeader(key, map.get(key));
        }
    }

    public Map<String, String> headers() {
        return mHeaders;
    }

    public void setId(String id) {
        taskId = id;
    }

    public String getId() {
        return taskId;
    }

    public boolean isFixed() {
        return isFixed;
    }

    public BaseRequest setFixed(boolean fixed) {
        isFixed = fixed;
        return this;
    }

    public BaseRequest setBoxIDInfo(BoxIDInfo info) {
        mBoxIDInfo = info;
        return this;
    }

    /**
     * The URL is built only while the cached value is empty and later calls return the cache, so
     * query pieces added afterwards are ignored. Synchronization keeps concurrent first calls from
     * appending the i and e parameters twice.
     */
    public synchronized String reqUrl() {
        if (StringUtils.isEmpty(reqUrl)) {
            reqUrl = addScheme(apiUrl());
            // Fixed requests skip host normalization even when the filter is enabled.
            if (RequestManager.INSTANCE.isHostFilterEnable() && !isFixed()) {
                reqUrl = HostUtils.normalizeUrl(reqUrl);
            }
            // 针对V2加密算法的协议
            if (reqType() == ReqType.V2) {
                // An explicitly set BoxIDInfo wins; otherwise one is built from the Volley
                // context.
                BoxIDInfo info = mBoxIDInfo == null ? BoxIDInfo.newInstance(VolleyHelper.INSTANCE.getContext()) : mBoxIDInfo;
                String boxIdInfoStr;
                // An encryption failure is printed and leaves an empty value, so the i parameter
                // is still sent.
                try {
                    boxIdInfoStr = CipherJson.encryptToString(info);
                } catch (Exception e) {
                    e.printStackTrace();
                    boxIdInfoStr = "";
                }
                addExtraQuery("i", boxIdInfoStr);

                if (paramObject != null) {
                    String eStr;
                    try {
                        eStr = CipherJson.encryptToString(paramObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                        eStr = "";
                    }
                    addExtraQuery("e", eStr);
                }
            }
            // Every non-empty extraQuery starts with &, so a URL with no query turns its first &
            // into ?: path plus &i=X&e=Y becomes path?i=X&e=Y. replaceFirst takes a regex, but a
            // bare & matches itself.
            if (UrlUtils.hasQuery(reqUrl)) {
                reqUrl += extraQuery;
            } else {
                reqUrl += extraQuery.replaceFirst("&", "?");
            }
        }
        return reqUrl;
    }

    private String addScheme(String url) {
        if (url == null) {
            url = "http://";
        } else if (!url.startsWith("http://")
                && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        return url;
    }

    public void increaseRetryCounter() {
        retryCounter++;
    }

    public boolean hasAttemptRemaining() {
        return maxRetry() == -1 // 无限重试
                || retryCounter < maxRetry(); // 重试次数少于最大重试次数
    }

    /**
     * Exponential backoff in seconds, capped at MAX_RETRY_INTERVAL. Counter 0 gives 1000 ms, 3
     * gives 8000 ms, and 5 reaches the 32000 ms cap, where it stays for any larger counter.
     */
    public long retryInterval() {
        // The shift is guarded because shifting a long by 63 or more would go negative or wrap, so
        // those counters go straight to the cap.
        long interval = retryCounter < Long.SIZE - 1 ? 1L << retryCounter : MAX_RETRY_INTERVAL;
        interval = interval <= MAX_RETRY_INTERVAL ? interval : MAX_RETRY_INTERVAL;
        return TimeUnit.SECONDS.toMillis(interval);
    }

    /**
     * Hands this request, the callback and the target class to RequestManager and returns its
     * String result.
     */
    public String execute(HttpCallback callback, Class<?> clazz) {
        return RequestManager.INSTANCE.doRequest(callback, this, clazz);
    }

    ////////////////////////////////////////////////////////////////////////////
    //                                                                        //
    //                              内部对象                                   //
    //                                                                        //
    ////////////////////////////////////////////////////////////////////////////

    private String taskId;
    private Map<String, String> mHeaders;
    private BoxIDInfo mBoxIDInfo;

    private Object paramObject;
    private Object postObject;

    private int timeout = 30000;
    private int maxRetry = 3;
    /**
     * Changed only by increaseRetryCounter; it drives both hasAttemptRemaining and the backoff
     * length.
     */
    private int retryCounter = 0;

    /**
     * Collects &-prefixed query pieces until reqUrl joins them onto the URL.
     */
    private String extraQuery = "";
    /**
     * An empty value means the URL has not been built yet.
     */
    private volatile String reqUrl = "";

    private boolean isFixed = false;

    /**
     * The cap in seconds, before retryInterval converts it to milliseconds.
     */
    private static final long MAX_RETRY_INTERVAL = 32;
}
