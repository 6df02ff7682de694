/*
 * Runs a local HTTP server over a data folder and picks one handler per request by method and
 * path; the handlers cover app updates, feedback uploads, map packages, tokens, usage counts, and
 * AMap place search and reverse geocoding.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app maker's server: a small HTTP server on 127.0.0.1 over a data folder.
 * The app version and its APK come from data/app/app_(versionCode)_(versionName).apk (the newest
 * one); feedback is stored in data/feedback/(n)/; map packages are data/maps/(name)_(version).bin
 * (the newest version of each name is listed); tokens and their bonded VINs are kept in
 * data/tokens.properties, usage counts in data/usage.properties. Every answer is computed from the
 * data folder and the request. It also stands in for AMap's web service (POI search, reverse
 * geocoding) over data/pois.csv: the AMap SDK's requests reach it as the phone's HTTP proxy.
 * Run: java stubs/cloud/CloudStandIn.java [port, 8090] [data folder, stubs/cloud/data]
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
        // AMap's web service refuses requests without a valid key parameter; these handlers never
        // check a key and read only the form fields they use.
        routes.put("POST /v3/place/text", this::amapPlace);
        routes.put("POST /v3/place/around", this::amapPlace);
        routes.put("POST /v3/geocode/regeo", this::amapRegeo);
        routes.put("GET /map/list", this::mapList);
        routes.put("GET /map/file", this::mapFile);
        routes.put("POST /token", this::token);
        routes.put("POST /bond", this::bond);
        routes.put("POST /unbond", this::unbond);
        routes.put("POST /usage", this::usage);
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

    // ---- AMap's web service

    /** The rows of data/pois.csv: name,address,type,lat,lng,city,province,district,adcode. */
    private List<String[]> pois() throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(data, "pois.csv").toPath())) {
            rows.add(line.split(",", -1));
        }
        return rows.subList(1, rows.size());
    }

    /** Any of the '|'-separated words in the text, ignoring case; no words match everything. */
    private static boolean matches(String text, String words) {
        if (words == null || words.isEmpty()) {
            return true;
        }
        for (String word : words.toLowerCase().split("\\|")) {
            if (!word.isEmpty() && text.toLowerCase().contains(word)) {
                return true;
            }
        }
        return false;
    }

    /** Metres from "lng,lat" to a row. */
    private static double distance(String lngLat, String[] row) {
        String[] at = lngLat.split(",");
        double lat1 = Math.toRadians(Double.parseDouble(at[1])), lat2 = Math.toRadians(Double.parseDouble(row[3]));
        double dLng = Math.toRadians(Double.parseDouble(row[4]) - Double.parseDouble(at[0]));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    /**
     * /v3/place/text and /v3/place/around: keywords match name, address or type, types the type;
     * around keeps the rows within radius (m) of location ("lng,lat"), nearest first. One page
     * (page from 1, offset rows) of the matches; count is all of them.
     */
    private void amapPlace(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String at = exchange.getRequestURI().getPath().endsWith("around") ? form.get("location") : null;
        List<String[]> rows = pois();
        List<Integer> hits = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            if (matches(row[0] + " " + row[1] + " " + row[2], form.get("keywords")) && matches(row[2], form.get("types"))
                    && (at == null || distance(at, row) <= Double.parseDouble(form.getOrDefault("radius", "3000")))) {
                hits.add(i);
            }
        }
        if (at != null) {
            hits.sort(Comparator.comparingDouble(i -> distance(at, rows.get(i))));
        }
        int offset = Integer.parseInt(form.getOrDefault("offset", "20"));
        int page = Math.max(1, Integer.parseInt(form.getOrDefault("page", "1")));
        StringBuilder pois = new StringBuilder();
        for (int k = (page - 1) * offset; k < Math.min(hits.size(), page * offset); k++) {
            String[] row = rows.get(hits.get(k));
            pois.append(pois.length() == 0 ? "" : ",").append("{\"id\":\"P").append(hits.get(k)).append("\",\"name\":\"")
                    .append(row[0]).append("\",\"type\":\"").append(row[2]).append("\",\"typecode\":\"\",\"address\":\"")
                    .append(row[1]).append("\",\"location\":\"").append(row[4]).append(',').append(row[3])
                    .append("\",\"tel\":\"\",\"distance\":\"").append(at == null ? "" : Math.round(distance(at, row)))
                    .append("\",\"pname\":\"").append(row[6]).append("\",\"cityname\":\"").append(row[5])
                    .append("\",\"adname\":\"").append(row[7]).append("\",\"adcode\":\"").append(row[8]).append("\"}");
        }
        System.out.println("cloud: AMap " + form.get("keywords") + "/" + form.get("types") + " page " + page + ": " + hits.size() + " matches");
        sendJson(exchange, "{\"status\":\"1\",\"info\":\"OK\",\"infocode\":\"10000\",\"count\":\"" + hits.size()
                + "\",\"suggestion\":{\"keywords\":[],\"cities\":[]},\"pois\":[" + pois + "]}");
    }

    /** /v3/geocode/regeo: the region of the row nearest to location within 50 km, else empty. */
    private void amapRegeo(HttpExchange exchange) throws IOException {
        String at = form(exchange).get("location");
        String[] region = {"", "", "", "", "", "", "", "", ""};
        // Unlike AMap, which answers any point from its own map data with a full street-level
        // formatted_address, here the region comes from one pois.csv row, and formatted_address is
        // only province, city and district run together.
        double best = 50000;
        for (String[] row : pois()) {
            if (distance(at, row) < best) {
                best = distance(at, row);
                region = row;
            }
        }
        sendJson(exchange, "{\"status\":\"1\",\"info\":\"OK\",\"infocode\":\"10000\",\"regeocode\":{\"formatted_address\":\""
                + region[6] + region[5] + region[7] + "\",\"addressComponent\":{\"province\":\"" + region[6] + "\",\"city\":\""
                + region[5] + "\",\"district\":\"" + region[7] + "\",\"adcode\":\"" + region[8] + "\"}}}");
    }

    /** data/maps/(name)_(version).bin files, the newest version of each name, by name. */
    private Map<String, File> mapPackages() {
        Map<String, File> newest = new TreeMap<>();
        File[] files = new File(data, "maps").listFiles();
        for (File file : files == null ? new File[0] : files) {
            Matcher m = MAP_FILE.matcher(file.getName());
            if (m.matches() && (!newest.containsKey(m.group(1)) || mapVersion(newest.get(m.group(1))) < Integer.parseInt(m.group(2)))) {
                newest.put(m.group(1), file);
            }
        }
        return newest;
    }

    private static final Pattern MAP_FILE = Pattern.compile("(.+)_(\\d+)\\.bin");

    private static int mapVersion(File file) {
        String name = file.getName();
        return Integer.parseInt(name.substring(name.lastIndexOf('_') + 1, name.length() - 4));
    }

    /** {"packages":[{"name","version","size","url"}...]}. */
    private void mapList(HttpExchange exchange) throws IOException {
        StringBuilder json = new StringBuilder();
        for (Map.Entry<String, File> p : mapPackages().entrySet()) {
            json.append(json.length() == 0 ? "" : ",").append("{\"name\":\"").append(p.getKey()).append("\",\"version\":")
                    .append(mapVersion(p.getValue())).append(",\"size\":").append(p.getValue().length())
                    .append(",\"url\":\"map/file?name=").append(p.getValue().getName()).append("\"}");
        }
        sendJson(exchange, "{\"packages\":[" + json + "]}");
    }

    /** map/file?name=(file name) of data/maps. */
    private void mapFile(HttpExchange exchange) throws IOException {
        String name = query(exchange.getRequestURI().getRawQuery()).get("name");
        File file = new File(data, "maps/" + name);
        if (name == null || !MAP_FILE.matcher(name).matches() || name.contains("/") || !file.isFile()) {
            send(exchange, 404, "text/plain", ("no map package " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    /** key=value&... (URL-encoded) as a map. */
    private static Map<String, String> query(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        return query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private Properties load(String name) throws IOException {
        Properties properties = new Properties();
        File file = new File(data, name);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
        return properties;
    }

    private void store(Properties properties, String name) throws IOException {
        data.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(data, name))) {
            properties.store(out, null);
        }
    }

    /** Issues a new random token (bonded to no VIN yet): {"token":..}. */
    private synchronized void token(HttpExchange exchange) throws IOException {
        Properties tokens = load("tokens.properties");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.setProperty(token, "");
        store(tokens, "tokens.properties");
        System.out.println("cloud: token " + token + " issued");
        sendJson(exchange, "{\"token\":\"" + token + "\"}");
    }

    /** token=..&vin=..: bonds the VIN to a known token; {"token":..,"vin":..}. */
    private void bond(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String vin = form.get("vin");
        bondVin(exchange, form.get("token"), vin == null || !vin.matches("[A-Z0-9]{17}") ? null : vin);
    }

    /** token=..: releases the token's VIN; {"token":..,"vin":""}. */
    private void unbond(HttpExchange exchange) throws IOException {
        bondVin(exchange, form(exchange).get("token"), "");
    }

    private synchronized void bondVin(HttpExchange exchange, String token, String vin) throws IOException {
        Properties tokens = load("tokens.properties");
        if (token == null || !tokens.containsKey(token) || vin == null) {
            send(exchange, 403, "text/plain", ("refused: token " + token + ", VIN " + vin).getBytes(StandardCharsets.UTF_8));
            return;
        }
        tokens.setProperty(token, vin);
        store(tokens, "tokens.properties");
        System.out.println("cloud: token " + token + (vin.isEmpty() ? " unbonded" : " bonded to " + vin));
        sendJson(exchange, "{\"token\":\"" + token + "\",\"vin\":\"" + vin + "\"}");
    }

    /**
     * type=map|poi|walk&count=(n > 0)&province=..&adCode=(6 digits): adds the count to the total of
     * that type and region; {"type":..,"total":..}. A malformed upload is refused (400).
     */
    private synchronized void usage(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String type = form.get("type");
        String count = form.get("count");
        String province = form.get("province");
        String adCode = form.get("adCode");
        if (!Arrays.asList("map", "poi", "walk").contains(type) || count == null || !count.matches("[1-9]\\d{0,8}")
                || province == null || province.isEmpty() || adCode == null || !adCode.matches("\\d{6}")) {
            System.out.println("cloud: usage refused " + form);
            send(exchange, 400, "text/plain", ("malformed usage " + form).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Properties usage = load("usage.properties");
        String key = type + "/" + province + "/" + adCode;
        int total = Integer.parseInt(usage.getProperty(key, "0")) + Integer.parseInt(count);
        usage.setProperty(key, String.valueOf(total));
        store(usage, "usage.properties");
        System.out.println("cloud: usage " + key + " +" + count + " = " + total);
        sendJson(exchange, "{\"type\":\"" + type + "\",\"total\":" + total + "}");
    }
}
