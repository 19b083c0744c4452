/*
 * Replacement for the servers the code talks to, as one small HTTP server on loopback: the game's
 * server (serves the files of a folder; a file's ".gz" twin is sent gzip-encoded when the client
 * accepts gzip; any POST is answered with what it received), the error-report server (receives
 * the multipart dump upload at /post) and the event server (receives the events form at /track).
 * Every request is kept, in order, for a run or a test to read.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalServer implements AutoCloseable {

    /** One request as the server received it. */
    public static class Received {
        public final String method;
        public final String uri;
        public final String contentType;
        public final byte[] body;

        Received(String method, String uri, String contentType, byte[] body) {
            this.method = method;
            this.uri = uri;
            this.contentType = contentType;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body read as an application/x-www-form-urlencoded form. */
        public Map<String, String> form() throws UnsupportedEncodingException {
            Map<String, String> form = new LinkedHashMap<String, String>();
            for (String pair : text().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return form;
        }
    }

    public final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
    /** The status that POSTs are answered with; a test sets an error status to make them fail. */
    public volatile int postStatus = 200;

    private final File root;
    private final HttpServer server;

    public LocalServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<Received> received(String path) {
        List<Received> matching = new ArrayList<Received>();
        synchronized (received) {
            for (Received r : received) {
                if (r.uri.equals(path) || r.uri.startsWith(path + "?")) {
                    matching.add(r);
                }
            }
        }
        return matching;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            received.add(new Received(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body));
            if ("POST".equals(exchange.getRequestMethod())) {
                send(exchange, postStatus, body);
                return;
            }
            File file = new File(root, exchange.getRequestURI().getPath());
            File gzipped = new File(file.getPath() + ".gz");
            String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
            if (accept != null && accept.contains("gzip") && gzipped.isFile()) {
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
                send(exchange, 200, Files.readAllBytes(gzipped.toPath()));
            } else if (file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
