/*
 * Lets Volley send requests through OkHttp. For each request it clones the shared client, applies
 * the request's timeout to connect, read and write, and copies headers and method. For HTTPS it
 * installs a TLS context whose trust checks and hostname checks defer to the platform defaults.
 * The call runs synchronously on the calling Volley thread. The OkHttp response is then rewrapped
 * as an Apache HttpResponse: status line, streamed body entity and every header.
 */
package com.lordara.base.nhttp.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.lordara.base.debug.logger.Logger;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class OkHttpStack implements com.android.volley.toolbox.HttpStack {

    /**
     * Base client shared by all calls; it is never changed here, only cloned.
     */
    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // The clone takes this request's timeouts and TLS settings, so concurrent requests do not
        // overwrite each other's settings on the shared client.
        OkHttpClient client = this.client.clone();
        int timeoutMs = request.getTimeoutMs();
        client.setConnectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        client.setReadTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(timeoutMs, TimeUnit.MILLISECONDS);

        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder();
        builder.url(request.getUrl());
        // Request headers are added first and additional headers second. addHeader appends, so a
        // name present in both maps is sent twice.
        for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : additionalHeaders.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        applyMethod(builder, request);
        // header() replaces any Connection value added above, so every request asks the server to
        // close the connection after the response.
        builder.header("Connection", "Close");
        com.squareup.okhttp.Request okRequest = builder.build();
        try {
            if (okRequest.isHttps()) {  // 证书与主机名按系统默认方式校验
                // Initialising with a null KeyStore makes the factory use the platform's default
                // trusted CA store; element 0 is cast to X509TrustManager.
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                final X509TrustManager systemTrust = (X509TrustManager) factory.getTrustManagers()[0];
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Wrapper that logs each check and hands it, unchanged, to the system trust
                // manager, so certificate acceptance stays the platform's.
                TrustManager trustManager = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        Logger.log("OkHttpStack", "checkClientTrusted");
                        systemTrust.checkClientTrusted(chain, authType);
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        Logger.log("OkHttpStack", "checkServerTrusted");
                        systemTrust.checkServerTrusted(chain, authType);
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return systemTrust.getAcceptedIssuers();
                    }
                };
                // No key managers are given, so no client certificate is offered.
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                client.setSslSocketFactory(sslContext.getSocketFactory());
                client.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
            }
        } catch (KeyManagementException | KeyStoreException | NoSuchAlgorithmException e) {
            Logger.debug("OkHttpStack", Logger.getStackTraceString(e));
        }

        // Blocks until headers arrive; an IOException, including a timeout, propagates to Volley's
        // network layer.
        Response okResponse = client.newCall(okRequest).execute();
        BasicStatusLine responseStatus = new BasicStatusLine(toProtocolVersion(
                okResponse.protocol()), okResponse.code(), okResponse.message());
        BasicHttpResponse response = new BasicHttpResponse(responseStatus);
        response.setEntity(toHttpEntity(okResponse));
        Headers responseHeaders = okResponse.headers();
        // Headers are copied by index, so repeated names such as several Set-Cookie lines are each
        // kept.
        for (int i = 0, len = responseHeaders.size(); i < len; i++) {
            final String name = responseHeaders.name(i), value = responseHeaders.value(i);
            if (name != null) {
                response.addHeader(new BasicHeader(name, value));
            }
        }
        return response;
    }

    /**
     * The entity wraps the live byte stream rather than reading it, so the body is consumed later
     * by the caller. contentLength() is -1 when the length is unknown. Only the top-level media
     * type is set, e.g. "text" for "text/html; charset=utf-8".
     */
    private static HttpEntity toHttpEntity(Response response) throws IOException {
        BasicHttpEntity entity = new BasicHttpEntity();
        ResponseBody body = response.body();
        entity.setContent(body.byteStream());
        entity.setContentLength(body.contentLength());
        entity.setContentEncoding(response.header("Content-Encoding"));
        if (body.contentType() != null) {
            entity.setContentType(body.contentType().type());
        }
        return entity;
    }

    /**
     * Maps Volley's method constant onto the builder; the builder's default is GET when no method
     * is set.
     */
    private static void applyMethod(com.squareup.okhttp.Request.Builder builder, Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            // With a post body this becomes a POST; with a null one no method is set and the
            // request stays a GET.
            case Request.Method.DEPRECATED_GET_OR_POST:
                // 旧式请求：有post body时以POST发送
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(
                            MediaType.parse(request.getPostBodyContentType()), postBody));
                }
                break;

            case Request.Method.GET:
                builder.get();
                break;

            // POST, PUT and PATCH always carry a body, empty if the request returns none.
            case Request.Method.POST:
                builder.post(buildRequestBody(request));
                break;

            case Request.Method.PUT:
                builder.put(buildRequestBody(request));
                break;

            case Request.Method.PATCH:
                builder.patch(buildRequestBody(request));
                break;

            case Request.Method.DELETE:
                builder.delete();
                break;

            case Request.Method.HEAD:
                builder.head();
                break;

            // OPTIONS and TRACE are sent with no body.
            case Request.Method.OPTIONS:
                builder.method("OPTIONS", null);
                break;

            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;

            // Any other method constant throws IllegalStateException before the request is sent.
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * Converts OkHttp's negotiated protocol for the Apache status line; SPDY_3 is reported as SPDY
     * 3.1. A protocol not listed here throws IllegalAccessError.
     */
    private static ProtocolVersion toProtocolVersion(Protocol protocol) {
        switch (protocol) {
            case HTTP_1_0:
                return new ProtocolVersion("HTTP", 1, 0);
            case HTTP_1_1:
                return new ProtocolVersion("HTTP", 1, 1);
            case SPDY_3:
                return new ProtocolVersion("SPDY", 3, 1);
            case HTTP_2:
                return new ProtocolVersion("HTTP", 2, 0);
        }
        throw new IllegalAccessError("Unknown protocol");
    }

    /**
     * A null body is replaced by an empty array so RequestBody.create always gets data.
     * MediaType.parse returns null for an unparseable content type, and the body then has no type.
     */
    private static RequestBody buildRequestBody(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        return RequestBody.create(MediaType.parse(request.getBodyContentType()),
                (body == null) ? new byte[0] : body);
    }

}
