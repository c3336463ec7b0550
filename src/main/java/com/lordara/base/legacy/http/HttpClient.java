/*
 * Runs one HTTP request at a time on its own worker thread with OkHttp and reports progress as
 * Message objects through a MessageDispatcher. start stores the request and spawns a
 * HttpTaskWorker, whose executeRequest builds the call, records the response code via
 * onResponseCode, then dispatches status messages and, for a 200 response, the body in chunks of
 * up to bufferSize bytes. The running flag is shared between the caller and the worker: start sets
 * it, any final status clears it, and while it is set further start calls are ignored.
 */
package com.lordara.base.legacy.http;

import android.os.Looper;
import android.os.Message;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.legacy.message.MessageDispatcher;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class HttpClient {

    private Thread thread;
    private HttpRequest request;

    /**
     * Timeouts in milliseconds; values of zero or below leave OkHttp's defaults in place.
     */
    private int readTimeout = -1;
    private int connectTimeout = -1;
    /**
     * Chunk capacity of 1048576 bytes (1024 * 1024), also used as the BufferedInputStream buffer
     * size.
     */
    private int bufferSize = 1024 * 1024;

    /**
     * volatile because the worker thread writes it and start reads it on the calling thread.
     */
    private volatile boolean running = false;
    /**
     * Reset for each request and filled from the response body; OkHttp reports -1 when the length
     * is unknown.
     */
    private long contentLength = 0;
    private int responseCode = -1;

    private MessageDispatcher handler = new MessageDispatcher();


    /**
     * A call made while a previous task is still running does nothing, so that request is dropped
     * rather than queued.
     */
    public void start(HttpRequest request) {
        if (!running) {
            this.request = request;
            running = true;
            contentLength = 0;
            thread = new Thread(new HttpTaskWorker());
            thread.start();
            Logger.log("HttpClient", "http task " + thread.getId() + " begin | url = " + request.getUrl());
        }
    }

    private class HttpTaskWorker implements Runnable {

        // status 298 carries a chunk of the response body
        private void sendChunk(byte[] chunk) {
            Message msg = new Message();
            msg.what = 298;
            msg.obj = chunk;
            handler.dispatch(msg);
        }

        // every status except 299 (still receiving content) ends the task
        private void changeStatus(int status) {
            Message msg = new Message();
            msg.what = status;
            handler.dispatch(msg);
            if (299 != status) {
                // Clearing running here also ends the body read loop and lets start accept the
                // next request.
                running = false;
            }

            Logger.log("HttpClient", "http task " + Thread.currentThread().getId() + " change status to " + status);
        }

        private void executeRequest() {
            Response response = null;

            OkHttpClient client = new OkHttpClient();
            if (connectTimeout > 0) client.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            if (readTimeout > 0) client.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);

            Request.Builder builder = new Request.Builder();
            // Connection: Close asks the server not to keep the connection open after this
            // response.
            builder.url(request.getUrl())
                    .header("Connection", "Close");
            // method 1 is POST
            if (1 == request.getMethod()) {
                // The request's bytes are sent as they are, labelled application/octet-stream.
                builder.post(RequestBody.create(MediaType.parse("application/octet-stream"), request.getBody()));
            }
            Request httpRequest = builder.build();

            try {
                // execute blocks this worker thread until the response arrives; network errors
                // surface as the exceptions caught below.
                response = client.newCall(httpRequest).execute();
                int responseCode = response.code();
                // Recorded before any status is dispatched, so an override also sees the 598 and
                // 599 codes from the catch blocks, though not 499.
                onResponseCode(httpRequest.urlString(), responseCode);
                BufferedInputStream buffer;
                switch (responseCode) {
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        changeStatus(responseCode);
                        break;
                    case HttpURLConnection.HTTP_OK:
                        contentLength = response.body().contentLength();
                        // 299 goes out first so receivers know body chunks follow.
                        changeStatus(299);
                        buffer = new BufferedInputStream(response.body().byteStream(), bufferSize);
                        byte[] buf = new byte[2048];
                        byte[] dataBuffer = new byte[bufferSize];
                        int offset = 0;
                        int len;
                        // Reads up to 2048 bytes at a time and flushes dataBuffer only when the
                        // next read would overflow it: after 512 full reads offset is 1048576, the
                        // 513th read makes offset + len exceed bufferSize, so 1048576 bytes are
                        // sent and the new data starts at 0. The read runs before running is
                        // checked, so one more read happens after running clears.
                        while ((len = buffer.read(buf)) > 0 && running) {
                            if (offset + len > bufferSize) {
                                sendChunk(Arrays.copyOf(dataBuffer, offset));
                                offset = 0;
                            }
                            System.arraycopy(Arrays.copyOf(buf, len), 0, dataBuffer, offset, len);
                            offset += len;
                        }
                        // Sends the remainder, so the last chunk can be shorter than bufferSize;
                        // an empty body sends no chunk.
                        if (offset > 0) {
                            sendChunk(Arrays.copyOf(dataBuffer, offset));
                        }
                        buffer.close();
                        // If running was cleared during the read, no final status is sent for this
                        // code.
                        if (running) changeStatus(responseCode);
                        break;
                    default:
                        // Any code other than 200 and 204 ends the task without reading the body.
                        changeStatus(responseCode);
                }

            } catch (ConnectException connectException) {
                Logger.log("HttpClient", "ConnectException when calling " + httpRequest.urlString());
                // Connect failures are reported as 598 and read timeouts as 599, each passed
                // through onResponseCode like a server code.
                onResponseCode(httpRequest.urlString(), 598);
                changeStatus(598);
            } catch (SocketTimeoutException socketTimeoutException) {
                Logger.log("HttpClient", "SocketTimeoutException when calling " + httpRequest.urlString());
                onResponseCode(httpRequest.urlString(), 599);
                changeStatus(599);
            } catch (Exception e) {
                e.printStackTrace();
                // Any other failure ends the task with 499 without calling onResponseCode.
                changeStatus(499);
            }

            // response stays null when execute threw, so only a received response has its body
            // closed.
            if (response != null) {
                try {
                    response.body().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            // Gives the worker thread a Looper, which Android requires before a Handler can be
            // created on that thread.
            Looper.prepare();
            executeRequest();
            Logger.log("HttpClient", "http task " + Thread.currentThread().getId() + " finish");
        }
    }

    /**
     * Called on the worker thread; keeps the latest code in responseCode and logs it. Overrides
     * add reporting and call this first.
     */
    public void onResponseCode(String url, int code) {
        this.responseCode = code;
        Logger.log("HttpClient", "url = " + url + " | response code = " + code);
    }


}
