/*
 * Single registry for HTTP requests. doRequest assigns a UUID id without hyphens, then on the
 * Volley thread pool creates a RequestTask, registers it by id and by callback, and starts it.
 * Cancelling by id, by callback or for everything goes through removeRequest, which cancels the
 * Volley requests, marks the task cancelled and drops it from the id map. Both maps are
 * ConcurrentHashMaps, but the per-callback lists are plain ArrayLists that are changed only inside
 * synchronized methods. The demo flag makes RequestTask load bundled JSON instead of using the
 * network.
 */
package com.lordara.base.nhttp;

import com.lordara.base.nhttp.base.BaseRequest;
import com.lordara.base.nhttp.callback.HttpCallback;
import com.lordara.base.nhttp.volley.VolleyHelper;
import com.lordara.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public enum RequestManager {

    INSTANCE;

    private final ConcurrentHashMap<String, RequestTask> taskMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<HttpCallback, List<RequestTask>> observerMap = new ConcurrentHashMap<>();

    private boolean enableHostFilter = true;
    private boolean isDemo = false;



    public void setUDPPostfixHost(String postfixHost) {
        HttpQReporter.INSTANCE.init(postfixHost);
    }

    public boolean isHostFilterEnable() {
        return enableHostFilter;
    }

    public void setHostFilterEnable(boolean enable) {
        this.enableHostFilter = enable;
    }

    public boolean isDemo() {
        return isDemo;
    }

    public void setDemo(boolean demo) {
        this.isDemo = demo;
    }


    public String doRequest(final HttpCallback httpCallback, final BaseRequest request, final Class<?> responseClass) {
        String taskId = createTaskId();
        // The id is set on the request before the task exists, so the caller gets it back at once.
        request.setId(taskId);

        Runnable requestRunnable = new Runnable() {
            @Override
            public void run() {
                RequestTask task = new RequestTask(request, httpCallback, responseClass);
                addRequestWithId(request.getId(), task);
                addRequestWithObserver(httpCallback, task);
                task.start();
            }
        };
        // Registration runs later on a pool thread; until it does, isLoading gives false and
        // cancelling by this id finds no task.
        VolleyHelper.INSTANCE.getThreadPool().execute(requestRunnable);

        return request.getId();
    }

    private void addRequestWithId(String requestId, RequestTask requestTask) {
        taskMap.put(requestId, requestTask);
    }

    /**
     * The list for a callback is created on first use; a null callback registers nothing, so its
     * tasks live only in taskMap.
     */
    private synchronized void addRequestWithObserver(HttpCallback observer, RequestTask requestTask) {
        if (null != observer) {
            List<RequestTask> requestTasks = observerMap.get(observer);
            if (requestTasks == null) {
                requestTasks = new ArrayList<>();
                observerMap.put(observer, requestTasks);
            }
            requestTasks.add(requestTask);
        }
    }

    /**
     * removeRequest is used instead of removeRequestById, so the list being iterated is not
     * changed inside the loop; the whole list is then dropped at once.
     */
    private synchronized void removeRequestsByObserver(HttpCallback observer) {
        if (null != observer) {
            List<RequestTask> requestTasks = observerMap.get(observer);
            if (null != requestTasks) {
                for (RequestTask task : requestTasks) {
                    if (null != task) {
                        removeRequest(task);
                    }
                }
            }
            observerMap.remove(observer);
        }
    }

    protected void removeRequestAll() {
        // The key set is a live view of the ConcurrentHashMap, and its iterator tolerates the
        // removals made during the loop.
        Set<String> requestIds = taskMap.keySet();
        for (String id : requestIds) {
            removeRequestById(id);
        }
    }


    protected void removeRequestById(String requestId) {
        // Null or empty ids are ignored.
        if (StringUtils.isEmpty(requestId)) {
            return;
        }

        RequestTask task = taskMap.get(requestId);
        if (task != null) {
            // The task is cancelled first and then unregistered from its callback's list, and the
            // list is dropped once it is empty.
            removeRequest(task);
            removeRequestObserver(task);
        }
    }

    private synchronized void removeRequestObserver(RequestTask task) {
        HttpCallback listener = task.getListener();
        if (null != listener) {
            List<RequestTask> requestTasks = observerMap.get(listener);
            if (requestTasks != null) {
                requestTasks.remove(task);
                if (requestTasks.size() == 0) {
                    observerMap.remove(listener);
                }
            }
        }
    }

    /**
     * Cancels the Volley requests tagged with this id and marks the task as not loading and
     * cancelled before unregistering it.
     */
    private void removeRequest(RequestTask task) {
        String reqId = task.getRequestId();
        VolleyHelper.INSTANCE.cancelAllRequests(reqId);
        task.setLoading(false);
        // cancel also removes any pending retry message, so a scheduled retry cannot restart the
        // task.
        task.cancel();
        taskMap.remove(reqId);
    }

    public boolean isLoading(String requestId) {
        boolean rs = false;
        if (!StringUtils.isEmpty(requestId)) {
            RequestTask task = taskMap.get(requestId);
            // True only while the task is registered and its loading flag is set; unknown or empty
            // ids give false.
            rs = task != null && task.isLoading();
        }
        return rs;
    }

    public void cancelRequestAll() {
        removeRequestAll();
    }

    public void cancelRequest(String requestId) {
        removeRequestById(requestId);
    }

    public void cancelRequest(HttpCallback observer) {
        removeRequestsByObserver(observer);
    }


    private String createTaskId() {
        // Random UUID with the hyphens removed, giving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
