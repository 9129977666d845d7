/*
 * Stand-in for FCM's send service (a Google server that cannot be had here): a small HTTP
 * server on this machine that takes the POSTs the app sends to the FCM send URL, refuses a
 * request without a server key, and records and prints each message (token, title, body, image).
 * The start command (AppStart) runs it; tests that check a notification start it.
 */
package fcmserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FcmSendServer {
    public static final int DEFAULT_PORT = 8089;
    private final HttpServer server;
    private final List<Map<String, String>> messages = new ArrayList<>();

    private FcmSendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/fcm/send", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                receive(exchange);
            }
        });
    }

    public static FcmSendServer start(int port) throws IOException {
        FcmSendServer fcm = new FcmSendServer(port);
        fcm.server.start();
        return fcm;
    }

    public void stop() {
        server.stop(0);
    }

    /** The messages received so far, each with its token, title, body and image. */
    public synchronized List<Map<String, String>> messages() {
        return new ArrayList<>(messages);
    }

    private void receive(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{\"error\":\"MethodNotAllowed\"}");
            return;
        }
        if (auth == null || !auth.startsWith("key=") || auth.substring(4).trim().isEmpty()) {
            reply(exchange, 401, "{\"error\":\"MissingServerKey\"}");
            return;
        }
        JsonNode body;
        try {
            body = new ObjectMapper().readTree(exchange.getRequestBody());
        } catch (IOException e) {
            reply(exchange, 400, "{\"error\":\"InvalidJson\"}");
            return;
        }
        JsonNode notification = body.path("notification");
        Map<String, String> message = new LinkedHashMap<>();
        message.put("token", body.path("to").asText());
        message.put("title", notification.path("title").asText());
        message.put("body", notification.path("body").asText());
        message.put("image", notification.path("image").asText());
        synchronized (this) {
            messages.add(message);
        }
        System.out.println("FCM message " + message);
        reply(exchange, 200, "{\"success\":1,\"failure\":0}");
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
