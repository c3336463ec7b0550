/*
 * Public-field status record; status stays -1 until a caller assigns a value.
 */
package com.lordara.ota.bean;

public class ReportContent {
    public int status = -1;
    public String curVersion;

    public String upVersion;

    public String fileID;
}
