/*
 * Runs one of five sample calls into the library's public API against the hosted app and prints
 * the callbacks to the given stream. DeviceHost.exec hands over the whole split command line:
 * words[1] chooses the case, and words[2] and words[3] carry the URL and the optional MD5.
 * Callbacks are printed whenever the library invokes them, which can be after run has returned and
 * the host pumps or waits again.
 */
package com.zalnotix.mos.ota.host;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.lordara.base.legacy.http.RestfulRequester;
import com.lordara.base.legacy.reporter.ReportParam;
import com.lordara.base.legacy.reporter.ReportType;
import com.lordara.base.ndownload.DownloadListener;
import com.lordara.base.ndownload.DownloadScheduler;
import com.lordara.base.ndownload.DownloadTask;
import com.lordara.base.nhttp.callback.HttpCallback;
import com.lordara.base.nhttp.volley.VolleyHelper;
import com.lordara.base.reporter.HttpReporter;
import com.lordara.base.version.VManager;

import java.io.File;
import java.io.PrintStream;
import java.util.Collections;

/**
 * What an app that uses the base library does with its public calls, printing the callbacks:
 * example selfupdate | download URL [MD5] | report | rest | image URL
 */
public class CallerExample {

    static void run(DeviceHost host, String[] words, final PrintStream out) throws Exception {
        Context app = host.app();
        Activity activity = host.frontActivity();
        // words[1] must be present; a bare "example" line throws ArrayIndexOutOfBoundsException
        // out of exec.
        switch (words[1]) {
            case "selfupdate":
                VManager.INSTANCE.init(app).manualCheck(activity);
                break;
            case "download":
                File dir = new File(app.getCacheDir(), "example");
                // words[2] is required. Without a fourth word the MD5 is null, and the file goes
                // into an "example" folder under the app's cache directory.
                DownloadScheduler.download(words[2], null)
                        .setSavePath(dir.getAbsolutePath())
                        .setMd5(words.length > 3 ? words[3] : null)
                        .addListener(new DownloadListener() {
                            @Override
                            public void onUpdate(DownloadTask task, int progress) {
                                out.println("[example] download progress " + progress);
                            }

                            @Override
                            public void onFailure(DownloadTask task, String url, Exception e) {
                                out.println("[example] download failed: " + e);
                            }

                            @Override
                            public void onSuccess(DownloadTask task, File file) {
                                out.println("[example] downloaded " + file + " (" + file.length() + " bytes)");
                            }
                        });
                break;
            case "report":
                // The reporter is initialised on every "report" command, right before the report
                // call that needs it.
                HttpReporter.INSTANCE.init("http://report.firstvendor.example/api/v2/report", false);
                HttpReporter.INSTANCE.report(app, "example.event", Collections.singletonMap("from", "example"),
                        new HttpCallback() {
                            @Override
                            public void onHttpSuccess(String taskId, Object response) {
                                out.println("[example] report answered " + response);
                            }

                            @Override
                            public void onHttpError(String taskId, int code, VolleyError error) {
                                out.println("[example] report failed " + code + " " + error);
                            }
                        });
                break;
            case "rest":
                // Only the request is sent here; no callback is attached, so nothing is printed
                // for its outcome.
                new RestfulRequester().send("http://desktop.firstvendor.example/v2/desktop/report",
                        new ReportParam(app, ReportType.TEST, "example"), "&from=example");
                break;
            case "image":
                // The view is added to the front activity so it is attached to a window while the
                // image loads; this case needs an activity on the stack.
                ImageView image = new ImageView(activity);
                activity.addContentView(image, new android.view.ViewGroup.LayoutParams(96, 96));
                VolleyHelper.INSTANCE.loadImage(image, words[2]);
                // Polls until the drawable reports a positive width, at most 50 times. Each
                // waitSeconds(0.1) is one step of 50 ms real sleep and 100 ms of main-looper time,
                // so the limit is about 2.5 s real and 5 s looper time.
                for (int i = 0; i < 50 && image.getDrawable().getIntrinsicWidth() <= 0; i++) {
                    host.waitSeconds(0.1);
                }
                out.println("[example] image " + image.getDrawable().getIntrinsicWidth() + "x"
                        + image.getDrawable().getIntrinsicHeight());
                break;
            default:
                out.println("unknown example " + words[1]);
        }
    }
}
