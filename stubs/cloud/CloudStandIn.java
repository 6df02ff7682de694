package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app maker's server: a small HTTP server on 127.0.0.1 over a data folder.
 * The app version and its APK come from data/app/app_(versionCode)_(versionName).apk (the newest
 * one); feedback is stored in data/feedback/(n)/. Every answer is computed from the data folder and
 * the request. Run: java stubs/cloud/CloudStandIn.java [port, 8090] [data folder, stubs/cloud/data]
 */
public class CloudStandIn {
    interface Route {
        void handle(HttpExchange exchange) throws IOException;
    }

    /** "METHOD /path" -> handler. */
    private final Map<String, Route> routes = new LinkedHashMap<>();

    private final HttpServer server;

    private final File data;

    public CloudStandIn(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        routes.put("GET /app/version", this::appVersion);
        routes.put("GET /app/apk", this::appApk);
        routes.put("POST /feedback", this::feedback);
    }

    public static void main(String[] args) throws IOException {
        CloudStandIn standIn = new CloudStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                new File(args.length > 1 ? args[1] : "stubs/cloud/data"));
        standIn.start();
        System.out.println("cloud stand-in on http://127.0.0.1:" + standIn.getPort() + "/ over " + standIn.data.getAbsolutePath());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        Route route = routes.get(key);
        System.out.println("cloud: " + key + (route == null ? " (no route)" : ""));
        try {
            if (route == null) {
                send(exchange, 404, "text/plain", ("no route " + key).getBytes(StandardCharsets.UTF_8));
            } else {
                route.handle(exchange);
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The APK with the highest version code in data/app, or null. */
    private File newestApk() {
        File newest = null;
        File[] files = new File(data, "app").listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().matches("app_\\d+_.+\\.apk") && (newest == null || versionCode(file) > versionCode(newest))) {
                newest = file;
            }
        }
        return newest;
    }

    private static int versionCode(File apk) {
        return Integer.parseInt(apk.getName().split("_")[1]);
    }

    private void appVersion(HttpExchange exchange) throws IOException {
        File apk = newestApk();
        if (apk == null) {
            send(exchange, 404, "text/plain", "no APK".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = apk.getName();
        String versionName = name.substring(name.indexOf('_', 4) + 1, name.length() - 4);
        sendJson(exchange, "{\"versionCode\":" + versionCode(apk) + ",\"versionName\":\"" + versionName
                + "\",\"size\":" + apk.length() + ",\"url\":\"app/apk\"}");
    }

    private void appApk(HttpExchange exchange) throws IOException {
        File apk = newestApk();
        if (apk == null) {
            send(exchange, 404, "text/plain", "no APK".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
    }

    /**
     * multipart/form-data: each field is stored as (name).txt, each file under its file name, in a
     * new folder data/feedback/(n)/. Answers {"id":n}.
     */
    private synchronized void feedback(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        File[] old = new File(data, "feedback").listFiles();
        int id = (old == null ? 0 : old.length) + 1;
        File dir = new File(data, "feedback/" + id);
        dir.mkdirs();
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part.substring(0, Math.max(split, 0)));
            if (!name.find()) {
                continue;
            }
            String fileName = name.group(3) != null ? new File(name.group(3)).getName() : name.group(1) + ".txt";
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            File target = new File(dir, fileName);
            for (int k = 2; target.exists(); k++) {
                target = new File(dir, k + "_" + fileName);
            }
            Files.write(target.toPath(), content);
            System.out.println("cloud: feedback " + id + " " + target.getName() + " (" + content.length + " bytes)");
        }
        sendJson(exchange, "{\"id\":" + id + "}");
    }
}
