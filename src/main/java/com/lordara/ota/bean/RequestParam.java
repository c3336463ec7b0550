/*
 * Serializable pair of a version and a small version; both fields are public and set only by the
 * constructor.
 */
package com.lordara.ota.bean;

import java.io.Serializable;

public class RequestParam implements Serializable {

    public String version; // 版本

    public String smallVersion;//小版本号

    public RequestParam(String version, String smallVersion) {
        this.version = version;
        this.smallVersion = smallVersion;
    }
}
