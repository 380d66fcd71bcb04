// Backend stand-in (not the app's code): the community (花坛) feed: posts of the flower-show (2),
// question (3) and topic (7) boards, topics, hot search words and banners. Lists are newest
// first and page by the lastId cursor (the id of the last item received; "0" or "" for the
// first page; an empty page ends paging). Anonymous users browse too; per-user flags
// (bIsPraised, bIsFocused) come from the likes and follows kept here.
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class FeedOps {
    public static final int PAGE = 10;
    private static final Map<BackendServer, FeedOps> BY_SERVER = new WeakHashMap<>();

    public static class Post {
        public String id, userId, tabId, topicId = "", text, time, address = "";
        public final List<String> images = new ArrayList<>();
        public boolean featured;
        public int visits, favs;
        /** Who likes it, in the order they liked it. */
        public final Set<String> likers = new LinkedHashSet<>();
        /** The id of each like (liker -> like id), the cursor of the likers' list (PostOps). */
        public final Map<String, String> likeIds = new HashMap<>();
        public final List<Comment> comments = new ArrayList<>();
    }

    public static class Comment {
        public String id, userId, content, parentId = "", time;
        /** Inside a thread: the user this reply answers, "" for none (PostOps). */
        public String replyUserId = "";
    }

    public static class Topic {
        public String id, title, content, image;
        public int reads;
    }

    private final Data data;
    private final BackendServer server;
    public final List<Post> posts = new ArrayList<>();
    public final List<Topic> topics = new ArrayList<>();
    /** Who each user follows. */
    public final Map<String, Set<String>> follows = new HashMap<>();
    /** Search words and how often they were searched. */
    public final Map<String, Integer> hotWords = new LinkedHashMap<>();
    /** Banners by slider type (8: the community tab): each {imageId, url}. */

    FeedOps(BackendServer server) {
        data = server.data;
        this.server = server;
        BY_SERVER.put(server, this);
        server.register("GetDashboardListItem", this::dashboardList);
        server.register("GetUserDashboardListItem", this::userDashboardList);
        server.register("GetRecommendedTopics", this::recommended);
        server.register("GetTopicTop2", this::topicTop2);
        server.register("GetAllTopics", this::allTopics);
        server.register("GetHotSearchList", this::hotSearchList);
        seed();
    }

    /** The boards of a user's posts (动态: flower shows and topic posts) and of their questions. */
    public static final List<String> DYNAMIC_TABS = List.of("2", "7"), QUESTION_TABS = List.of("3");

    /** Who the user follows, in the order followed. */
    public Set<String> following(String userId) {
        return follows.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    /** Who follows the user. */
    public List<String> fans(String userId) {
        List<String> fans = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : follows.entrySet())
            if (e.getValue().contains(userId)) fans.add(e.getKey());
        return fans;
    }

    /** The user's posts on those boards, oldest first. */
    public List<Post> postsOf(String userId, List<String> tabs) {
        List<Post> found = new ArrayList<>();
        for (Post post : posts) if (post.userId.equals(userId) && tabs.contains(post.tabId)) found.add(post);
        return found;
    }

    /** The feed of that server, for other parts' operations (likes, comments, publishing). */
    public static FeedOps of(BackendServer server) {
        return BY_SERVER.get(server);
    }

    // ---- operations

    private Object dashboardList(Form form) throws Fail {
        Data.User viewer = viewer(form);
        String tab = form.need("tabId"), topic = form.get("topicId");
        String keyword = decode(form.get("searchKeyWord")).trim();
        if (!keyword.isEmpty()) hotWords.merge(keyword, 1, Integer::sum);
        List<Post> found = new ArrayList<>();
        for (Post post : posts)
            if (post.tabId.equals(tab) && (topic.isEmpty() || topic.equals(post.topicId))
                    && (keyword.isEmpty() || post.text.contains(keyword) || topicTitle(post).contains(keyword)))
                found.add(post);
        return page(found, form.get("lastId"), viewer);
    }

    private Object userDashboardList(Form form) throws Fail {
        Data.User viewer = viewer(form);
        String user = form.need("id"), tab = form.need("tabId");
        List<Post> found = new ArrayList<>();
        for (Post post : posts) if (post.userId.equals(user) && post.tabId.equals(tab)) found.add(post);
        return page(found, form.get("lastId"), viewer);
    }

    /** 精选: the featured posts of every board. */
    private Object recommended(Form form) throws Fail {
        Data.User viewer = viewer(form);
        List<Post> found = new ArrayList<>();
        for (Post post : posts) if (post.featured) found.add(post);
        return page(found, form.get("lastId"), viewer);
    }

    /** The two topics with the most participants. */
    private Object topicTop2(Form form) throws Fail {
        viewer(form);
        List<Topic> sorted = new ArrayList<>(topics);
        sorted.sort((a, b) -> participants(b).size() != participants(a).size()
                ? participants(b).size() - participants(a).size() : num(b.id) - num(a.id));
        List<Object> out = new ArrayList<>();
        for (Topic topic : sorted.subList(0, Math.min(2, sorted.size()))) out.add(topicRecord(topic));
        return out;
    }

    private Object allTopics(Form form) throws Fail {
        viewer(form);
        int last = cursor(form.get("lastId"));
        List<Object> out = new ArrayList<>();
        for (int i = topics.size() - 1; i >= 0 && out.size() < PAGE; i--)
            if (last == 0 || num(topics.get(i).id) < last) out.add(topicRecord(topics.get(i)));
        return out;
    }

    private Object hotSearchList(Form form) throws Fail {
        viewer(form);
        int count = form.getInt("count", 10);
        List<Map.Entry<String, Integer>> words = new ArrayList<>(hotWords.entrySet());
        words.sort((a, b) -> b.getValue() - a.getValue());
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Integer> word : words) if (out.size() < count) out.add(word.getKey());
        return out;
    }

    // ---- records

    private Data.User viewer(Form form) throws Fail {
        if (form.get("userId").isEmpty() && form.get("userToken").isEmpty()) return null;
        return data.session(form);
    }

    public List<Object> page(List<Post> found, String lastId, Data.User viewer) {
        int last = cursor(lastId);
        List<Object> out = new ArrayList<>();
        for (int i = found.size() - 1; i >= 0 && out.size() < PAGE; i--)
            if (last == 0 || num(found.get(i).id) < last) out.add(record(found.get(i), viewer));
        return out;
    }

    public Map<String, Object> record(Post post, Data.User viewer) {
        Data.User author = data.userById(post.userId);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("postId", post.id);
        r.put("postUserId", post.userId);
        r.put("userName", author.name);
        r.put("userIcon", author.icon);
        r.put("level", PointsOps.of(server).level(author));
        r.put("address", post.address);
        r.put("createPostTime", post.time);
        r.put("postTextContent", post.text);
        r.put("postImage", "[" + String.join(",", post.images) + "]");
        r.put("visitCount", String.valueOf(post.visits));
        r.put("commentCount", String.valueOf(post.comments.size()));
        r.put("praiseCount", String.valueOf(post.likers.size()));
        r.put("favCount", String.valueOf(post.favs));
        r.put("bIsPraised", viewer != null && post.likers.contains(viewer.id) ? "1" : "0");
        r.put("bIsFaved", "0");
        r.put("bIsFocused", viewer != null && follows.getOrDefault(viewer.id, Collections.emptySet()).contains(post.userId) ? "1" : "0");
        r.put("topicId", post.topicId);
        r.put("topicTitle", topicTitle(post));
        r.put("point_history", "0");
        List<String> heads = new ArrayList<>();
        for (String liker : post.likers) if (heads.size() < 5) heads.add(data.userById(liker).icon);
        r.put("userHeadList", heads);
        List<Map<String, String>> comments = new ArrayList<>();
        for (Comment comment : post.comments) {
            if (comments.size() == 3) break;
            if (!comment.parentId.isEmpty()) continue;
            Map<String, String> c = new LinkedHashMap<>();
            c.put("userName", data.userById(comment.userId).name);
            c.put("content", comment.content);
            comments.add(c);
        }
        r.put("comments", comments);
        return r;
    }

    private Map<String, Object> topicRecord(Topic topic) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", topic.id);
        r.put("image", topic.image);
        r.put("title", topic.title);
        r.put("content", topic.content);
        Set<String> users = participants(topic);
        r.put("count", String.valueOf(users.size()));
        List<String> icons = new ArrayList<>();
        for (String user : users) if (icons.size() < 3) icons.add(data.userById(user).icon);
        r.put("icon", "[" + String.join(",", icons) + "]");
        r.put("hasReadCount", String.valueOf(topic.reads));
        return r;
    }

    private Set<String> participants(Topic topic) {
        Set<String> users = new LinkedHashSet<>();
        for (Post post : posts) if (topic.id.equals(post.topicId)) users.add(post.userId);
        return users;
    }

    private String topicTitle(Post post) {
        for (Topic topic : topics) if (topic.id.equals(post.topicId)) return topic.title;
        return "";
    }

    private static int cursor(String lastId) {
        return lastId.isEmpty() ? 0 : num(lastId);
    }

    private static int num(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Undoes the app's stringToUnicode: each "\\u" is followed by up to four hex digits. */
    static String decode(String text) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            if (text.startsWith("\\u", i)) {
                int end = i + 2;
                while (end < text.length() && end < i + 6 && Character.digit(text.charAt(end), 16) >= 0) end++;
                if (end > i + 2) {
                    out.append((char) Integer.parseInt(text.substring(i + 2, end), 16));
                    i = end;
                    continue;
                }
            }
            out.append(text.charAt(i++));
        }
        return out.toString();
    }

    // ---- what exists before anyone posts

    /** A stored picture: a small PNG of one colour. */
    public String picture(Color color) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String id = data.newId();
        data.images.put(id, png.toByteArray());
        return id;
    }

    public Post addPost(String userId, String tabId, String topicId, String text, String time, int pictures) {
        Post post = new Post();
        post.id = data.newId();
        post.userId = userId;
        post.tabId = tabId;
        post.topicId = topicId;
        post.text = text;
        post.time = time;
        for (int i = 0; i < pictures; i++) post.images.add(picture(new Color(0x66BB6A + i * 0x202000)));
        posts.add(post);
        return post;
    }

    private Topic addTopic(String title, String content, Color color) {
        Topic topic = new Topic();
        topic.id = data.newId();
        topic.title = title;
        topic.content = content;
        topic.image = picture(color);
        topics.add(topic);
        return topic;
    }

    private void comment(Post post, Data.User user, String content) {
        Comment comment = new Comment();
        comment.id = data.newId();
        comment.userId = user.id;
        comment.content = content;
        comment.time = post.time;
        post.comments.add(comment);
    }

    private void seed() {
        Data.User rose = grower("13600000001", "月季阿姨", new Color(0xE57373));
        Data.User cactus = grower("13600000002", "多肉控", new Color(0x81C784));
        Data.User orchid = grower("13600000003", "兰花老张", new Color(0x9575CD));
        Topic balcony = addTopic("晒晒我的阳台花园", "把你家阳台的花拍给大家看看", new Color(0xFFB74D));
        Topic summer = addTopic("多肉度夏指南", "高温天多肉怎么养，来分享经验", new Color(0x4DB6AC));
        Topic beginner = addTopic("新手养花日记", "第一次养花的朋友在这里记录", new Color(0x64B5F6));
        String[] shows = {"阳台的月季开了第一朵", "新入的多肉拼盘", "兰花抽出了新芽", "绣球由蓝变粉了", "茉莉花香满屋",
                "雨后的天竺葵", "小番茄挂果啦", "薄荷长疯了", "君子兰开花了", "栀子花终于开了", "蟹爪兰冒花苞", "绿萝水培一个月"};
        Data.User[] authors = {rose, cactus, orchid};
        for (int i = 0; i < shows.length; i++) {
            Post post = addPost(authors[i % 3].id, "2", "", shows[i], String.format("2024-05-%02d 09:%02d:00", i + 1, i), i % 4);
            post.visits = 10 + i;
            post.featured = i % 3 == 0;
        }
        Post first = posts.get(0);
        first.likers.add(cactus.id);
        first.likers.add(orchid.id);
        comment(first, cactus, "好漂亮的月季");
        comment(first, orchid, "是什么品种？");
        String[] questions = {"绿萝叶子发黄怎么办？", "多肉徒长了还能救吗？", "兰花多久浇一次水？", "月季长了白粉病用什么药？"};
        for (int i = 0; i < questions.length; i++) {
            Post post = addPost(authors[(i + 1) % 3].id, "3", "", questions[i], String.format("2024-06-%02d 10:00:00", i + 1), i % 2);
            post.featured = i == 0;
        }
        comment(posts.get(posts.size() - 1), rose, "试试多菌灵");
        addPost(rose.id, "7", balcony.id, "我家朝南阳台，月季和绣球", "2024-06-10 08:00:00", 2).featured = true;
        addPost(cactus.id, "7", balcony.id, "小阳台也能养一排多肉", "2024-06-11 08:00:00", 1);
        addPost(cactus.id, "7", summer.id, "夏天多肉要遮阴控水", "2024-06-12 08:00:00", 0);
        addPost(orchid.id, "7", beginner.id, "第一次养兰花，记录一下", "2024-06-13 08:00:00", 1);
        for (String word : new String[]{"月季", "多肉", "绿萝", "兰花", "绣球", "茉莉"})
            hotWords.put(word, 0);
        hotWords.put("多肉", 3);
        hotWords.put("月季", 2);
        data.banners.add(new Data.Banner(8, picture(new Color(0xAED581)), "huadian_detail.aspx?id=1"));
        data.banners.add(new Data.Banner(8, picture(new Color(0xFFD54F)), "huadian_detail.aspx?id=2"));
    }

    private Data.User grower(String phone, String name, Color color) {
        Data.User user = data.addUser(phone, "garden" + phone.substring(7), name);
        user.icon = picture(color);
        return user;
    }

}
