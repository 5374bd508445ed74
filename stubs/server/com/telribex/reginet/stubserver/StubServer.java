/*
 * Stand-in for the app's backend API server (MyUrl.HEADURL + name, form POST, JSON answers),
 * written for this project's tests and launcher. It runs in-process on 127.0.0.1, keeps its state
 * in memory (Db), starts from stubs/server/data.json and serves the audio and image files its
 * answers name under /files/. Each screen area registers its endpoints from its own *Api class.
 */
package com.telribex.reginet.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

    /** One endpoint: gets the request's form fields, returns the answer to send as JSON. */
    public interface Endpoint {
        Object handle(Req req) throws Exception;
    }

    public final Db db;
    /** Requests being answered now, and when the last one ended (AppHost.settle waits on both). */
    public final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    public volatile long lastRequestNanos = System.nanoTime();
    private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer http;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        db = new Db(url());
        http.createContext("/", this::serve);
    }

    /** Starts a fresh server with the data file loaded and every area's endpoints registered. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        DayApi.register(server);
        LoginApi.register(server);
        ColumnApi.register(server);
        PlayerApi.register(server);
        MineApi.register(server);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** http://127.0.0.1:port/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** What MyUrl.HEADURL points at. */
    public String apiUrl() {
        return url() + "index.php/";
    }

    /** What MyUrl.WEBURL points at (callers append the type). */
    public String webUrl() {
        return apiUrl() + "content?type=";
    }

    public void route(String name, Endpoint endpoint) {
        routes.put(name, endpoint);
    }

    /** The usual answer shape: {"code":..,"message":..,"data":..}. */
    public static Map<String, Object> answer(int code, String message, Object data) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("code", code);
        map.put("message", message);
        map.put("data", data);
        return map;
    }

    /** The answer to a request whose token names no account. */
    public static Map<String, Object> tokenError() {
        return answer(404, "token错误", null);
    }

    private void serve(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
            } else if (path.equals("/index.php/content")) {
                servePage(exchange, parseForm(exchange).get("type"));
            } else if (path.startsWith("/index.php/") && routes.containsKey(path.substring(11))) {
                Req req = new Req(this, parseForm(exchange));
                Object result;
                synchronized (db) {
                    result = routes.get(path.substring(11)).handle(req);
                }
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            lastRequestNanos = System.nanoTime();
            inFlight.decrementAndGet();
        }
    }

    private Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** The data's page of that type as plain HTML; 404 for a type the data does not hold. */
    private void servePage(HttpExchange exchange, String type) throws IOException {
        for (Map<String, Object> page : db.pages) {
            if (page.get("type").equals(type)) {
                send(exchange, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + type
                        + "</title></head><body><p>" + page.get("text") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Only the files the data names (Db.fileKind): audio is generated (one second of silence as
     * WAV), images are one placeholder PNG; any other name is 404.
     */
    private void serveFile(HttpExchange exchange, String name) throws IOException {
        String kind;
        synchronized (db) {
            kind = db.fileKind(url() + "files/" + name);
        }
        if ("audio".equals(kind)) {
            send(exchange, 200, "audio/wav", silentWav());
        } else if ("image".equals(kind)) {
            Path png = Paths.get(Db.dir(), "files", "placeholder.png");
            send(exchange, 200, "image/png", Files.readAllBytes(png));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] silentWav() {
        int rate = 8000, samples = 8000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) {
            b.put((byte) 128);
        }
        return b.array();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
