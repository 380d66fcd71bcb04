// Backend stand-in (not the app's code): the me tab's operations: the user's name, signature and
// avatar (with the storage token the upload needs), following and fans (the follows FeedOps keeps),
// the user's own posts and questions, and the message centre: comments on the user's posts and
// replies to the user (worked out from the comments FeedOps keeps) and system messages. Listing
// messages marks them read. Lists are newest first and page by the lastId cursor.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProfileOps {
    public static final int PAGE = 10;

    /** A message from the service, to one user or (userId null) to everyone. */
    public static class SystemMessage {
        public String id, userId, title, content, time;
    }

    private final Data data;
    private final BackendServer server;
    /** The row id of each follow ("follower>followed"), the cursor of the follow and fan lists. */
    private final Map<String, String> followIds = new HashMap<>();
    public final List<SystemMessage> systemMessages = new ArrayList<>();
    /** The message ids (system messages, comment ids) each user has listed, i.e. read. */
    private final Map<String, Set<String>> read = new HashMap<>();

    ProfileOps(BackendServer server) {
        this.server = server;
        data = server.data;
        server.register("ModifyUserName", this::modifyName);
        server.register("ModifyUserSignature", this::modifySignature);
        server.register("ModifyUserHeadImage", this::modifyHeadImage);
        server.register("SetFocusUser", this::follow);
        server.register("CancelFocusUser", this::unfollow);
        server.register("GetFocusUserList", this::followList);
        server.register("GetUserFans", this::fanList);
        server.register("GetProfileDynamicOrQuestion", this::ownPosts);
        server.register("GetCommentMessageList", this::commentMessages);
        server.register("GetUnReadCommentMessageCount", this::unreadComments);
        server.register("GetSystemMessageList", this::systemMessageList);
        server.register("GetUnReadSystemMessageCount", this::unreadSystem);
        // The service's notices to every user: no screen of the app writes them.
        addSystemMessage(null, "欢迎来到花园", "在花廊添加你的第一株植物，绑定花棒后就能收到养护提醒。", "2024-06-01 09:00:00");
        addSystemMessage(null, "花坛新功能", "现在可以在话题里晒出你的阳台花园啦，快去看看吧。", "2024-06-15 09:00:00");
    }

    public SystemMessage addSystemMessage(String userId, String title, String content, String time) {
        SystemMessage message = new SystemMessage();
        message.id = data.newId();
        message.userId = userId;
        message.title = title;
        message.content = content;
        message.time = time;
        systemMessages.add(message);
        return message;
    }

    private FeedOps feed() {
        return FeedOps.of(server);
    }

    // ---- name, signature, avatar

    private Object modifyName(Form form) throws Fail {
        Data.User user = data.session(form);
        String name = form.get("userName").trim();
        if (name.isEmpty()) throw new Fail("2", "昵称不能为空");
        user.name = name;
        return null;
    }

    private Object modifySignature(Form form) throws Fail {
        data.session(form).signature = form.get("userSignature").trim();
        return null;
    }

    /** userHeadImageUrl: a JSON array with the URL of the uploaded picture. */
    private Object modifyHeadImage(Form form) throws Fail {
        Data.User user = data.session(form);
        String url = form.need("userHeadImageUrl").replaceAll("[\\[\\]\"]", "").split(",")[0];
        String id = data.imageFromUrl(url);
        if (id == null) throw new Fail("2", "头像图片未上传");
        user.icon = id;
        return null;
    }

    // ---- following and fans

    private String followId(String follower, String followed) {
        return followIds.computeIfAbsent(follower + ">" + followed, k -> data.newId());
    }

    private Object follow(Form form) throws Fail {
        Data.User user = data.session(form);
        String id = form.need("id");
        if (id.equals(user.id)) throw new Fail("2", "不能关注自己");
        if (data.userById(id) == null) throw new Fail("2", "该用户不存在");
        if (feed().following(user.id).add(id)) followIds.remove(user.id + ">" + id);
        followId(user.id, id);
        return null;
    }

    private Object unfollow(Form form) throws Fail {
        Data.User user = data.session(form);
        String id = form.need("id");
        feed().following(user.id).remove(id);
        followIds.remove(user.id + ">" + id);
        return null;
    }

    /** The rows newest first after the cursor (row ids grow with time). */
    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, String lastId) {
        int last = num(lastId);
        rows.sort((a, b) -> num((String) b.get("id")) - num((String) a.get("id")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows)
            if (out.size() < PAGE && (last == 0 || num((String) row.get("id")) < last)) out.add(row);
        return out;
    }

    private Object followList(Form form) throws Fail {
        Data.User user = data.session(form);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String followed : feed().following(user.id)) {
            Data.User other = data.userById(followed);
            if (other == null) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", followId(user.id, followed));
            row.put("focusedUserId", other.id);
            row.put("name", other.name);
            row.put("bitmap", other.icon);
            row.put("signature", other.signature);
            row.put("bIAmFocused", feed().following(other.id).contains(user.id) ? "1" : "0");
            rows.add(row);
        }
        return page(rows, form.get("lastId"));
    }

    private Object fanList(Form form) throws Fail {
        Data.User user = data.session(form);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String fan : feed().fans(user.id)) {
            Data.User other = data.userById(fan);
            if (other == null) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", followId(fan, user.id));
            row.put("fanId", other.id);
            row.put("name", other.name);
            row.put("bitmap", other.icon);
            row.put("signature", other.signature);
            row.put("fanStatus", feed().following(user.id).contains(fan) ? "1" : "0");
            rows.add(row);
        }
        return page(rows, form.get("lastId"));
    }

    // ---- my posts and questions

    /** tabId "2": the user's posts (flower shows and topic posts); "3": the user's questions. */
    private Object ownPosts(Form form) throws Fail {
        Data.User user = data.session(form);
        String tab = form.need("tabId");
        List<String> tabs = tab.equals("3") ? FeedOps.QUESTION_TABS : FeedOps.DYNAMIC_TABS;
        List<Object> rows = feed().page(feed().postsOf(user.id, tabs), form.get("lastId"), user);
        // these screens (DynamicAndQestionAdapter) read the date as year/month/day
        for (Object row : rows) ((Map<String, Object>) row).computeIfPresent("createPostTime", (k, time) -> ((String) time).replace('-', '/'));
        return rows;
    }

    // ---- messages

    private Set<String> readBy(Data.User user) {
        return read.computeIfAbsent(user.id, k -> new HashSet<>());
    }

    /**
     * The comments meant for the user, oldest first: others' comments on the user's posts and
     * others' replies to the user's comments or (replyUserId) to the user in a thread.
     */
    private List<Map<String, Object>> commentsFor(Data.User user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (FeedOps.Post post : feed().posts) {
            for (FeedOps.Comment comment : post.comments) {
                if (comment.userId.equals(user.id)) continue;
                String to = post.userId;
                for (FeedOps.Comment parent : post.comments)
                    if (parent.id.equals(comment.parentId)) to = parent.userId;
                if (!comment.replyUserId.isEmpty()) to = comment.replyUserId;
                if (!to.equals(user.id)) continue;
                Data.User author = data.userById(comment.userId);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", comment.id);
                row.put("msg_id", comment.id);
                row.put("thread_id", post.id);
                row.put("user_id", comment.userId);
                row.put("name", author == null ? "" : author.name);
                row.put("head_image_id", author == null ? "" : author.icon);
                row.put("comment", comment.content);
                row.put("comment_id", comment.id);
                row.put("reply_user_id", to);
                row.put("createtime", comment.time);
                row.put("is_read", readBy(user).contains(comment.id) ? "1" : "0");
                row.put("image_ids", "[" + String.join(",", post.images) + "]");
                row.put("tab_id", post.tabId);
                rows.add(row);
            }
        }
        return rows;
    }

    private Object commentMessages(Form form) throws Fail {
        Data.User user = data.session(form);
        List<Map<String, Object>> out = page(commentsFor(user), form.get("lastId"));
        for (Map<String, Object> row : out) {
            readBy(user).add((String) row.get("msg_id"));
            row.remove("id");
        }
        return out;
    }

    private Object unreadComments(Form form) throws Fail {
        Data.User user = data.session(form);
        int count = 0;
        for (Map<String, Object> row : commentsFor(user)) if ("0".equals(row.get("is_read"))) count++;
        return String.valueOf(count);
    }

    private List<SystemMessage> systemMessagesFor(Data.User user) {
        List<SystemMessage> list = new ArrayList<>();
        for (SystemMessage m : systemMessages) if (m.userId == null || m.userId.equals(user.id)) list.add(m);
        return list;
    }

    private Object systemMessageList(Form form) throws Fail {
        Data.User user = data.session(form);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (SystemMessage m : systemMessagesFor(user)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", m.id);
            row.put("title", m.title);
            row.put("createtime", m.time);
            row.put("content", m.content);
            rows.add(row);
        }
        List<Map<String, Object>> out = page(rows, form.get("lastId"));
        for (Map<String, Object> row : out) readBy(user).add((String) row.get("id"));
        return out;
    }

    private Object unreadSystem(Form form) throws Fail {
        Data.User user = data.session(form);
        int count = 0;
        for (SystemMessage m : systemMessagesFor(user)) if (!readBy(user).contains(m.id)) count++;
        return String.valueOf(count);
    }

    private static int num(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
