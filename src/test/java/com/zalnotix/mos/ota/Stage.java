package com.zalnotix.mos.ota;

import com.lordara.base.ndownload.DownloadListener;
import com.lordara.base.ndownload.DownloadScheduler;
import com.lordara.base.ndownload.DownloadTask;
import com.lordara.base.util.FileUtils;
import com.zalnotix.mos.ota.host.DeviceHost;
import com.zalnotix.p2p.P2PParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.EventStandIn;
import standin.HttpStandIn;

/**
 * The stage of a flow test: the server stand-ins on loopback, with the JVM's HTTP proxy set to the
 * HTTP stand-in as the start does, and the device host around the app.
 */
public final class Stage {

    public static final String PACKAGE = "OTA package\n";
    public static final Output server = new Output();
    public static final Output events = new Output();
    public static final Output device = new Output();
    public static int port;
    /** the files the tracker and file server serve */
    public static File files;
    public static DeviceHost host;
    private static HttpStandIn http;
    private static EventStandIn eventStandIn;

    private Stage() {
    }

    /** A catalogue entry served with this stage's tracker. */
    public static String update(String version, boolean small, String smallVersion, String mode, String force) {
        return "{\"version\":\"" + version + "\",\"small\":" + small + ",\"smallVersion\":\"" + smallVersion
                + "\",\"downloadMode\":\"" + mode + "\",\"forceUpdate\":\"" + force
                + "\",\"msg\":[\"note one\",\"note two\"],\"fileId\":\"pkg" + version + "\",\"length\":\""
                + PACKAGE.length() + "\",\"trackIp\":\"127.0.0.1\",\"trackId\":1,\"trackPort\":PORT,"
                + "\"noData\":240,\"shareTime\":28800,\"timeout\":7200}";
    }

    /** Starts the stand-ins offering these updates (and version 41300 of the app), then the host. */
    public static DeviceHost start(String... updates) throws IOException {
        stage(updates).pump();
        return host;
    }

    /** As start, but the host has run nothing yet that the app asked for as it started. */
    public static DeviceHost stage(String... updates) throws IOException {
        port = freePort();
        File dir = Files.createTempDirectory("stage").toFile();
        files = new File(dir, "files");
        files.mkdirs();
        StringBuilder catalogue = new StringBuilder("[");
        for (String update : updates) {
            String entry = update.replace("PORT", String.valueOf(port));
            catalogue.append(catalogue.length() > 1 ? "," : "").append(entry);
            String fileId = entry.replaceAll(".*\"fileId\":\"([^\"]+)\".*", "$1");
            Files.write(new File(files, fileId).toPath(), PACKAGE.getBytes(StandardCharsets.UTF_8));
        }
        Files.write(new File(files, "app.apk").toPath(), "apk".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "catalogue.json").toPath(), catalogue.append("]").toString().getBytes(StandardCharsets.UTF_8));
        String versions = "{\"com.zalnotix.mos.ota\":{\"versionCode\":41300,\"versionName\":\"4.13.0\","
                + "\"download\":\"http://127.0.0.1:" + port + "/app.apk\",\"md5\":\"" + FileUtils.hash("apk") + "\","
                + "\"minForceUpdateVersion\":0,\"minUpdateVersion\":41300}}";
        Files.write(new File(dir, "versions.json").toPath(), versions.getBytes(StandardCharsets.UTF_8));
        Files.copy(new File("src/main/res/mipmap-mdpi/ic_dialog_update.png").toPath(), new File(files, "logo.png").toPath());

        if (http != null) {
            http.stop();
        }
        server.clear();
        events.clear();
        device.clear();
        http = new HttpStandIn(new File(dir, "catalogue.json"), new File(dir, "versions.json"), files, server.stream);
        http.start(port);
        if (eventStandIn == null) {
            eventStandIn = new EventStandIn(events.stream);
            eventStandIn.start(8080);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        host = new DeviceHost(device.stream);
        return host;
    }

    /**
     * Lets the device run until the output holds the text, for at most the given seconds of the
     * main looper's clock.
     */
    public static boolean await(Output output, String text, double seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !output.has(text); i++) {
            host.waitSeconds(0.1);
        }
        return output.has(text);
    }

    /** Downloads through DownloadScheduler as a caller does; the File or the failure it ends with. */
    public static Object download(String url, P2PParams p2p, String dir, String md5) throws InterruptedException {
        final Object[] outcome = new Object[1];
        DownloadScheduler.download(url, p2p).setSavePath(dir).setMd5(md5).addListener(new DownloadListener() {
            @Override
            public void onUpdate(DownloadTask task, int progress) {
            }

            @Override
            public void onFailure(DownloadTask task, String failedUrl, Exception e) {
                outcome[0] = e;
            }

            @Override
            public void onSuccess(DownloadTask task, File file) {
                outcome[0] = file;
            }
        });
        for (int i = 0; i < 100 && outcome[0] == null; i++) {
            host.waitSeconds(0.1);
        }
        return outcome[0];
    }

    /** A loopback port that nothing listens on. */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Text written by a stand-in or the host, kept for the test to read. */
    public static final class Output {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        public final PrintStream stream = new PrintStream(bytes, true);

        public synchronized void clear() {
            bytes.reset();
        }

        public synchronized boolean has(String text) {
            return toString().contains(text);
        }

        @Override
        public synchronized String toString() {
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
