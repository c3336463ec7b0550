/*
 * Holds one report's name and payload together with the device's model, vendor id, serial number
 * and wired and Wi-Fi MAC addresses, and implements RestfulEntity.
 */
package com.lordara.base.legacy.reporter;

import android.content.Context;

import com.lordara.base.legacy.http.RestfulEntity;
import com.lordara.base.serial.SerialNumberReader;
import com.lordara.base.util.ChannelUtils;
import com.lordara.base.util.NetworkUtils;

public class ReportParam implements RestfulEntity {

    String reportName;
    Object content;
    String model;
    String vendorId;
    String sn;
    String mac;
    String wifiMac;


    /**
     * Every device field is read once here, so the object reflects the device as it was when
     * built. reportName takes the ReportType's dotted value, not the constant's name.
     */
    public ReportParam(Context context, ReportType reportType, Object reportContent) {
        reportName = reportType.getValue();
        content = reportContent;
        model = ChannelUtils.getModel();
        vendorId = ChannelUtils.getVendorId(context);
        sn = SerialNumberReader.getSn(context);
        mac = NetworkUtils.getMac(context);
        wifiMac = NetworkUtils.getWifiMac(context);
    }

    @Override
    public String toString() {
        // The content is printed through its own toString(), and a null field appears as null.
        return "ReportParam{" +
            "model='" + model + '\'' +
            ", vendorID='" + vendorId + '\'' +
            ", sn='" + sn + '\'' +
            ", mac='" + mac + '\'' +
            ", wifiMac='" + wifiMac + '\'' +
            ", report='" + reportName + '\'' +
            ", content=" + content +
            '}';
    }
}
