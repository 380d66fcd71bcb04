// Backend stand-in (not the app's code): the picture storage the app uploads to (Aliyun OSS in
// the app) and the operation that hands out its upload credentials. RequestStsTokenFromOss gives
// a short-lived key and token; PUT /oss/<bucket>/<key> with that token stores the bytes (the
// storage client of the tests sends the app's uploads there), GET serves them. An operation that
// receives the public URL of an upload turns it into an image id with imageOf(url).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class StorageOps {
    private static final Map<BackendServer, StorageOps> BY_SERVER = new WeakHashMap<>();
    private static final long TOKEN_LIFE_MS = 3600_000;

    private final Data data;
    /** Uploaded objects by "<bucket>/<key>". */
    public final Map<String, byte[]> objects = new LinkedHashMap<>();
    /** Live security tokens: token -> expiry time (ms). */
    private final Map<String, Long> tokens = new HashMap<>();

    StorageOps(BackendServer server) {
        data = server.data;
        BY_SERVER.put(server, this);
        server.register("RequestStsTokenFromOss", this::stsToken);
        server.route("/oss/", this::object);
    }

    /** The storage of that server, for other parts' operations that receive upload URLs. */
    public static StorageOps of(BackendServer server) {
        return BY_SERVER.get(server);
    }

    private Object stsToken(Form form) throws Fail {
        if (data.userById(form.get("userId")) == null) throw new Fail("3", "用户不存在");
        String token = UUID.randomUUID().toString().replace("-", "");
        long expiry = System.currentTimeMillis() + TOKEN_LIFE_MS;
        synchronized (tokens) {
            tokens.put(token, expiry);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        String id = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String secret = UUID.randomUUID().toString().replace("-", "");
        String expiration = java.time.Instant.ofEpochMilli(expiry).toString();
        reply.put("AccessKeyId", id);
        reply.put("AccessKeySecret", secret);
        reply.put("SecurityToken", token);
        reply.put("Expiration", expiration);
        reply.put("accessKeyId", id);
        reply.put("accessKeySecret", secret);
        reply.put("securityToken", token);
        reply.put("expiration", expiration);
        return reply;
    }

    private void object(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/oss/".length());
        int status;
        byte[] body = new byte[0];
        if ("PUT".equals(exchange.getRequestMethod())) {
            String token = exchange.getRequestHeaders().getFirst("x-oss-security-token");
            Long expiry;
            synchronized (tokens) {
                expiry = token == null ? null : tokens.get(token);
            }
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            if (expiry == null || expiry < System.currentTimeMillis()) status = 403;
            else if (!name.contains("/") || name.endsWith("/") || bytes.length == 0) status = 400;
            else {
                synchronized (data) {
                    objects.put(name, bytes);
                }
                status = 200;
            }
        } else {
            synchronized (data) {
                byte[] bytes = objects.get(name);
                status = bytes == null ? 404 : 200;
                if (bytes != null) body = bytes;
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The image id of an uploaded picture, from its public URL
     * (https://<bucket>.<storage host>/<key>); the picture is then served by image.aspx.
     * Refused when nothing was uploaded there.
     */
    public String imageOf(String url) throws Fail {
        String bucket = "", key = "";
        try {
            URI uri = new URI(url.trim());
            String host = uri.getHost() == null ? "" : uri.getHost();
            bucket = host.contains(".") ? host.substring(0, host.indexOf('.')) : host;
            key = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "");
        } catch (Exception e) {
            // not a URL: refused below
        }
        byte[] bytes = objects.get(bucket + "/" + key);
        if (bytes == null) throw new Fail("3", "图片未上传");
        String id = data.newId();
        data.images.put(id, bytes);
        return id;
    }

    /** The URLs of a JSON array held in a string, as the app sends them: ["url1","url2"]. */
    public static java.util.List<String> urls(String array) {
        java.util.List<String> list = new java.util.ArrayList<>();
        String inner = array.trim();
        if (inner.startsWith("[")) inner = inner.substring(1);
        if (inner.endsWith("]")) inner = inner.substring(0, inner.length() - 1);
        for (String item : inner.split(",")) {
            String url = item.trim().replaceAll("^\"|\"$", "");
            if (!url.isEmpty()) list.add(url);
        }
        return list;
    }
}
