/*
 * Stand-in for the app's server (not reachable here). A small working HTTP server on 127.0.0.1
 * (JDK com.sun.net.httpserver) that serves the endpoints the native app calls: tourist, SMS and
 * one-key login, VIP state and goods, VIP orders and their status (unpaid unless a test marks one
 * paid), instrument choice, recommend cards and their
 * report, practice-time report and widget total, game list, levels, level detail with generated
 * MIDI files, saved game records, the home-page ad (one, from catalog.json) and ad report, and file
 * uploads (kept and served back). State lives in
 * memory; game levels, goods and cards come from the data files in resources/stubs/server.
 *
 * Protocol: a request may carry the header "token: <token>"; GET params are in the query string;
 * POST bodies are JSON objects, except an upload's, which is the file itself with its fields in
 * the query string. Success is HTTP 200 {"code":0,"msg":"","data":<payload>}. Errors
 * are {"code":<status>,"msg":"..."} with HTTP 401 (an endpoint that needs a user got no or an
 * unknown token), 400 (bad params or body) or 404 (no such path, method or item).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int DEFAULT_PORT = 8765;
    /** Where the upload SDK sends files. */
    private static final String UPLOAD_PATH = "/oss/sign/once";
    /** Bodies above this size are refused. */
    private static final int MAX_BODY_BYTES = 1 << 20;
    /** Uploaded files above this size are refused. */
    private static final int MAX_UPLOAD_BYTES = 16 << 20;

    /** One request as a handler sees it. */
    private static final class Call {
        final String method;
        final String path;
        final String token;
        final Map<String, Object> body;
        /** An upload's bytes, its query fields and content type; null and empty for other calls. */
        byte[] raw;
        final Map<String, String> query = new LinkedHashMap<String, String>();
        String contentType;
        final Matcher match;
        final Store store;

        Call(String method, String path, String token, Map<String, Object> body, Matcher match, Store store) {
            this.method = method;
            this.path = path;
            this.token = token;
            this.body = body;
            this.match = match;
            this.store = store;
        }

        /** The token's user, or 401. */
        Store.User user() {
            if (token == null || token.isEmpty()) {
                throw ApiError.unauthorized("请先登录 (no token)");
            }
            Store.User user = store.userForToken(token);
            if (user == null) {
                throw ApiError.unauthorized("登录已失效 (unknown token)");
            }
            return user;
        }

        /** The token's user when the token is known, else null (for optional sign-in). */
        Store.User userOrNull() {
            return store.userForToken(token);
        }

        String group(int index) {
            return match.group(index);
        }
    }

    private interface Handler {
        Object handle(Call call);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(pattern);
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store = new Store();
    private final Api api;
    private final List<Route> routes = new ArrayList<Route>();

    private StubServer(HttpServer http, ExecutorService executor, Catalog catalog) {
        this.http = http;
        this.executor = executor;
        this.api = new Api(catalog, store, this);
        addRoutes();
    }

    private void addRoutes() {
        String id = "([A-Za-z0-9_-]+)";
        route("POST", "/login/tourist", c -> api.touristLogin());
        route("POST", "/login/captcha", c -> api.sendCaptcha(c.body));
        route("POST", "/login/mobile", c -> api.mobileLogin(c.body, c.userOrNull()));
        route("POST", "/login/oauth", c -> api.oauthLogin(c.body, c.userOrNull()));
        route("GET", "/login/oauth/key", c -> api.oauthKey());
        route("POST", "/user/set/instrument", c -> api.setInstrument(c.user(), c.body));
        route("GET", "/vip/state", c -> api.vipState(c.user()));
        route("GET", "/vip/goods/v3", c -> api.goods());
        route("POST", "/goods/order", c -> api.order(c.user(), c.body));
        route("GET", "/goods/order/" + id + "/status", c -> api.orderStatus(c.user(), c.group(1)));
        route("GET", "/eta/order/" + id + "/status", c -> api.etaStatus(c.group(1)));
        route("GET", "/base/app/recommend/card", c -> api.recommendCards());
        route("POST", "/base/app/recommend/card/report", c -> api.recommendReport(c.body));
        route("GET", "/ad/homepage", c -> api.homeAd());
        route("POST", "/ad/report", c -> api.adReport(c.body));
        route("POST", "/practice/duration/report", c -> api.practiceReport(c.user(), c.body));
        route("GET", "/practice/duration/widget", c -> api.practiceWidget(c.user()));
        route("GET", "/game/list", c -> api.gameList(c.user()));
        route("GET", "/game/item/list/([^/]+)", c -> api.gameItemList(c.user(), c.group(1)));
        route("GET", "/game/item/detail/([^/]+)", c -> api.gameItemDetail(c.group(1)));
        route("POST", "/game/user/record/save", c -> api.saveRecord(c.user(), c.body));
        route("GET", "/game/midi/" + id + "\\.mid", c -> api.sectionMidi(c.group(1)));
        route("GET", "/static/cover/" + id + "\\.png", c -> api.cover(c.group(1)));
        route("GET", "/static/card/" + id + "\\.png", c -> api.cardImage(c.group(1)));
        route("GET", "/static/ad/" + id + "\\.png", c -> api.adImage(c.group(1)));
        route("GET", "/static/music/" + id + "\\.mid", c -> api.cardMusic(c.group(1)));
        route("POST", UPLOAD_PATH, c -> api.upload(c.raw, c.contentType, c.query));
        route("GET", "/oss/file/([0-9]+)/[^/]+", c -> api.uploadedFile(c.group(1)));
    }

    private void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static StubServer start(int port) {
        Catalog catalog = Catalog.load();
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
        ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            private int count;

            @Override
            public synchronized Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "stub-server-" + (++count));
                thread.setDaemon(true);
                return thread;
            }
        });
        final StubServer server = new StubServer(http, executor, catalog);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.serve(exchange);
            }
        });
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * The code the last POST /login/captcha issued for this mobile and not yet used, or null. The
     * stand-in sends no SMS, so tests read the code here (it is also printed to stdout).
     */
    public String pendingCaptcha(String mobile) {
        synchronized (store) {
            Store.Captcha captcha = store.captchas.get(mobile);
            return captcha == null ? null : captcha.code;
        }
    }

    /** The ad reports POST /ad/report has kept, oldest first, each {action, adId, time}. */
    public List<Map<String, Object>> adReports() {
        synchronized (store) {
            return new ArrayList<Map<String, Object>>(store.adReports);
        }
    }

    /** How many clicks POST /base/app/recommend/card/report counted for this card. */
    public long cardReports(String cardId) {
        synchronized (store) {
            Long count = store.cardReports.get(cardId);
            return count == null ? 0 : count;
        }
    }

    /**
     * Marks an order paid, as the payment service would once the user paid, and extends its user's
     * membership. Only tests call this: no request can, so the app never pays itself.
     */
    public void markPaid(String orderNo) {
        synchronized (store) {
            api.markPaid(orderNo);
        }
    }

    /** The orders made so far, oldest first, as "orderNo goodsId payChannel paid|unpaid" (for tests). */
    public List<String> orders() {
        List<String> list = new ArrayList<String>();
        synchronized (store) {
            for (Store.Order order : store.orders.values()) {
                list.add(order.orderNo + " " + order.goods.get("goodsId") + " " + order.payChannel + " "
                        + (order.paid ? "paid" : "unpaid"));
            }
        }
        return list;
    }

    /** Takes a goods item out of sale, so /vip/goods/v3 no longer lists it (for tests). */
    public void withdrawGoods(String goodsId) {
        synchronized (store) {
            store.withdrawnGoods.add(goodsId);
        }
    }

    /** Serves on args[0] (default 8765) until the process is killed. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final StubServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        }));
        System.out.println(server.baseUrl());
        System.out.flush();
    }

    // ---------------------------------------------------------------- plumbing

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase();
            String path = exchange.getRequestURI().getRawPath();
            Route route = null;
            Matcher match = null;
            boolean pathKnown = false;
            for (Route candidate : routes) {
                Matcher m = candidate.pattern.matcher(path);
                if (m.matches()) {
                    pathKnown = true;
                    if (candidate.method.equals(method)) {
                        route = candidate;
                        match = m;
                        break;
                    }
                }
            }
            if (route == null) {
                throw ApiError.notFound(pathKnown ? method + " is not served on " + path : "no such path " + path);
            }
            boolean upload = UPLOAD_PATH.equals(path);
            Map<String, Object> body = "POST".equals(method) && !upload ? readBody(exchange) : new LinkedHashMap<String, Object>();
            byte[] uploaded = upload ? readBytes(exchange, MAX_UPLOAD_BYTES) : null;
            Object payload;
            synchronized (store) {
                Call call = new Call(method, path, exchange.getRequestHeaders().getFirst("token"), body, match, store);
                call.raw = uploaded;
                call.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    int eq = pair.indexOf('=');
                    call.query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
                payload = route.handler.handle(call);
            }
            if (payload instanceof Api.Raw) {
                Api.Raw raw = (Api.Raw) payload;
                send(exchange, 200, raw.contentType, raw.bytes);
            } else {
                Map<String, Object> envelope = new LinkedHashMap<String, Object>();
                envelope.put("code", 0L);
                envelope.put("msg", "");
                envelope.put("data", payload);
                sendJson(exchange, 200, envelope);
            }
        } catch (ApiError error) {
            Map<String, Object> envelope = new LinkedHashMap<String, Object>();
            envelope.put("code", (long) error.status);
            envelope.put("msg", error.getMessage());
            sendJson(exchange, error.status, envelope);
        } catch (RuntimeException error) {
            Map<String, Object> envelope = new LinkedHashMap<String, Object>();
            envelope.put("code", 500L);
            envelope.put("msg", "stub server error: " + error);
            sendJson(exchange, 500, envelope);
        } finally {
            exchange.close();
        }
    }

    /** The POST body as a JSON object; an empty body counts as {}. */
    private static Map<String, Object> readBody(HttpExchange exchange) throws IOException {
        String text = new String(readBytes(exchange, MAX_BODY_BYTES), UTF_8).trim();
        if (text.isEmpty()) {
            return new LinkedHashMap<String, Object>();
        }
        Object value;
        try {
            value = Json.parse(text);
        } catch (IOException | RuntimeException e) {
            throw ApiError.badRequest("body is not valid JSON: " + e.getMessage());
        }
        if (!(value instanceof Map)) {
            throw ApiError.badRequest("body must be a JSON object");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) value;
        return map;
    }

    private static byte[] readBytes(HttpExchange exchange, int max) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            if (out.size() > max) {
                throw ApiError.badRequest("body too large");
            }
        }
        return out.toByteArray();
    }

    private static String decode(String text) throws IOException {
        return java.net.URLDecoder.decode(text, "UTF-8");
    }

    private static void sendJson(HttpExchange exchange, int status, Object value) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", Json.write(value).getBytes(UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
