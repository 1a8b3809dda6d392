/*
 * Stand-in for the panel server (https://painel.example and https://service.example), which can't
 * be had here: a small HTTP server on loopback. It serves the files it is given by path; publish
 * gives it app.apk and app.apk.json (codigo as published, sha256 computed from that apk). It keeps
 * the reports posted to /api/app/erro so they can be read back. Starting it puts its address in the
 * system property standin.painel, where standin.https.Handler sends the app's https requests.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PanelServer implements AutoCloseable {

    /** Files served by path. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Bodies posted to /api/app/erro, in order. */
    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public PanelServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
        System.setProperty("standin.painel", "http://" + InetAddress.getLoopbackAddress().getHostAddress()
                + ":" + server.getAddress().getPort());
    }

    /** Publishes {@code apk} as version {@code codigo}: /app.apk and its manifest /app.apk.json. */
    public void publish(int codigo, byte[] apk) throws Exception {
        StringBuilder sha256 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(apk)) {
            sha256.append(String.format("%02x", b));
        }
        files.put("/app.apk", apk);
        files.put("/app.apk.json", ("{\"codigo\":" + codigo + ",\"sha256\":\"" + sha256 + "\"}")
                .getBytes(StandardCharsets.UTF_8));
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] file = files.get(path);
        if (exchange.getRequestMethod().equals("POST") && path.equals("/api/app/erro")) {
            reports.add(new String(body, StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
        } else if (exchange.getRequestMethod().equals("GET") && file != null) {
            exchange.sendResponseHeaders(200, file.length);
            exchange.getResponseBody().write(file);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
