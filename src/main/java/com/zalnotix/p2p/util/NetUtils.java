/*
 * Measures received network traffic through the singleton INSTANCE. getNetSpeedBytes sums
 * receive-byte counters from /proc/net/dev. start launches a 100 ms timer that reschedules itself,
 * samples TrafficStats totals and stores the rate that getNetSpeed returns. Call start before
 * reading getNetSpeed, and stop to cancel the pending timer task.
 */
package com.zalnotix.p2p.util;

import android.content.Context;
import android.net.TrafficStats;

import com.lordara.base.util.TimerUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public enum NetUtils {

    INSTANCE;

    private TimerUtils.Task mTimer;

    /**
     * Shared between the timer callback, which writes them, and callers, which read mNetSpeed,
     * hence volatile.
     */
    private volatile int mNetSpeed;
    private volatile long mTotalRxByte;

    public long getNetSpeedBytes() {
        BufferedReader reader = null;
        try {
            FileReader fr = new FileReader("/proc/net/dev");
            reader = new BufferedReader(fr, 500);
        } catch (IOException e) {
            return -1;
        }

        String load;
        long received = 0;
        try {
            while ((load = reader.readLine()) != null) {
                load = load.trim();

                // Only mobile (rmnet), Ethernet and Wi-Fi interface lines count. Header lines and
                // loopback are skipped.
                if (load.startsWith("rmnet") || load.startsWith("eth") || load.startsWith("wlan")) {

                    String[] parts = load.split(":");

                    // After the colon, the columns are separated by runs of spaces, so the empty
                    // tokens fail to parse. The first token that parses is the receive byte count,
                    // and break skips the remaining columns. For example, "eth0: 1234 56 ..." adds
                    // 1234.
                    String[] bytes = parts[1].split(" ");
                    for (int i = 0; i < bytes.length; i++) {
                        boolean flag = false;
                        long data = 0;
                        try {
                            data = Long.parseLong(bytes[i]);
                            flag = true;
                        } catch (Exception e) {
                        }

                        if (flag) {
                            received += data;
                            break;
                        }
                    }
                }
            }

            reader.close();

        } catch (IOException e) {
            return -1;
        }
        return received;
    }

    public long getTotalRxBytes(Context context) {
        // 总接收流量，单位 KB；不支持流量统计时返回 0
        return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);
    }

    private void getNetSpeedOfSecond(final Context context) {
        // Seeding the baseline first keeps the first sample from reporting the whole running total
        // as speed.
        mTotalRxByte = getTotalRxBytes(context);//初始化mTotalRxByte
        // Cancels any timer left from an earlier start, so only one sampling chain runs.
        stop();
        mTimer = new TimerUtils.Task() {
            @Override
            protected void onActive() {
                long totalNowRxBytes = NetUtils.this.getTotalRxBytes(context);
                long speedRxBytes = (totalNowRxBytes - mTotalRxByte);
                mTotalRxByte = totalNowRxBytes;
                // The KB difference over 100 ms, multiplied by 10, gives KB per second. Totals of
                // 5000 KB and then 5012 KB give a rate of 120.
                mNetSpeed = (int) speedRxBytes * 10;
                // The task cancels its own entry and schedules itself again, so sampling repeats
                // every 100 ms until stop is called.
                NetUtils.this.stop();
                TimerUtils.getInstance().schedule(mTimer, 100);
            }
        };
        TimerUtils.getInstance().schedule(mTimer, 100);
    }

    public void start(Context context) {
        mNetSpeed = 0;
        getNetSpeedOfSecond(context);
    }

    public void stop() {
        if (mTimer != null) TimerUtils.getInstance().cancel(mTimer);
    }

    public int getNetSpeed() {
        return mNetSpeed;
    }
}
