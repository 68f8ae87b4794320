// Stand-in for the app's backend servlet (/pAppServlet), which can't be had; used by the tests and the start command.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The HTTP side: 127.0.0.1 port 80, the servlet path /pAppServlet (GET query or POST form,
 * requestCode + base64 requestJSON, answered with base64 JSON), uploaded avatars under /photo/ and
 * the update package under /download/. The state and the request codes are in {@link Backend}.
 */
public final class StandInServer {
    static final String DIR = "stubs/server/";

    /** The server's own settings (stubs/server/settings.properties); read on each use, so a test may change them. */
    public static final Properties settings = loadSettings();

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static boolean started;
    private static Backend backend;
    private static byte[] apk;

    private StandInServer() {
    }

    /** Starts the server once per JVM; later calls, or a port already taken by a running one, do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            backend = new Backend(Files.readString(Path.of(DIR + "areas.json")));
            HttpServer server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 80), 50);
            server.setExecutor(Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/pAppServlet", StandInServer::servlet);
            server.createContext("/photo/", StandInServer::photo);
            server.createContext("/download/", StandInServer::download);
            // The dispatcher thread takes its daemon status from the thread that starts it.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (BindException e) {
            // Port 80 is taken: another copy (e.g. loaded by another class loader) already serves.
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        started = true;
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in backend on http://127.0.0.1:80/pAppServlet");
        Thread.currentThread().join();
    }

    private static Properties loadSettings() {
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(Path.of(DIR + "settings.properties"), StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in settings not found (run from the project root)", e);
        }
        return p;
    }

    private static void servlet(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        String body;
        try {
            JsonObject request;
            try {
                String json = decodeBase64(params.getOrDefault("requestJSON", ""));
                request = JsonParser.parseString(json).getAsJsonObject();
            } catch (RuntimeException e) {
                request = null;
            }
            JsonObject reply = request == null
                    ? Backend.reply(1, "请求数据格式错误")
                    : backend.handle(params.getOrDefault("requestCode", "").trim(), request);
            body = Base64.getEncoder().encodeToString(GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            body = "fen-ge-fu" + e; // the protocol's mark of a server error
        }
        send(ex, 200, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void photo(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/photo/".length());
        byte[] image = name.endsWith(".jpg") ? backend.photo(name.substring(0, name.length() - 4)) : null;
        if (image == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "image/jpeg", image);
        }
    }

    private static void download(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().equals("/download/ShareParking.apk")) {
            send(ex, 200, "application/vnd.android.package-archive", updatePackage());
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** The update package: a small zip made here (not a real APK; the app's signature check refuses it). */
    private static synchronized byte[] updatePackage() throws IOException {
        if (apk == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                zip.write(("Manifest-Version: 1.0\nCreated-By: stand-in backend\n").getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("classes.dex"));
                byte[] filler = new byte[4096];
                new Random(1).nextBytes(filler);
                zip.write(filler);
            }
            apk = out.toByteArray();
        }
        return apk;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Tolerant base64 to UTF-8: line breaks and other white space are dropped, a space is read as '+'. */
    static String decodeBase64(String text) {
        return new String(decodeBytes(text), StandardCharsets.UTF_8);
    }

    static byte[] decodeBytes(String text) {
        String clean = text.replace(' ', '+').replaceAll("\\s", "").replace('-', '+').replace('_', '/');
        return Base64.getDecoder().decode(clean);
    }
}
