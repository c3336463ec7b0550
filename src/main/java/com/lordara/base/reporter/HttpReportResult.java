/*
 * A plain holder for the single string parsed from a report response.
 */
package com.lordara.base.reporter;

public class HttpReportResult {

    public String result;

    @Override
    public String toString() {
        return "HttpReportResult{" +
                "result='" + result + '\'' +
                '}';
    }
}
