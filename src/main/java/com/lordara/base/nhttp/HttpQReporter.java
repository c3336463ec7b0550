/*
 * Sends one UDP quality report per HTTP result. Each report carries the formatted request URL and
 * the result code under event code 256, with the host postfix given to init.
 */
package com.lordara.base.nhttp;

import com.lordara.base.nhttp.base.BaseRequest;
import com.lordara.base.util.UrlUtils;
import com.zalnotix.base.reporter.UDPEvent;

public enum HttpQReporter {

    INSTANCE;

    private String postfixHost;

    public void init(String postfixHost) {
        this.postfixHost = postfixHost;
    }

    public void report(BaseRequest request,short errCode){
        UDPEvent httpQ = new UDPEvent((short) 256);
        httpQ.setLogTag("HTTP QUALITY")
                .addValues(UrlUtils.format(request.reqUrl()), errCode)
                .prefix("hevent").postfix(postfixHost).report();

    }

}
