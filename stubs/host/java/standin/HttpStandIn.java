/*
 * Stand-in for the maker's HTTP servers, reached through a JVM HTTP proxy setting that points
 * every plain HTTP request at it, so it answers by path whatever the host:
 *  - the OTA server: GET /v2/update/ota2 decrypts "i" (device) and "e" (installed version) and
 *    answers the first catalogue entry newer than the device, encrypted, or 204;
 *  - the app-version server: GET /api/v2/app/version answers the AppVInfo of the calling package
 *    from the versions file when its versionCode is above the caller's, or 204;
 *  - the tracker and file server: GET /share?fileId=X notes a shared file, GET /NAME serves the
 *    file NAME from the files folder (packages by file id, APKs by name), 404 when it lacks it;
 *  - the report receivers: a POST body is decrypted and printed, a GET that carries the legacy
 *    REST parameters ("i" and "e", or "info") is printed with its decoded parameters.
 * Usage: HttpStandIn PORT CATALOGUE.json VERSIONS.json FILES_DIR
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class HttpStandIn {

    private final JsonArray catalogue;
    private final JsonObject versions;
    private final File files;
    private final PrintStream out;
    private HttpServer server;

    public HttpStandIn(File catalogue, File versions, File files, PrintStream out) throws IOException {
        this.catalogue = JsonParser.parseString(read(catalogue)).getAsJsonArray();
        this.versions = JsonParser.parseString(read(versions)).getAsJsonObject();
        this.files = files;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        new HttpStandIn(new File(args[1]), new File(args[2]), new File(args[3]), System.out)
                .start(Integer.parseInt(args[0]));
    }

    /** Binds loopback; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        log("HTTP stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(files, path.substring(1));
        Map<String, String> query = V2Codec.query(exchange.getRequestURI().getRawQuery());
        String host = exchange.getRequestHeaders().getFirst("Host");
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                log("report POST " + host + path + " " + decrypted(body));
                send(exchange, 200, V2Codec.encrypt("{\"result\":\"ok\"}").getBytes());
            } else if (path.equals("/v2/update/ota2")) {
                ota(exchange, host, query);
            } else if (path.equals("/api/v2/app/version")) {
                appVersion(exchange, host, query);
            } else if (path.equals("/share")) {
                log("tracker: file " + query.get("fileId") + " is shared");
                send(exchange, 200, "ok".getBytes());
            } else if (file.isFile() && !path.substring(1).contains("/")) {
                log("file server: GET " + path + " (" + file.length() + " bytes)");
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else if (query.containsKey("info") || query.containsKey("i") && query.containsKey("e")) {
                log("REST GET " + host + path + " " + decodedParams(query));
                send(exchange, 200, "{}".getBytes());
            } else {
                log("file server: no file " + path);
                send(exchange, 404, null);
            }
        } catch (Exception e) {
            log("error on " + path + ": " + e);
            send(exchange, 500, new byte[0]);
        }
    }

    private void ota(HttpExchange exchange, String host, Map<String, String> query) throws Exception {
        JsonObject param = JsonParser.parseString(V2Codec.param(query.get("e"))).getAsJsonObject();
        log("OTA request to " + host + " device=" + V2Codec.param(query.get("i")) + " installed=" + param);
        long version = Long.parseLong(param.get("version").getAsString());
        String small = param.has("smallVersion") && !param.get("smallVersion").isJsonNull()
                ? param.get("smallVersion").getAsString() : null;
        for (JsonElement element : catalogue) {
            JsonObject entry = element.getAsJsonObject();
            if (newer(entry, version, small)) {
                log("OTA answer: " + entry);
                send(exchange, 200, V2Codec.encrypt(entry.toString()).getBytes());
                return;
            }
        }
        log("OTA answer: 204, nothing newer");
        send(exchange, 204, null);
    }

    /**
     * A full package is newer when its version is above the device's; a small package when the
     * device's full version is at least the package's and the small version is above the device's.
     */
    static boolean newer(JsonObject entry, long version, String small) {
        long entryVersion = Long.parseLong(entry.get("version").getAsString());
        if (entry.has("small") && entry.get("small").getAsBoolean()) {
            double entrySmall = Double.parseDouble(entry.get("smallVersion").getAsString());
            double deviceSmall = small == null || small.isEmpty() ? 0 : Double.parseDouble(small);
            return version >= entryVersion && entrySmall > deviceSmall;
        }
        return entryVersion > version;
    }

    private void appVersion(HttpExchange exchange, String host, Map<String, String> query) throws Exception {
        JsonObject device = JsonParser.parseString(V2Codec.param(query.get("i"))).getAsJsonObject();
        JsonObject app = JsonParser.parseString(V2Codec.param(query.get("e"))).getAsJsonObject();
        String pkg = app.get("packname").getAsString();
        int installed = Integer.parseInt(device.get("softVersion").getAsString());
        log("version request to " + host + " for " + pkg + " installed " + installed);
        JsonObject info = versions.has(pkg) ? versions.getAsJsonObject(pkg) : null;
        if (info != null && info.get("versionCode").getAsInt() > installed) {
            log("version answer: " + info);
            send(exchange, 200, V2Codec.encrypt(new Gson().toJson(info)).getBytes());
        } else {
            log("version answer: 204");
            send(exchange, 204, null);
        }
    }

    private static String decrypted(String body) {
        try {
            return V2Codec.body(body);
        } catch (Exception e) {
            return body;
        }
    }

    private static String decodedParams(Map<String, String> query) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            String value = entry.getValue();
            if (entry.getKey().equals("i") || entry.getKey().equals("e")) {
                try {
                    value = V2Codec.param(value);
                } catch (Exception e) {
                    // sent without a cipher: keep the text as it came
                }
            }
            builder.append(entry.getKey()).append('=').append(value).append(' ');
        }
        return builder.toString().trim();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
        exchange.close();
    }

    private void log(String line) {
        out.println("[server] " + line);
        out.flush();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
