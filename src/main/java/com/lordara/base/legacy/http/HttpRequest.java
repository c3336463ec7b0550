/*
 * Holds the URL, method flag and raw body bytes of one request; HttpClient reads them when it
 * builds the call.
 */
package com.lordara.base.legacy.http;

public class HttpRequest {

    private String url;
    // 0 is GET, 1 is POST
    private int method = 0;
    /**
     * Sent only when method is 1; stays null for a GET.
     */
    private byte[] body;

    public HttpRequest(String url) {
        this.url = url;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getBody() {
        return body;
    }
}
