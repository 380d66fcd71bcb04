// Backend stand-in (not the app's code): the settings and help operations: the push switch (the
// user's receivePush), the app's published releases (the newest one answers the update check; its
// package is served for the download), the users' feedback with the staff's replies, and the FAQ
// (the questions and their answer pages, pages/questions.aspx?id=).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SettingsOps {
    public static final int PAGE = 10;
    private static final Map<BackendServer, SettingsOps> BY_SERVER = new WeakHashMap<>();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A release of the app: its version code and name, and the package. */
    public static class Release {
        public final int verCode;
        public final String verName;
        public final byte[] apk;

        Release(int verCode, String verName, byte[] apk) {
            this.verCode = verCode;
            this.verName = verName;
            this.apk = apk;
        }
    }

    /** A user's feedback; reply and replyTime stay "" until the staff answer it. */
    public static class Feedback {
        public String id, userId, content, time, reply = "", replyTime = "";
    }

    public static class Question {
        public String id, title, answer;
    }

    private final Data data;
    private final BackendServer server;
    /** The published releases, oldest first. */
    public final List<Release> releases = new ArrayList<>();
    public final List<Feedback> feedback = new ArrayList<>();
    public final List<Question> questions = new ArrayList<>();

    SettingsOps(BackendServer server) {
        this.server = server;
        data = server.data;
        BY_SERVER.put(server, this);
        server.register("SetGTSwitch", this::setPushSwitch);
        server.register("GetAppUpgrade", this::appUpgrade);
        server.register("SetUserFeedback", this::addFeedback);
        server.register("GetFeedbackList", this::feedbackList);
        server.register("GetQuestionList", this::questionList);
        server.page("pages/questions.aspx", this::questionPage);
        server.route("/apk/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/apk/".length());
            byte[] apk = null;
            synchronized (data) {
                for (Release release : releases) if (name.equals(release.verName + ".apk")) apk = release.apk;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(apk == null ? 404 : 200, apk == null || apk.length == 0 ? -1 : apk.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                if (apk != null) out.write(apk);
            }
        });
        seed();
    }

    public static SettingsOps of(BackendServer server) {
        return BY_SERVER.get(server);
    }

    /** The staff publish a release of the app. */
    public void publish(int verCode, String verName, byte[] apk) {
        synchronized (data) {
            releases.add(new Release(verCode, verName, apk));
        }
    }

    /** The staff answer a feedback. */
    public void reply(String feedbackId, String text) {
        synchronized (data) {
            for (Feedback item : feedback)
                if (item.id.equals(feedbackId)) {
                    item.reply = text;
                    item.replyTime = LocalDateTime.now().format(TIME);
                }
        }
    }

    private Object setPushSwitch(Form form) throws Fail {
        Data.User user = data.session(form);
        String value = form.get("switchValue");
        if (!value.equals("0") && !value.equals("1")) throw new Fail("3", "switchValue 只能是 0 或 1");
        user.receivePush = value;
        return null;
    }

    /** The newest release (by version code). */
    private Object appUpgrade(Form form) throws Fail {
        Release newest = null;
        for (Release release : releases) if (newest == null || release.verCode > newest.verCode) newest = release;
        if (newest == null) throw new Fail("2", "暂无版本信息");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("verCode", newest.verCode);
        reply.put("verName", newest.verName);
        reply.put("downloadUrl", server.url() + "/apk/" + newest.verName + ".apk");
        return reply;
    }

    private Object addFeedback(Form form) throws Fail {
        Data.User user = data.session(form);
        String content = form.get("feedbackContent").trim();
        if (content.isEmpty()) throw new Fail("3", "反馈内容不能为空");
        add(user.id, content);
        return null;
    }

    /** A user's feedback arrives. */
    public Feedback add(String userId, String content) {
        synchronized (data) {
            Feedback item = new Feedback();
            item.id = String.valueOf(feedback.size() + 1);
            item.userId = userId;
            item.content = content;
            item.time = LocalDateTime.now().format(TIME);
            feedback.add(item);
            return item;
        }
    }

    /** type 1: the user's feedback awaiting a reply, 2: replied; newest first, after lastId. */
    private Object feedbackList(Form form) throws Fail {
        Data.User user = data.session(form);
        boolean replied = form.get("type").equals("2");
        int lastId = form.getInt("lastId", 0);
        List<Map<String, String>> page = new ArrayList<>();
        for (int i = feedback.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            Feedback item = feedback.get(i);
            if (!item.userId.equals(user.id) || item.reply.isEmpty() == replied) continue;
            if (lastId > 0 && Integer.parseInt(item.id) >= lastId) continue;
            Map<String, String> row = new LinkedHashMap<>();
            row.put("id", item.id);
            row.put("content", item.content);
            row.put("reply", item.reply);
            row.put("createtime", item.time);
            row.put("replytime", item.replyTime);
            page.add(row);
        }
        return page;
    }

    private Object questionList(Form form) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Question question : questions) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("id", question.id);
            row.put("title", question.title);
            list.add(row);
        }
        return list;
    }

    private String questionPage(Form query) {
        for (Question question : questions)
            if (question.id.equals(query.get("id")))
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + BackendServer.html(question.title)
                        + "</title></head><body><h1>" + BackendServer.html(question.title) + "</h1><p>" + BackendServer.html(question.answer)
                        + "</p></body></html>";
        return null;
    }

    /** The release the app is (no screen publishes one), and the FAQ (no screen writes it). */
    private void seed() {
        releases.add(new Release(1, "1.0", "release 1.0".getBytes(StandardCharsets.UTF_8)));
        String[][] faq = {
                {"花棒怎么连接花盒？", "先让花盒连上家里的Wi-Fi，再把花棒放在花盒旁边，在“我的设备”里添加花棒。"},
                {"为什么收不到养护提醒？", "请在“设置”里打开推送通知，并允许本应用在手机上发送通知。"},
                {"怎样修改昵称和头像？", "在“我的”页点头像，进入个人资料后可以修改昵称、简介和头像。"}};
        for (int i = 0; i < faq.length; i++) {
            Question question = new Question();
            question.id = String.valueOf(i + 1);
            question.title = faq[i][0];
            question.answer = faq[i][1];
            questions.add(question);
        }
    }
}
