package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's server and its web pages: an HTTP server on 127.0.0.1 that keeps its
 * accounts in memory. A page ("/web/...") answers with a redirect to "lcdsdk://complete?content="
 * or "lcdsdk://error?code=&message=", any other path with JSON.
 */
public final class StandInServer {
    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONArray> bundles = new ArrayList<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<Long, Long> delinked = new HashMap<>();
    private JSONObject linkedUser;
    private String googleAccount;

    /** Starts the server on the port, or on a free one for 0. */
    public static HttpServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", standIn::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery != null ? rawQuery.split("&") : new String[0]) {
            String[] keyValue = pair.split("=", 2);
            query.put(decode(keyValue[0]), keyValue.length > 1 ? decode(keyValue[1]) : "");
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String accessToken = authorization != null ? authorization.substring("Bearer ".length()) : query.get("accessToken");

        int code = 200;
        JSONObject content;
        try {
            content = route(exchange, path, query, sessions.get(accessToken));
        } catch (Refusal refusal) {
            code = refusal.code;
            content = message(refusal.getMessage());
        } catch (JSONException | RuntimeException ex) {
            code = 500;
            content = message(ex.getMessage());
        }

        if (path.startsWith("/web/")) {
            exchange.getResponseHeaders().set("Location", code == 200
                    ? "lcdsdk://complete?content=" + encode(content.toString())
                    : "lcdsdk://error?code=" + code + "&message=" + encode(content.optString("message")));
            exchange.sendResponseHeaders(302, -1);
        } else {
            byte[] body = content.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private JSONObject route(HttpExchange exchange, String path, Map<String, String> query, JSONObject user) throws JSONException {
        if (path.equals("/web/create_session")) {
            return session(newUser(query));
        }
        if (path.equals("/web/purchase")) {
            throw new Refusal(402, "Product " + query.get("productId") + " is not paid for");
        }
        if (user == null) {
            throw new Refusal(401, "Unknown access token");
        }
        long userId = user.getLong("userId");
        String[] parts = path.split("/");
        switch (parts.length == 5 ? "/" + parts[1] + "/" + parts[2] + "/" : path) {
            case "/web/link_account":
                linkedUser = user;
                googleAccount = query.get("googleAccount");
                return new JSONObject().put("userId", userId);
            case "/web/load_account":
                if (linkedUser == null) {
                    throw new Refusal(404, "No linked account");
                }
                return switched(linkedUser, userId);
            case "/web/invitation":
                return new JSONObject();
            case "/invitation/":
                String source = query.get("source");
                String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
                return new JSONObject()
                        .put("url", host + "/join/" + userId + "?source=" + encode(source))
                        .put("message", "Join me in the game! My player ID is " + userId + ".")
                        .put("subject", "An invitation from player " + userId)
                        .put("facebookAppId", "standin-app")
                        .put("name", "Player " + userId)
                        .put("caption", "Invited through " + source)
                        .put("picture", host + "/picture/" + userId + ".png");
            case "/user/delink/":
                JSONObject newUser = newUser(query);
                delinked.put(newUser.getLong("userId"), Long.parseLong(parts[3]));
                return switched(newUser, Long.parseLong(parts[3]));
            case "/user/undelink/":
                Long oldUserId = delinked.remove(Long.parseLong(parts[3]));
                if (oldUserId == null) {
                    throw new Refusal(404, "No account was delinked into " + parts[3]);
                }
                return switched(users.get((int) (oldUserId - 1)), Long.parseLong(parts[3]));
            case "/session/update":
                return session(user);
            case "/bank/inventory":
                return new JSONObject().put("bundles", bundles.get((int) (userId - 1)));
            case "/user/google":
                if (googleAccount == null) {
                    throw new Refusal(404, "No linked Google account");
                }
                return new JSONObject().put("googleAccount", googleAccount);
            default:
                throw new Refusal(404, "Unknown path " + path);
        }
    }

    private JSONObject newUser(Map<String, String> query) throws JSONException {
        long userId = users.size() + 1;
        JSONObject user = new JSONObject()
                .put("userId", userId)
                .put("country", query.getOrDefault("country", ""))
                .put("region", query.getOrDefault("region", ""))
                .put("city", query.getOrDefault("city", ""))
                .put("developer", false)
                .put("storeUserId", "store-" + userId);
        users.add(user);
        bundles.add(new JSONArray()
                .put(new JSONObject().put("id", "coins").put("name", "Coins").put("quantity", 100))
                .put(new JSONObject().put("id", "gems").put("name", "Gems").put("quantity", 5)));
        return user;
    }

    private JSONObject session(JSONObject user) throws JSONException {
        String accessToken = UUID.randomUUID().toString();
        sessions.put(accessToken, user);
        return new JSONObject().put("accessToken", accessToken).put("user", user);
    }

    private JSONObject switched(JSONObject user, long oldUserId) throws JSONException {
        return session(user).put("newUserId", user.getLong("userId")).put("oldUserId", oldUserId);
    }

    private static JSONObject message(String text) {
        try {
            return new JSONObject().put("message", text);
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
