/*
 * Rewrites URLs so that listed hosts point to the domain in the ro.mos.host property. normalizeUrl
 * splits the URL, passes the host through rewriteHost, and rebuilds the string. When the property
 * is empty, or the host is not in the list, the host stays as it is.
 */
package com.lordara.base.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;

/**
 * A tool for re-writing the hosts of a known domain list when the mos host property is set.
 */
public class HostUtils {

    private static final String[] HOSTS = {
        "up.firstvendor.example",
        "ss.firstvendor.example",
        "oo.firstvendor.example",
        "jbk.firstvendor.example",
        "env.firstvendor.example",
        "dsksrc3.firstvendor.example",
        "desktop3.firstvendor.example",
        "d3rep.firstvendor.example",
        "console.firstvendor.example",
        "ck.firstvendor.example",
        "afw.firstvendor.example",
        "wth.firstvendor.example",
        "lurep.firstvendor.example",
        "3rd.secondvendor.example",
        "mos.secondvendor.example",
        "dauthnc.secondvendor.example",
        "dauth.firstvendor.example",
        "dauth2.firstvendor.example",
        "dauth3.thirdvendor.example",
        "mode.secondvendor.example",
    };

    /**
     * Filled from HOSTS in the static block below, so each lookup is an exact, case-sensitive
     * match on the full host name.
     */
    private static final HashSet<String> hostSet = new HashSet<>();

    static {
        Collections.addAll(hostSet, HOSTS);
    }

    /**
     * Mos cluster domain.
     */
    private static final String mosHost = PropertyUtils.get("ro.mos.host", null);

    /**
     * Rewrite host when needed.
     */
    private static String rewriteHost(String host) {
        // The property is read once when the class loads, so a later change to it is not seen.
        if (StringUtils.isEmpty(mosHost)) {
            return host;
        }

        if (!StringUtils.isEmpty(host) && hostSet.contains(host)) {
            // Only the last two labels are swapped, e.g. "up.firstvendor.example" with property
            // "m.test" gives "up.m.test".
            String[] tokens = host.split("\\.");
            String lastTwoLabels = "";
            if (tokens.length >= 2) {
                lastTwoLabels = tokens[tokens.length - 2] + "." + tokens[tokens.length - 1];
            }
            host = host.replace(lastTwoLabels, mosHost);
        }
        return host;
    }

    /**
     * Handle url to re-writing hosts.
     */
    public static String normalizeUrl(String url) {
        try {
            URL u = new URL(url);
            String protocol = u.getProtocol();
            String host = u.getHost();
            int port = u.getPort();
            String path = u.getPath();
            String query = u.getQuery();
            host = rewriteHost(host);
            // The rebuilt URL keeps only protocol, host, port, path and query, so user info and
            // any fragment are lost. getPort is -1 when the URL has no explicit port.
            url = protocol
                + "://"
                + host
                + (port == -1 ? "" : ":" + port)
                + (path == null ? "" : path)
                + (query == null ? "" : "?" + query);
        } catch (MalformedURLException e) {
        }
        // A malformed URL comes back unchanged.
        return url;
    }
}
