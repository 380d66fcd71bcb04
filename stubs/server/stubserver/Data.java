// Backend stand-in (not the app's code): the data every part of the stand-in shares, held in
// memory: users and their sessions, and the stored pictures.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Data {
    /** The text the app compares with R.string.user_login_expired. */
    public static final String LOGIN_EXPIRED = "登录已过期，请重新登录";

    public static class User {
        public final String id;
        public String phone;
        public String password;
        public String name;
        public String icon = "";
        public String signature = "";
        public String token = "";

        User(String id) {
            this.id = id;
        }
    }

    private int nextId = 1000;
    public final List<User> users = new ArrayList<>();
    /** Pictures by id: what image.aspx serves. */
    public final Map<String, byte[]> images = new LinkedHashMap<>();

    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    public synchronized User addUser(String phone, String password, String name) {
        User user = new User(newId());
        user.phone = phone;
        user.password = password;
        user.name = name;
        users.add(user);
        return user;
    }

    public synchronized User userByPhone(String phone) {
        for (User user : users) if (phone.equals(user.phone)) return user;
        return null;
    }

    public synchronized User userById(String id) {
        for (User user : users) if (user.id.equals(id)) return user;
        return null;
    }

    /** A new session for the user; the one it had before ends. */
    public synchronized String login(User user) {
        user.token = UUID.randomUUID().toString().replace("-", "");
        return user.token;
    }

    /** The user whose live session the request carries, or the "token expired" refusal. */
    public synchronized User session(Form form, String retVal) throws Fail {
        User user = userById(form.get("userId"));
        if (user == null || user.token.isEmpty() || !user.token.equals(form.get("userToken")))
            throw new Fail(retVal, LOGIN_EXPIRED);
        return user;
    }

    public User session(Form form) throws Fail {
        return session(form, "2");
    }
}
