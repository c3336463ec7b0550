/*
 * Concrete common report data that hands its context and client type straight to the base class.
 */
package com.lordara.base.ndownload.report;

import android.content.Context;

public class HttpCommonData extends CommonReportData {
    HttpCommonData(Context context, int clientType) {
        super(context, clientType);
    }
}
