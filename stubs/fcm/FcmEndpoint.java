package fcm;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for FCM's HTTP send endpoint (a server that commands devices), for the tests: listens on
 * 127.0.0.1 at a free port, answers POST /fcm/send with 200 and a JSON object, and keeps the bodies.
 */
public class FcmEndpoint implements AutoCloseable {
    public final List<String> bodies = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public FcmEndpoint() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fcm/send", exchange -> {
            boolean post = exchange.getRequestMethod().equals("POST");
            // Headers go unchecked here; FCM itself answers 401 without a valid Authorization key.
            if (post) bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Always one success whatever the body holds; FCM reports per-token results.
            byte[] answer = ("{\"success\":" + (post ? 1 : 0) + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(post ? 200 : 405, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/fcm/send";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
