// Backend stand-in (not the app's code): the operations on users and their sessions.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountOps {
    private final Data data;

    AccountOps(BackendServer server) {
        data = server.data;
        server.register("GetUserInfo", this::getUserInfo);
    }

    private Object getUserInfo(Form form) throws Fail {
        Data.User user = data.session(form);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userName", user.name);
        info.put("userIcon", user.icon);
        info.put("userSignature", user.signature);
        info.put("level", "1");
        info.put("receivePush", "1");
        info.put("hasSignedToday", "0");
        info.put("userFocusCount", "0");
        info.put("userFansCount", "0");
        info.put("userDynamicCount", "0");
        info.put("userQuestionCount", "0");
        return info;
    }
}
