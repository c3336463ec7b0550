/*
 * Singleton that sends events over the network and can forward actions to the Umeng analytics SDK.
 * init stores the application context and package name. It enables the analytics calls only when a
 * stored app key exists; otherwise onResume, onPause and the tracking helper do nothing. report
 * queues each event on a three-thread pool. There a UDP or TCP task builds the payload, resolves
 * host and port from the event's routing fields and sends the bytes once, logging failures instead
 * of throwing them.
 */
package com.zalnotix.base.reporter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lordara.base.app.UuidProvider;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.util.AndroidUtils;
import com.lordara.base.util.PreferenceUtils;
import com.lordara.base.util.PropertyUtils;
import com.lordara.base.util.RegionUtils;
import com.lordara.base.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.dplus.UMADplus;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum EventReporter {
    INSTANCE;

    private static final String TAG = "EventReporter";
    private static final String PREFIX_HOST_UDP = "event";
    private static final String PREFIX_HOST_TCP = "evt";
    private static final String POSTFIX_HOST_DOMESTIC = "domestic.example";
    private static final String POSTFIX_HOST_OVERSEA = "oversea.example";

    /**
     * Read once at class load from the system property ro.mos.host. When non-empty, it replaces
     * the region default as the host suffix.
     */
    private static final String POSTFIX_LICENSE_HOST = PropertyUtils.get("ro.mos.host",null);

    private static final int DEFAULT_PORT = 8080;
    /**
     * At most three sends run at once; further tasks wait in the pool's queue.
     */
    private static final ExecutorService THREAD_POOL = Executors.newFixedThreadPool(3);
    private boolean mCanDplus;
    private Context mContext;
    /**
     * Stays empty until init gets a non-null context; until then the UDP log tag leaves out the
     * package.
     */
    private String mAppPkg = "";

    public void init(Context context) {
        init(context, 0);
    }

    public void init(Context context, long oldSessionMillis) {
        String appKey = PreferenceUtils.getString(context, "UMENG_APPKEY", "");
        // The analytics SDK starts only when a stored app key exists; otherwise init still records
        // the context.
        mCanDplus = !TextUtils.isEmpty(appKey);
        if (mCanDplus) {
            // The channel falls back to the device model when the preference is missing or empty.
            String channel = PreferenceUtils.getString(context, "LINKIN_CHANNEL", Build.MODEL);
            if (TextUtils.isEmpty(channel)) {
                channel = Build.MODEL;
            }
            MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context, appKey, channel);
            init(context, config);
            // A non-positive session interval becomes 30000 ms.
            MobclickAgent.setSessionContinueMillis(oldSessionMillis <= 0 ? 30000 : oldSessionMillis);
        }else{
            init(context,null);
        }
    }

    private void init(Context context, MobclickAgent.UMAnalyticsConfig config) {
        // A null context leaves the earlier context and package unchanged; if none was ever set,
        // Action objects built later get no UUID.
        if (context != null) {
            mContext = context;
            mAppPkg = context.getPackageName();
            if (config != null) {
                MobclickAgent.startWithConfigure(config);
                // Debug mode follows AndroidUtils.isBuildNumberValid for this context.
                MobclickAgent.setDebugMode(AndroidUtils.isBuildNumberValid(context));
            }
        }
    }

    public void onResume(Context context) {
        if (mCanDplus)
            MobclickAgent.onResume(context);
    }

    public void onPause(Context context) {
        if (mCanDplus)
            MobclickAgent.onPause(context);
    }

    private String prefixHost(String prefix, boolean isUdpPrefix) {
        String defaultPrefix = isUdpPrefix ? PREFIX_HOST_UDP : PREFIX_HOST_TCP;
        return prefix == null ? defaultPrefix : prefix;
    }

    private String postfixHost(String postfix) {
        // A null postfix resolves to the ro.mos.host value if that is set, otherwise to the
        // overseas or domestic suffix chosen by RegionUtils.
        if(postfix==null){
            if(StringUtils.isEmpty(POSTFIX_LICENSE_HOST)){
                return RegionUtils.isOverseas()?POSTFIX_HOST_OVERSEA:POSTFIX_HOST_DOMESTIC;
            }
            return POSTFIX_LICENSE_HOST;
        }
        return postfix;
    }

    private String host(String prefix, String postfix, String host, boolean isUdpPrefix) {
        // A non-null host is used as given. Otherwise a UDP event with no prefix gets event, a dot
        // and the resolved suffix; TCP uses evt instead.
        return host == null ? (prefixHost(prefix, isUdpPrefix) + "." + postfixHost(postfix)) : host;
    }

    private int port(int port) {
        // Zero or negative ports, including the 0 of an event whose port was never set, become
        // 8080.
        return port <= 0 ? DEFAULT_PORT : port;
    }


    protected void report(Event event) {
        // Any event that is not a UDPEvent is cast to TCPEvent, so any other Event subclass fails
        // here with a ClassCastException on the caller's thread.
        if (event instanceof UDPEvent) {
            THREAD_POOL.execute(new UDPReportEventTask((UDPEvent) event));
        } else {
            THREAD_POOL.execute(new TCPReportEventTask((TCPEvent) event));
        }
    }

    /**
     * dplus 事件上报
     */
    private void reporterDplus(String value, Map<String,Object> superProperty,Map<String,Object> observe) {
        if (mCanDplus) {
            Context context = mContext;
            // The uuid entry is written into the caller's map, so the passed map is changed, and
            // each entry is then registered as a super property. The event is tracked with the
            // observe map even when no super properties were given.
            if (superProperty != null && !superProperty.isEmpty()) {
                superProperty.put("uuid", UuidProvider.getUuid(context));
                for (Map.Entry<String, Object> sup : superProperty.entrySet()) {
                    UMADplus.registerSuperProperty(context, sup.getKey(), sup.getValue());
                }
            }
            UMADplus.track(context, value, observe);
        }
    }

    public Context getContext() {
        return mContext;
    }

    private class UDPReportEventTask implements Runnable {
        private final UDPEvent event;
        private String mUdpLogtag;

        UDPReportEventTask(UDPEvent event) {
            this.event = event;
            // Computed when the task is created, from the package known at report time.
            mUdpLogtag = TextUtils.isEmpty(mAppPkg) ? "udp" : "udp ( " + mAppPkg + " )";
        }

        @Override
        public void run() {
            DatagramSocket socket = null;
            String logtag = event.getLogTag();
            if(StringUtils.isEmpty(logtag)){
                logtag = mUdpLogtag;
            }
            try {
                // version 3 sends the action object and also reports it to dplus
                switch (event.getReporterVersion()){
                    case 3:
                        event.createActionObject();
                        // Tracking runs whenever an action name is set, using the maps stored by
                        // the last getAction call.
                        if (!TextUtils.isEmpty(event.mActionObject.actionName)) {
                            ActionObject actionObject = event.mActionObject;
                            reporterDplus(actionObject.actionName,actionObject.common,actionObject.extra);
                        }
                        break;
                    default:
                        event.createEventObject();
                        break;
                }
                // getBytes runs after the payload step, so the single payload, once built,
                // replaces the value map in the bytes.
                byte[] eventBytes = event.getBytes();
                String prefix = event.getPrefix();
                String postfix = event.getPostfix();
                String host = event.getHost();
                int port = event.getPort();
                String targetHost = host(prefix, postfix, host, true);
                int targetPort = port(port);
                // A new socket per event, closed in finally whether or not the send succeeded.
                socket = new DatagramSocket();
                InetSocketAddress socketAddress = new InetSocketAddress(targetHost, targetPort);
                DatagramPacket packet = new DatagramPacket(eventBytes, eventBytes.length, socketAddress);
                socket.send(packet);
                Logger.info(TAG, "send " + logtag +" event to " + targetHost + ":" + targetPort);
            } catch (IOException | IllegalArgumentException e) {
                // IllegalArgumentException covers an unsupported value type from EventValue and an
                // out-of-range port in InetSocketAddress; both are logged, not rethrown.
                Logger.error(TAG, logtag+" error = " + e.getMessage());
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }
        }
    }

    private class TCPReportEventTask implements Runnable {
        private final TCPEvent event;

        TCPReportEventTask(TCPEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            Socket socket = null;
            DataOutputStream socketOutputStream = null;
            try {
                // TCP always builds the event object payload; the reporter version is not checked.
                event.createEventObject();
                byte[] eventBytes = event.getBytes();
                String prefix = event.getPrefix();
                String postfix = event.getPostfix();
                String host = event.getHost();
                int port = event.getPort();
                String targetHost = host(prefix, postfix, host, false);
                int targetPort = port(port);
                // Opens a new connection per event and writes the length-prefixed bytes from
                // TCPEvent.getBytes in one write.
                socket = new Socket(targetHost, targetPort);
                socketOutputStream = new DataOutputStream(socket.getOutputStream());
                socketOutputStream.write(eventBytes);
                socketOutputStream.flush();
            } catch (IOException e) {
                // Only IOException is caught here; any other exception ends the task on the pool
                // thread.
                Logger.error(TAG, "tcp error = " + e.getMessage());
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (socketOutputStream != null) {
                    try {
                        socketOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
