// Backend stand-in (not the app's code): a small HTTP server on 127.0.0.1 that answers the app's
// backend as the app expects it. POST /mobile.ashx takes a form body whose operationCode names
// the operation and replies {"retVal":"1","resultMsg":...,"errMsg":""}; GET /image.aspx?id=
// serves a stored picture; GET of a page path (huadian_detail.aspx?id=...) serves a web page the
// app's WebViews show, built from the same data. Each part of the app registers its operations
// in a class of its own.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    public final Data data = new Data();
    /** Every request received, oldest first (tests read it while requests arrive). */
    public final List<Form> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Operation> operations = new HashMap<>();
    /** The web pages (*.aspx) by path, e.g. "huadian_detail.aspx". */
    private final Map<String, Page> pages = new HashMap<>();
    /** Endpoints other than mobile.ashx and image.aspx (other hosts the app reaches), by path. */
    private final Map<String, com.sun.net.httpserver.HttpHandler> routes = new LinkedHashMap<>();
    private final Gson gson = new Gson();
    private HttpServer http;
    /** The account operations; also the SMS sender and WeChat's login server (tests read them). */
    public final AccountOps account;

    public BackendServer() {
        account = new AccountOps(this);

        // part: home
        new HomeOps(this);

        // part: articles (before the plant part, whose related reading is of its articles)
        new ArticleOps(this);

        // part: plant
        new PlantOps(this);

        // part: notes
        new NotesOps(this);

        // part: identify
        new StorageOps(this);
        new IdentifyOps(this);

        // part: devices
        new DevicesOps(this);

        // part: feeds
        new FeedOps(this);

        // part: post
        new PostOps(this);

        // part: publish
        new PublishOps(this);

        // part: profile
        new ProfileOps(this);

        // part: points
        new PointsOps(this);

        // part: settings
        new SettingsOps(this);

    }

    public void register(String operationCode, Operation operation) {
        operations.put(operationCode, operation);
    }

    /** A web page: the HTML for the page's query fields, or null when there is no such page. */
    public interface Page {
        String html(Form query);
    }

    public void page(String path, Page page) {
        pages.put(path, page);
    }

    /** Serves another endpoint (a path of its own) on the same server. */
    public void route(String path, com.sun.net.httpserver.HttpHandler handler) {
        routes.put(path, handler);
    }

    /** Starts listening on 127.0.0.1:port (0: any free port). */
    public BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/mobile.ashx", this::mobile);
        http.createContext("/image.aspx", this::image);
        http.createContext("/", this::root);
        routes.forEach(http::createContext);
        http.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Text written into a page's HTML. */
    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The last request of that operation, or null. */
    public Form last(String operationCode) {
        for (int i = requests.size() - 1; i >= 0; i--)
            if (operationCode.equals(requests.get(i).get("operationCode"))) return requests.get(i);
        return null;
    }

    private void mobile(HttpExchange exchange) throws IOException {
        Form form = Form.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        requests.add(form);
        String code = form.get("operationCode");
        Operation operation = operations.get(code);
        if (code.isEmpty() || operation == null) {
            send(exchange, code.isEmpty() ? 400 : 404, "text/plain", ("no operation " + code).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            Object result;
            synchronized (data) {
                result = operation.handle(form);
            }
            reply.put("retVal", "1");
            reply.put("resultMsg", result == null ? "" : result);
            reply.put("errMsg", "");
        } catch (Fail fail) {
            reply.put("retVal", fail.retVal);
            reply.put("resultMsg", "");
            reply.put("errMsg", fail.getMessage());
        }
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** A GET of a page's path serves the page; anything else at the root is the storage's. */
    private void root(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        if ("GET".equals(exchange.getRequestMethod()) && pages.containsKey(path)) page(exchange);
        else storage(exchange);
    }

    private void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        String query = exchange.getRequestURI().getRawQuery();
        Page page = pages.get(path);
        String html = null;
        if (page != null) synchronized (data) {
            html = page.html(Form.parse(query == null ? "" : query));
        }
        if (html == null) send(exchange, 404, "text/html; charset=utf-8", "<html><body>没有这个页面</body></html>".getBytes(StandardCharsets.UTF_8));
        else send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        String id = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&"))
            if (pair.startsWith("id=")) id = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
        byte[] bytes = data.images.get(id);
        if (bytes == null) send(exchange, 404, "text/plain", new byte[0]);
        else send(exchange, 200, "image/png", bytes);
    }

    /**
     * The storage (Aliyun OSS) the app uploads to, reached as the storage's own domain: PUT /<key>
     * with an x-oss-security-token the server gave out keeps the bytes; GET serves them.
     */
    private void storage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        String method = exchange.getRequestMethod();
        if (method.equals("PUT") && !path.isEmpty()) {
            String token = exchange.getRequestHeaders().getFirst("x-oss-security-token");
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (data) {
                if (token == null || !data.storageTokens.contains(token)) {
                    send(exchange, 403, "text/plain", "InvalidSecurityToken".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                data.objects.put(path, body);
            }
            exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
            send(exchange, 200, "text/plain", new byte[0]);
            return;
        }
        byte[] bytes;
        synchronized (data) {
            bytes = method.equals("GET") ? data.objects.get(path) : null;
        }
        if (bytes == null) send(exchange, 404, "text/plain", new byte[0]);
        else send(exchange, 200, "application/octet-stream", bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the stand-in alone: java stubserver.BackendServer [port] */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in at " + server.url());
    }
}
