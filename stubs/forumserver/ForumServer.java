// Stand-in for the forum's server, which can't be had here: serves GET /config, GET /user and
// POST /signout from a data file (the forum's config and its sessions, each a token, a secret and
// its user) on the port that it is given. The session comes in the Token and Secret headers.
package forumserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ForumServer {
    private final JsonObject data;
    private final HttpServer server;

    public ForumServer(String dataFile, int port) throws IOException {
        data = JsonParser.parseString(Files.readString(Path.of(dataFile))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/config", exchange -> reply(exchange, 200, data.get("config")));
        server.createContext("/user", exchange -> {
            JsonObject session = session(exchange);
            reply(exchange, session == null ? 401 : 200, session == null ? null : session.get("user"));
        });
        server.createContext("/signout", exchange -> {
            JsonObject session = session(exchange);
            if (session != null)
                data.getAsJsonArray("sessions").remove(session);
            reply(exchange, session == null ? 401 : 200, null);
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject session(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Token");
        String secret = exchange.getRequestHeaders().getFirst("Secret");
        for (JsonElement element : data.getAsJsonArray("sessions")) {
            JsonObject session = element.getAsJsonObject();
            if (session.get("token").getAsString().equals(token) && session.get("secret").getAsString().equals(secret))
                return session;
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
