/*
 * Seeds a Store from JSON files, lets each route class register method-and-regex handlers, and
 * serves every request through serve and dispatch on the JDK's built-in HTTP server. dispatch
 * tries routes in registration order, runs the first whose method and whole path match while
 * holding the store's lock, and returns null when none does. serve answers an ApiError as its
 * code/msg envelope with status 200, any other exception with 500, null with 404, byte[] as JPEG
 * or PDF, and everything else as UTF-8 JSON.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.routes.ApprovalRoutes;
import stub.server.routes.CarRoutes;
import stub.server.routes.CoreRoutes;
import stub.server.routes.ExpressRoutes;
import stub.server.routes.FlightRoutes;
import stub.server.routes.HotelRoutes;
import stub.server.routes.InvoiceRoutes;
import stub.server.routes.OrderRoutes;
import stub.server.routes.TrainRoutes;
import stub.server.routes.UnifiedRoutes;

/**
 * The backend stand-in: answers the paths ApiUrls builds from an in-memory Store. Routes match the
 * path without its leading "/" (and without the query) against a regex, whole.
 */
public class StandInServer {
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private static StandInServer started;

    private final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final String base;

    StandInServer(String host, int port) throws IOException {
        store.load(Paths.get(System.getProperty("stub.seed.dir", "stubs/server/seed")));
        CoreRoutes.register(this);
        CarRoutes.register(this);
        HotelRoutes.register(this);
        TrainRoutes.register(this);
        FlightRoutes.register(this);
        ExpressRoutes.register(this);
        ApprovalRoutes.register(this);
        InvoiceRoutes.register(this);
        UnifiedRoutes.register(this);
        OrderRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::serve);
        http.start();
        base = "http://" + host + ":" + http.getAddress().getPort() + "/";
    }

    /** For tests: one server (per Robolectric sandbox) on a free port; api.base.url then points at it. */
    public static synchronized StandInServer startOnce() {
        if (started == null) {
            try {
                started = new StandInServer("127.0.0.1", 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("api.base.url", "http://127.0.0.1:" + started.http.getAddress().getPort() + "/");
        return started;
    }

    public static void main(String[] args) throws IOException {
        URI base = URI.create(System.getProperty("api.base.url", "http://127.0.0.1:18080/"));
        new StandInServer(base.getHost(), base.getPort());
        System.out.println("stand-in server listening on " + base);
    }

    public Store store() {
        return store;
    }

    /** The address it answers at: the configured host and the port it listens on. */
    public String base() {
        return base;
    }

    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method.toUpperCase(), Pattern.compile(pathRegex.replaceFirst("^/", "")), handler));
    }

    /** GET path/NO answers the item of the collection whose "no" is NO. */
    public void byNo(String path, String collection) {
        route("GET", path + "/([^/]+)", r -> Res.ok(store.find(collection, "no", r.group(1))));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        int status = 200;
        Object answer;
        try {
            answer = dispatch(exchange, path);
        } catch (ApiError e) {
            answer = Res.envelope(e.code, e.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = Res.envelope("500", "服务器内部错误：" + e);
        }
        if (answer == null) {
            status = 404;
            answer = Res.envelope("404", "接口不存在：" + exchange.getRequestMethod() + " /" + path);
        }
        boolean file = answer instanceof byte[];
        byte[] bytes = file ? (byte[]) answer
                : (answer instanceof JsonElement ? answer.toString() : Res.GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", file ? (path.endsWith(".jpg") ? "image/jpeg" : "application/pdf") : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(HttpExchange exchange, String path) throws Exception {
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (route.method.equals(exchange.getRequestMethod()) && m.matches()) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Req req = new Req(exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Content-Type"), body, m);
                synchronized (store) {
                    return route.handler.handle(req);
                }
            }
        }
        return null;
    }
}
