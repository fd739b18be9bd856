package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend server, which cannot be had here: a small working replacement on
 * loopback, answering what setting.BackendBridge, ChannelLoader and EpgFetcher ask from the files of
 * a data folder. "{base}" in those files becomes this server's own address.
 */
public class BackendServer {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private final HttpServer server;
    private final Path data;
    public final String base;

    /** Serves the data folder on the given loopback port, 0 for a free one. */
    public BackendServer(Path data, int port) throws Exception {
        this.data = data.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        int code = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.equals("/api/app/config")) {
                body = envelope(read("config.json"));
            } else if (path.equals("/api/app/init")) {
                body = envelope(read("init.json"));
            } else if (path.startsWith("/api/app/resolve/")) {
                JSONObject link = new JSONObject(read("resolve.json")).optJSONObject(path.substring(17));
                body = link == null ? null : envelope(link.toString());
            } else if (path.equals("/tyboot.php")) {
                body = read("tyboot.json");
            } else if (path.equals("/epg/index.php") && "m3u".equals(query.get("type"))) {
                body = read("m3u/default.m3u");
            } else if (path.equals("/epg.php") || path.equals("/epg/index.php")) {
                String channel = query.get("ch");
                JSONArray entries = new JSONObject(read("epg.json")).optJSONArray(channel);
                body = new JSONObject().put("channel_name", channel).put("date", query.get("date"))
                        .put("epg_data", entries == null ? new JSONArray() : entries).toString();
            } else {
                Path file = data.resolve(path.substring(1)).normalize();
                body = file.startsWith(data) && Files.isRegularFile(file) ? read(data.relativize(file).toString()) : null;
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e);
        }
        if (body == null) {
            code = 404;
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8).replace("{base}", base);
    }

    /** Query values decoded as form data, as a web server does. */
    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> values = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    /**
     * The backend's envelope: 10 random characters headD, base64 of AES-128-CBC/PKCS5 of the JSON with
     * key = SHA-256(headD)[:16] and IV = SHA-256(headS)[:16], then 8 random characters headS.
     */
    static String envelope(String json) throws Exception {
        String headD = random(10);
        String headS = random(8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha16(headD), "AES"), new IvParameterSpec(sha16(headS)));
        return headD + Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8))) + headS;
    }

    private static byte[] sha16(String s) throws Exception {
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)), 16);
    }

    private static String random(int length) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) {
            out.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return out.toString();
    }
}
