// Backend stand-in (not the app's code): the fields of one request, read from its form body.
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Form {
    public final Map<String, String> fields = new LinkedHashMap<>();

    /** Parses name=value pairs joined by '&'; empty pairs (as in "a=1&&b=2") are skipped. */
    public static Form parse(String body) {
        Form form = new Form();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.fields.put(name, value);
        }
        return form;
    }

    /** The field's value, "" when it was not sent. */
    public String get(String name) {
        String value = fields.get(name);
        return value == null ? "" : value;
    }

    /** The field's value; a missing or empty one refuses the operation. */
    public String need(String name) throws Fail {
        String value = get(name);
        if (value.isEmpty()) throw new Fail("3", "缺少参数 " + name);
        return value;
    }

    public int getInt(String name, int fallback) {
        try {
            return Integer.parseInt(get(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
