// Backend stand-in (not the app's code): the operations on users and their sessions: register and
// reset a password by SMS code, log in by mobile or WeChat, the push target, account cancelling.
// It is the SMS sender too (lastCode: the message a phone received) and plays WeChat's login
// server (weChatCode: the code WeChat hands the app for one of its accounts).
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AccountOps {
    private final Data data;
    private final SecureRandom random = new SecureRandom();
    /** The last code sent to each phone, and what it was sent for: "reg:phone" / "reset:phone". */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    /** WeChat: auth codes not used yet, to the WeChat account (openid) they were issued for. */
    private final Map<String, String> weChatCodes = new HashMap<>();
    /** WeChat account (openid) -> user id. */
    private final Map<String, String> weChatUsers = new HashMap<>();
    /** user id -> {faction, clientid}: where the push service reaches the user. */
    public final Map<String, String[]> pushTargets = new HashMap<>();

    private final BackendServer server;

    AccountOps(BackendServer server) {
        this.server = server;
        data = server.data;
        server.register("GetUserInfo", this::getUserInfo);
        server.register("UserPhoneRegGetCheckCode", this::regGetCheckCode);
        server.register("UserPhoneReg", this::register);
        server.register("UserPhoneLogin", this::login);
        server.register("UserGetbackPsw", this::getBackPassword);
        server.register("UserUpdatePsw", this::updatePassword);
        server.register("WeiXinLogin", this::weiXinLogin);
        server.register("SetPushFaction", this::setPushFaction);
        server.register("UserCancellaction", this::cancelAccount);
    }

    /** The SMS text the phone last received (its code), or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** WeChat's part: a one-time login code for the WeChat account openId, as WeChat gives the app. */
    public synchronized String weChatCode(String openId) {
        String code = "wx" + Long.toHexString(random.nextLong());
        weChatCodes.put(code, openId);
        return code;
    }

    private synchronized void sendCode(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(purpose + ":" + phone, code);
        lastCodes.put(phone, code);
    }

    private synchronized void useCode(String purpose, String phone, String code) throws Fail {
        String sent = codes.get(purpose + ":" + phone);
        if (code.isEmpty() || !code.equals(sent)) throw new Fail("2", "验证码错误");
        codes.remove(purpose + ":" + phone);
    }

    private Map<String, Object> session(Data.User user) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("id", user.id);
        reply.put("token", data.login(user));
        return reply;
    }

    private Object regGetCheckCode(Form form) throws Fail {
        String phone = form.need("userRegPhoneNum");
        if (data.userByPhone(phone) != null) throw new Fail("2", "该手机号已注册");
        sendCode("reg", phone);
        return null;
    }

    private Object register(Form form) throws Fail {
        String phone = form.need("userRegPhoneNum");
        if (data.userByPhone(phone) != null) throw new Fail("2", "该手机号已注册");
        String password = form.get("userRegPsw");
        if (password.isEmpty()) throw new Fail("2", "请输入密码");
        useCode("reg", phone, form.get("userRegCheckCode"));
        data.addUser(phone, password, "花友" + phone.substring(Math.max(0, phone.length() - 4)));
        return null;
    }

    private Object login(Form form) throws Fail {
        Data.User user = data.userByPhone(form.need("userRegPhoneNum"));
        if (user == null || user.password == null || !user.password.equals(form.get("userRegPsw")))
            throw new Fail("2", "手机号或密码错误");
        return session(user);
    }

    private Object getBackPassword(Form form) throws Fail {
        String phone = form.need("userRegPhoneNum");
        if (data.userByPhone(phone) == null) throw new Fail("2", "该手机号未注册");
        sendCode("reset", phone);
        return null;
    }

    private Object updatePassword(Form form) throws Fail {
        String phone = form.need("userRegPhoneNum");
        Data.User user = data.userByPhone(phone);
        if (user == null) throw new Fail("2", "该手机号未注册");
        String password = form.get("userUpdatePsw");
        if (password.isEmpty()) throw new Fail("2", "请输入新密码");
        useCode("reset", phone, form.get("checkCode"));
        user.password = password;
        return null;
    }

    private synchronized Object weiXinLogin(Form form) throws Fail {
        String openId = weChatCodes.remove(form.need("code"));
        if (openId == null) throw new Fail("2", "微信授权失败");
        Data.User user = data.userById(weChatUsers.getOrDefault(openId, ""));
        if (user == null) {
            user = data.addUser(null, null, "微信用户" + openId);
            weChatUsers.put(openId, user.id);
        }
        return session(user);
    }

    private Object setPushFaction(Form form) throws Fail {
        Data.User user = data.session(form);
        pushTargets.put(user.id, new String[]{form.get("faction"), form.get("clientid")});
        return null;
    }

    private Object cancelAccount(Form form) throws Fail {
        Data.User user = data.session(form);
        synchronized (data) {
            data.users.remove(user);
        }
        user.token = "";
        pushTargets.remove(user.id);
        weChatUsers.values().remove(user.id);
        return null;
    }

    private Object getUserInfo(Form form) throws Fail {
        Data.User user = data.session(form);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userName", user.name);
        info.put("userIcon", user.icon);
        info.put("userSignature", user.signature);
        info.put("level", PointsOps.of(server).level(user));
        info.put("receivePush", user.receivePush);
        info.put("hasSignedToday", PointsOps.of(server).signedToday(user) ? "1" : "0");
        FeedOps feed = FeedOps.of(server);
        info.put("userFocusCount", String.valueOf(feed.following(user.id).size()));
        info.put("userFansCount", String.valueOf(feed.fans(user.id).size()));
        info.put("userDynamicCount", String.valueOf(feed.postsOf(user.id, FeedOps.DYNAMIC_TABS).size()));
        info.put("userQuestionCount", String.valueOf(feed.postsOf(user.id, FeedOps.QUESTION_TABS).size()));
        return info;
    }
}
