/*
 * Stands in for the app's REST backend (the endpoints of connect/RetrofitService) in tests and
 * local runs. It serves the data files under "backend/" on the class path (stubs/backend-data in
 * the source tree) from a JDK HttpServer bound to 127.0.0.1, and the media files those answers
 * name (images, HLS playlists and segment, audio) from "backend/media/".
 *
 * Stored data:
 *   info.json, main.json, programs.json, podcast.json, sections.json   served as stored
 *   raildata/<RAIL>.json {"items": [...]} the whole list of one rail; LATEST_VIDEOS and
 *                        MOST_POPULAR_VIDEOS are answered by pageSize/offset slices
 *   episodes.json        {"<program nameId>": [Episode, ...]}
 *   radio-episodes.json  {"<podcast nameId>": [AudioClip, ...]}
 *
 * Every "{base}" in a JSON file is replaced by this server's base URL (it ends with "/"), so
 * media URLs point back here. Media requests fall back by name when no file matches exactly:
 * /media/image/NAME_anything.png -> image/NAME.png (so "{width}x{height}" templates work),
 * /media/video/live*.m3u8 -> live.m3u8, other *.m3u8 -> vod.m3u8, *.ts -> seg.ts,
 * /media/audio/*.wav -> tone.wav.
 */
package com.bradeza.atv.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    private static final String ROOT = "backend/";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    /** The app's OkHttp interceptor sends every request again when an answer lacks this. */
    private static final String CACHE_CONTROL = "public, max-age=120";

    private static final Pattern RAIL = Pattern.compile("/rest/v2/ott/raildata/([A-Za-z_]+)\\.json");
    private static final Pattern EPISODES = Pattern.compile("/rest/v2/ott/episodes/([^/]+)\\.json");
    private static final Pattern CLIPS = Pattern.compile("/rest/v2/ott/radio/episodes/([^/]+)\\.json");
    private static final Pattern MEDIA = Pattern.compile("/media/(image|video|audio)/([^/]+)");

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;

    private BackendServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Starts a server on 127.0.0.1:port; port 0 picks any free port. */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        BackendServer backend = new BackendServer(http, executor);
        http.createContext("/", backend::handle);
        http.start();
        return backend;
    }

    /** "http://127.0.0.1:PORT/", usable as the app's API base URL. */
    public String baseUrl() {
        return baseUrl;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer backend = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println(backend.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------------------------------

    private static final class HttpError extends Exception {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            if (!method.equals("GET") && !method.equals("HEAD")) {
                throw new HttpError(405, "method not allowed");
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            Matcher m;
            if (path.startsWith("/media/")) {
                serveMedia(exchange, path);
            } else if (path.equals("/rest/info.json")) {
                sendJson(exchange, loadJson("info.json"));
            } else if (path.equals("/rest/v2/ott/main.json")) {
                sendJson(exchange, loadJson("main.json"));
            } else if (path.equals("/rest/v2/ott/programs.json")) {
                sendJson(exchange, loadJson("programs.json"));
            } else if (path.equals("/rest/v2/ott/podcast.json")) {
                sendJson(exchange, loadJson("podcast.json"));
            } else if (path.equals("/rest/v2/ott/sections.json")) {
                sendJson(exchange, loadJson("sections.json"));
            } else if (path.equals("/rest/v2/ott/video-list.json")) {
                JsonArray videos = railList("LATEST_VIDEOS");
                sendJson(exchange, page("contentItems", videos, 0, intParam(query, "pageSize", 5)));
            } else if ((m = RAIL.matcher(path)).matches()) {
                sendJson(exchange, railData(m.group(1), query));
            } else if ((m = EPISODES.matcher(path)).matches()) {
                sendJson(exchange, pageOf("episodes.json", m.group(1), query));
            } else if ((m = CLIPS.matcher(path)).matches()) {
                sendJson(exchange, pageOf("radio-episodes.json", m.group(1), query));
            } else {
                throw new HttpError(404, "not found");
            }
        } catch (HttpError e) {
            sendError(exchange, e.code, e.getMessage());
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            sendError(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** The whole stored list of a rail. */
    private JsonArray railList(String railType) throws HttpError {
        return loadJson("raildata/" + railType + ".json").getAsJsonObject().getAsJsonArray("items");
    }

    private JsonObject railData(String railType, Map<String, String> query) throws HttpError {
        if (railType.equals("LATEST_VIDEOS") || railType.equals("MOST_POPULAR_VIDEOS")) {
            return page("items", railList(railType),
                    intParam(query, "offset", 0), intParam(query, "pageSize", 10));
        }
        // LATEST_EPISODES and PODCAST: the app takes the whole list and pages it itself.
        return loadJson("raildata/" + railType + ".json").getAsJsonObject();
    }

    /** One page of the list stored under key in a file of lists keyed by nameId. */
    private JsonObject pageOf(String file, String key, Map<String, String> query) throws HttpError {
        JsonElement list = loadJson(file).getAsJsonObject().get(key);
        if (list == null || !list.isJsonArray()) {
            throw new HttpError(404, "unknown nameId: " + key);
        }
        return page("contentItems", list.getAsJsonArray(),
                intParam(query, "offset", 0), intParam(query, "pageSize", 12));
    }

    private static JsonObject page(String listKey, JsonArray all, int offset, int pageSize) {
        JsonObject body = new JsonObject();
        body.add(listKey, slice(all, offset, pageSize));
        body.addProperty("hasMore", (long) offset + pageSize < all.size());
        body.add("envelope", new JsonObject());
        return body;
    }

    private static JsonArray slice(JsonArray all, int offset, int count) {
        JsonArray part = new JsonArray();
        for (int i = offset; i < all.size() && i - offset < count; i++) {
            part.add(all.get(i));
        }
        return part;
    }

    private static int intParam(Map<String, String> query, String name, int fallback)
            throws HttpError {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            int n = Integer.parseInt(value);
            if (n < 0) {
                throw new NumberFormatException();
            }
            return n;
        } catch (NumberFormatException e) {
            throw new HttpError(400, "bad " + name + ": " + value);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws HttpError {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        try {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new HttpError(400, "bad query");
        }
        return query;
    }

    // ---------------------------------------------------------------------------------------

    private void serveMedia(HttpExchange exchange, String path) throws HttpError, IOException {
        Matcher m = MEDIA.matcher(path);
        if (!m.matches() || m.group(2).contains("..")) {
            throw new HttpError(404, "not found");
        }
        String kind = m.group(1);
        String file = m.group(2);
        byte[] body = readResource("media/" + kind + "/" + file);
        if (body == null) {
            body = readResource("media/" + kind + "/" + fallbackName(kind, file));
        }
        if (body == null) {
            throw new HttpError(404, "not found");
        }
        send(exchange, 200, contentType(file), body);
    }

    private static String fallbackName(String kind, String file) {
        if (kind.equals("image") && file.endsWith(".png")) {
            int end = file.indexOf('_');
            return (end > 0 ? file.substring(0, end) : file.substring(0, file.length() - 4)) + ".png";
        }
        if (kind.equals("video") && file.endsWith(".m3u8")) {
            return file.startsWith("live") ? "live.m3u8" : "vod.m3u8";
        }
        if (kind.equals("video") && file.endsWith(".ts")) {
            return "seg.ts";
        }
        if (kind.equals("audio") && file.endsWith(".wav")) {
            return "tone.wav";
        }
        return file;
    }

    private static String contentType(String file) {
        if (file.endsWith(".png")) return "image/png";
        if (file.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (file.endsWith(".ts")) return "video/mp2t";
        if (file.endsWith(".wav")) return "audio/wav";
        if (file.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------------------------------

    /** A stored JSON file, with "{base}" replaced by this server's base URL. */
    private JsonElement loadJson(String name) throws HttpError {
        byte[] bytes;
        try {
            bytes = readResource(name);
        } catch (IOException e) {
            throw new HttpError(500, "cannot read " + name + ": " + e);
        }
        if (bytes == null) {
            throw new HttpError(404, "no stored data: " + name);
        }
        String text = new String(bytes, StandardCharsets.UTF_8).replace("{base}", baseUrl);
        return GSON.fromJson(text, JsonElement.class);
    }

    private static byte[] readResource(String name) throws IOException {
        ClassLoader loader = BackendServer.class.getClassLoader();
        InputStream in = loader == null ? null : loader.getResourceAsStream(ROOT + name);
        if (in == null && Thread.currentThread().getContextClassLoader() != null) {
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream(ROOT + name);
        }
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void sendJson(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, JSON_TYPE, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendError(HttpExchange exchange, int code, String message)
            throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("status", code);
        body.addProperty("error", message);
        body.addProperty("path", exchange.getRequestURI().getPath());
        send(exchange, code, JSON_TYPE, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", CACHE_CONTROL);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
