/*
 * Builds request URLs and bodies from JSON-serialized RestfulEntity objects and sends them through
 * the inherited get and post. send picks a scheme by path: URIs with a version segment such as
 * /v2/ get an i parameter and, for params, an e parameter holding a four-character prefix plus the
 * JSON, while other URIs get a single info parameter with the JSON. Each value passes through
 * urlEncode, which encrypts and Base64-encodes first when cipher is set. Errors are printed and
 * swallowed, so a rejected object sends nothing.
 */
package com.lordara.base.legacy.http;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.legacy.crypto.Encryptor;
import com.lordara.base.util.StringUtils;
import com.lordara.base.util.UrlUtils;
import com.zalnotix.base.reporter.UDPEvent;

import java.net.URLEncoder;
import java.util.regex.Pattern;

public class RestfulRequester extends SimpleHttpClient {

    private Encryptor cipher;
    /**
     * Last built URL, overwritten by each send.
     */
    private String currentUri;
    private int encodeMode = 1;
    /**
     * HTML escaping is off so characters such as < and = stay literal in the JSON, and null fields
     * are written out instead of being dropped.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /**
     * With no entity the request is a GET.
     */
    public void send(String uri, Object params, String extra) {
        if (isVersionedPath(uri)) {
            buildEncryptedUri(uri, params, extra);
        } else {
            buildPlainUri(uri, params, extra);
        }

    }

    /**
     * With an entity the request is a POST whose body is the entity's JSON.
     */
    public void send(String uri, Object params, String extra, Object entity) {
        if (isVersionedPath(uri)) {
            buildEncryptedUriWithBody(uri, params, extra, entity);
        } else {
            buildPlainUriWithBody(uri, params, extra, entity);
        }
    }

    private void buildPlainUri(String uri, Object params, String extra){
        try {
            currentUri = uri;
            if (params != null) {
                // Throwing here skips get entirely; the catch below only prints the stack trace.
                if (!isRestfulEntity(params.getClass())) throw new NotRestfulEntityException();
                // "?" starts the query unless uri already has one, in which case "&" joins it:
                // "/a" becomes "/a?info=..." and "/a?x=1" becomes "/a?x=1&info=...".
                currentUri += (UrlUtils.hasQuery(uri) ? "&" : "?") + "info=" + urlEncode(GSON.toJson(params), cipher);
            }
            if (!StringUtils.isEmpty(extra)) {
                // extra is appended verbatim with no separator added, so it has to carry its own
                // "&".
                currentUri += extra;
            }
            get(currentUri);
            Logger.log("RestfulRequester", "full uri = " + currentUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildPlainUriWithBody(String uri, Object params, String extra, Object entity) {
        try {
            currentUri = uri;
            if (params != null) {
                if (!isRestfulEntity(params.getClass())) throw new NotRestfulEntityException();
                currentUri += (UrlUtils.hasQuery(uri) ? "&" : "?") + "info=" + urlEncode(GSON.toJson(params), cipher);
            }
            if (!StringUtils.isEmpty(extra)) {
                currentUri += extra;
            }
            if(!isRestfulEntity(entity.getClass())) throw new NotRestfulEntityException();
            String body = GSON.toJson(entity);
            // Without cipher the JSON bytes are posted as they are; with one they are encrypted
            // and Base64-encoded without line breaks.
            if (cipher == null) {
                post(currentUri, body.getBytes());
            } else {
                byte[] temp = Base64.encode(cipher.encrypt(body.getBytes()),Base64.NO_WRAP);
                post(currentUri, temp);
            }
            Logger.log("RestfulRequester", "full uri = " + currentUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildEncryptedUri(String uri, Object params, String extra) {
        try {
            currentUri = uri;
            currentUri += (UrlUtils.hasQuery(uri) ? "&" : "?") + "i=" + urlEncode("", cipher);
            if (params != null) {
                if (!isRestfulEntity(params.getClass())) throw new NotRestfulEntityException();
                // The four-character string from StringUtils.randomString is placed before the
                // JSON, and both are encoded together into e.
                String info = StringUtils.randomString(4) + GSON.toJson(params);
                currentUri += "&e=" + urlEncode(info, cipher);
            }
            if (!StringUtils.isEmpty(extra)) {
                currentUri += extra;
            }
            get(currentUri);
            Logger.log("RestfulRequester", "full uri = " + currentUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildEncryptedUriWithBody(String uri, Object params, String extra, Object entity) {
        try {
            currentUri = uri;
            currentUri += (UrlUtils.hasQuery(uri) ? "&" : "?") + "i=" + urlEncode("", cipher);
            if (params != null) {
                if (!isRestfulEntity(params.getClass())) throw new NotRestfulEntityException();
                String info = StringUtils.randomString(4) + GSON.toJson(params);
                currentUri += "&e=" + urlEncode(info, cipher);
            }
            if (!StringUtils.isEmpty(extra)) {
                currentUri += extra;
            }
            if(!isRestfulEntity(entity.getClass())) throw new NotRestfulEntityException();
            String body = GSON.toJson(entity);
            if (cipher == null) {
                post(currentUri, body.getBytes());
            } else {
                byte[] temp = Base64.encode(cipher.encrypt(body.getBytes()),Base64.NO_WRAP);
                post(currentUri, temp);
            }

            Logger.log("RestfulRequester", "full uri = " + currentUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string if encryption or encoding throws. With a cipher, Base64 output can
     * contain +, / and =, which URLEncoder then escapes. getBytes here uses the platform default
     * charset.
     */
    private String urlEncode(String content, Encryptor cipher) {
        String result = "";
        try {
            if (cipher == null) {
                result = URLEncoder.encode(content, "UTF-8");
            } else {
                byte[] temp = Base64.encode(cipher.encrypt(content.getBytes()),Base64.NO_WRAP);
                result = URLEncoder.encode(new String(temp), "UTF-8");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean isVersionedPath(String uri) {
        // Matches a segment like /v2/ anywhere in the uri; "/api/v2/user" matches but "/api/v2"
        // does not, because the trailing slash is required.
        Pattern p = Pattern.compile("/v[0-9]+/");
        return p.matcher(uri).find();
    }

    @Override
    public void onResponseCode(String url, int code) {
        super.onResponseCode(url, code);
        new UDPEvent((short) 256).addValues(UrlUtils.toReportValue(url), (short) code).report();

    }

    private boolean isRestfulEntity(Class clazz) {
        // True for RestfulEntity itself and for any class or interface that implements or extends
        // it.
        return RestfulEntity.class.isAssignableFrom(clazz);
    }
}
