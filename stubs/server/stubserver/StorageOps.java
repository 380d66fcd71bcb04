// Backend stand-in (not the app's code): the credentials of the picture storage the app uploads
// to (Aliyun OSS in the app). RequestStsTokenFromOss hands out a short-lived key and token; the
// storage itself (BackendServer.storage, reached through MainApplication.ossEndpoint) keeps what
// is PUT with such a token. An operation that receives the public URL of an upload turns it into
// an image id with imageOf(url).
package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class StorageOps {
    private static final Map<BackendServer, StorageOps> BY_SERVER = new WeakHashMap<>();

    private final Data data;

    StorageOps(BackendServer server) {
        data = server.data;
        BY_SERVER.put(server, this);
        server.register("RequestStsTokenFromOss", this::stsToken);
    }

    /** The storage of that server, for other parts' operations that receive upload URLs. */
    public static StorageOps of(BackendServer server) {
        return BY_SERVER.get(server);
    }

    private Object stsToken(Form form) throws Fail {
        if (data.userById(form.get("userId")) == null) throw new Fail("2", Data.LOGIN_EXPIRED);
        String token = UUID.randomUUID().toString().replace("-", "");
        data.storageTokens.add(token);
        Map<String, Object> reply = new LinkedHashMap<>();
        String id = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String secret = UUID.randomUUID().toString().replace("-", "");
        String expiration = java.time.Instant.now().plusSeconds(3600).toString();
        // both spellings: the app's screens read one or the other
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

    /** The image id of an uploaded picture, from its public URL; refused when nothing was uploaded there. */
    public String imageOf(String url) throws Fail {
        String id = data.imageFromUrl(url);
        if (id == null) throw new Fail("3", "图片未上传");
        return id;
    }

    /** The URLs of a JSON array held in a string, as the app sends them: ["url1","url2"]. */
    public static List<String> urls(String array) {
        List<String> list = new java.util.ArrayList<>();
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
