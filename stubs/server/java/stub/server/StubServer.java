// Stand-in for the app's backend server (not the real one): the HTTP server and its router.
package stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * A small working replacement for the app's backend on 127.0.0.1. JSON endpoints are registered
 * by path ({@link #route}); everything else is the OSS stand-in: PUT /&lt;bucket&gt;/&lt;key&gt;
 * stores bytes in {@link State#files}, GET serves them (also /download/app.apk).
 */
public final class StubServer {

    /** The app's API base path; endpoints resolve relative to it. */
    public static final String API_PATH = "/ver100/";
    /** The app's OSS bucket (util/OssHelper); pictures live below it. */
    public static final String BUCKET = "jinjia";
    public static final String APK_PATH = "download/app.apk";

    public final State state;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<String, Integer> answered = new HashMap<String, Integer>();
    private final Map<String, PageHandler> pages = new HashMap<String, PageHandler>();

    private StubServer(State state, int port) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain; charset=utf-8", ("server error: " + e).getBytes("UTF-8"));
                } finally {
                    ex.close();
                }
            }
        });
    }

    /** Starts on a free port with the seed data. */
    public static StubServer start() {
        return start(0);
    }

    /** Starts on the given port (0 = a free one) with the seed data. */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(State.load(), port);
            server.seedFiles();
            Endpoints.registerAll(server);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Registers a JSON endpoint below the API base, e.g. "user/login". */
    public void route(String apiPath, Handler handler) {
        routeAt(API_PATH + apiPath, handler);
    }

    /** Registers a JSON endpoint at an absolute path, e.g. "/sns/userinfo". */
    public void routeAt(String absolutePath, Handler handler) {
        if (routes.put(absolutePath, handler) != null) {
            throw new IllegalStateException("route registered twice: " + absolutePath);
        }
    }

    /** Registers an endpoint below the API base that answers an HTML page, e.g. "symptom/detail". */
    public void routePage(String apiPath, PageHandler handler) {
        if (routes.containsKey(API_PATH + apiPath) || pages.put(API_PATH + apiPath, handler) != null) {
            throw new IllegalStateException("route registered twice: " + apiPath);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT" */
    public String rootUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** "http://127.0.0.1:PORT/ver100/", the app's API base URL. */
    public String baseUrl() {
        return rootUrl() + API_PATH;
    }

    /** The address of an OSS key ("" stays "", full URLs stay as they are). */
    public String fileUrl(String key) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        if (key.startsWith("http://") || key.startsWith("https://")) {
            return key;
        }
        return rootUrl() + "/" + BUCKET + "/" + key;
    }

    public State state() {
        return state;
    }

    /** The last SMS code sent to this mobile, or null. */
    public String smsCode(String mobile) {
        synchronized (state) {
            return state.smsCodes.get(mobile);
        }
    }

    /** How many times an endpoint below the API base (e.g. "user/login") has answered. */
    public int requestCount(String apiPath) {
        synchronized (answered) {
            Integer n = answered.get(API_PATH + apiPath);
            return n == null ? 0 : n;
        }
    }

    /** What system/getAndroidVersion answers from now on. */
    public void setAndroidVersion(String latestVersion, int needUpdate) {
        synchronized (state) {
            state.latestVersion = latestVersion;
            state.needUpdate = needUpdate;
        }
    }

    /** Log line of the stand-in (the SMS gateway writes its codes here too). */
    public static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        Handler handler = routes.get(path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
        if (handler != null) {
            JsonObject answer;
            try {
                Map<String, String> params = Request.newParams();
                Request.parseForm(ex.getRequestURI().getRawQuery(), params);
                if (!"GET".equals(method)) {
                    Request.parseForm(new String(body, "UTF-8"), params);
                }
                Request req = new Request(method, path, params, ex.getRequestHeaders(), this);
                synchronized (state) {
                    answer = handler.handle(req);
                }
            } catch (ApiError e) {
                answer = Json.answer(e.code, e.getMessage());
            }
            // WeChat's /sns answers carry errcode on failure and no code at all on success.
            log(method + " " + path + " -> " + (answer.has("code") ? answer.get("code")
                    : answer.has("errcode") ? "errcode " + answer.get("errcode") : "ok"));
            send(ex, 200, "application/json; charset=utf-8", Json.GSON.toJson(answer).getBytes("UTF-8"));
            synchronized (answered) {
                Integer n = answered.get(path);
                answered.put(path, n == null ? 1 : n + 1);
            }
            return;
        }
        PageHandler page = pages.get(path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
        if (page != null) {
            Map<String, String> params = Request.newParams();
            Request.parseForm(ex.getRequestURI().getRawQuery(), params);
            int status = 200;
            String html;
            try {
                synchronized (state) {
                    html = page.page(new Request(method, path, params, ex.getRequestHeaders(), this));
                }
            } catch (ApiError e) {
                status = e.code;
                html = e.getMessage();
            }
            log(method + " " + path + " -> " + status);
            send(ex, status, (status == 200 ? "text/html" : "text/plain") + "; charset=utf-8", html.getBytes("UTF-8"));
            synchronized (answered) {
                Integer n = answered.get(path);
                answered.put(path, n == null ? 1 : n + 1);
            }
            return;
        }
        String key = path.substring(1);
        if ("PUT".equals(method) && key.indexOf('/') > 0 && !key.endsWith("/")) {
            synchronized (state) {
                state.files.put(key, body);
            }
            log("PUT " + path + " stored " + body.length + " bytes");
            ex.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
            send(ex, 200, null, new byte[0]);
            return;
        }
        byte[] file;
        synchronized (state) {
            file = state.files.get(key);
        }
        if (file != null && ("GET".equals(method) || "HEAD".equals(method))) {
            send(ex, 200, contentType(key), "HEAD".equals(method) ? new byte[0] : file);
            return;
        }
        log(method + " " + path + " -> 404");
        send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String contentType(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".png")) {
            return "image/png";
        } else if (k.endsWith(".jpg") || k.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (k.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (k.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the files the seed refers to into the store: placeholder pictures, banner pages, the APK. */
    private void seedFiles() throws IOException {
        for (State.User u : state.users) {
            placeholderPicture(u.avatar);
        }
        for (State.Doctor d : state.doctors) {
            placeholderPicture(d.picture);
        }
        for (State.Banner b : state.banners) {
            placeholderPicture(b.picture);
            if (b.url != null && !b.url.isEmpty() && !b.url.startsWith("http")) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + b.title
                        + "</title></head><body><h1>" + b.title + "</h1></body></html>";
                state.files.put(BUCKET + "/" + b.url, html.getBytes("UTF-8"));
            }
        }
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(apk);
        zip.putNextEntry(new ZipEntry("README.txt"));
        zip.write("Download served by the backend stand-in; not an installable app.".getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        state.files.put(APK_PATH, apk.toByteArray());
    }

    /** A 64x64 one-colour PNG (colour from the key) for a seeded picture key. */
    private void placeholderPicture(String key) {
        placeholderPicture(key, 64, 64, 0.4f, 0.85f);
    }

    /**
     * Stores a width x height one-colour PNG (hue from the key) under a seeded picture key, unless
     * the key is blank, a full URL or already stored.
     */
    void placeholderPicture(String key, int width, int height, float saturation, float brightness) {
        if (key == null || key.isEmpty() || key.startsWith("http") || state.files.containsKey(BUCKET + "/" + key)) {
            return;
        }
        int rgb = Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, saturation, brightness);
        state.files.put(BUCKET + "/" + key, png(width, height, rgb));
    }

    /** A width x height PNG of one colour. */
    static byte[] png(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Starts the server (args[0] = port, default a free one) and prints its base URL. */
    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }
}
