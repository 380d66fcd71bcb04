// Backend stand-in (not the app's code): one post and the people around it: a post in
// detail, likes and who liked it, comments and the replies of a comment thread, deleting a comment
// or a post, another user's page (following is ProfileOps'), and a topic for the older topic screen. It works on the feed's posts, likes and
// follows (FeedOps) and the shared users (Data). Lists are newest first and page by lastId (the id
// of the last row received; "0" or "" for the first page).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PostOps {
    private final Data data;
    private final FeedOps feed;
    private final BackendServer server;

    PostOps(BackendServer server) {
        data = server.data;
        this.server = server;
        feed = FeedOps.of(server);
        server.register("GetDashboardDetail", this::detail);
        server.register("DashboardListItemPraise", this::praise);
        server.register("GetPostPraiseList", this::praiseList);
        server.register("DashboardListItemSend", this::send);
        server.register("GetPostCommentList", this::commentList);
        server.register("DelPostComment", this::deleteComment);
        server.register("DelTopicPost", this::deletePost);
        server.register("GetOtherUserInfo", this::otherUserInfo);
        server.register("GetTopicDetail", this::topicDetail);
    }

    // ---- a post

    private Object detail(Form form) throws Fail {
        Data.User viewer = viewer(form);
        FeedOps.Post post = post(form.need("id"));
        post.visits++;
        return feed.record(post, viewer);
    }

    /** Likes the post, or takes the like back when there is one; the new count. */
    private Object praise(Form form) throws Fail {
        Data.User user = data.session(form);
        FeedOps.Post post = post(form.need("id"));
        if (post.likers.remove(user.id)) {
            post.likeIds.remove(user.id);
        } else {
            post.likers.add(user.id);
            post.likeIds.put(user.id, data.newId());
        }
        return Collections.singletonMap("praiseCount", String.valueOf(post.likers.size()));
    }

    private Object praiseList(Form form) throws Fail {
        viewer(form);
        FeedOps.Post post = post(form.need("postId"));
        List<Map<String, String>> rows = new ArrayList<>();
        List<String> likers = new ArrayList<>(post.likers);
        Collections.reverse(likers);
        for (String liker : likers) {
            Data.User user = data.userById(liker);
            if (user == null) continue;
            Map<String, String> row = new LinkedHashMap<>();
            row.put("id", post.likeIds.computeIfAbsent(liker, k -> data.newId()));
            row.put("user_id", user.id);
            row.put("name", user.name);
            row.put("icon", user.icon);
            row.put("signature", user.signature);
            rows.add(row);
        }
        return after(rows, form.get("lastId"));
    }

    // ---- comments

    /** A comment on the post, or (parentId) a reply in that comment's thread. */
    private Object send(Form form) throws Fail {
        Data.User user = data.session(form);
        FeedOps.Post post = post(form.need("id"));
        String content = form.get("commentInfo").trim();
        if (content.isEmpty()) throw new Fail("3", "请输入内容");
        String parentId = form.get("parentId");
        if (!parentId.isEmpty()) {
            FeedOps.Comment parent = comment(post, parentId);
            if (!parent.parentId.isEmpty()) parentId = parent.parentId;
        }
        String replyUserId = form.get("replyUserId");
        if (!replyUserId.isEmpty() && data.userById(replyUserId) == null) throw new Fail("3", "回复的用户不存在");
        FeedOps.Comment comment = new FeedOps.Comment();
        comment.id = data.newId();
        comment.userId = user.id;
        comment.content = content;
        comment.parentId = parentId;
        comment.replyUserId = replyUserId;
        comment.time = Data.now();
        post.comments.add(comment);
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("commentCount", String.valueOf(post.comments.size()));
        reply.put("commentId", comment.id);
        return reply;
    }

    /** The post's comments, or (parentId) the replies of one comment. */
    private Object commentList(Form form) throws Fail {
        viewer(form);
        FeedOps.Post post = post(form.need("postId"));
        String parentId = form.get("parentId");
        if (!parentId.isEmpty()) comment(post, parentId);
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = post.comments.size() - 1; i >= 0; i--) {
            FeedOps.Comment comment = post.comments.get(i);
            if (comment.parentId.equals(parentId)) rows.add(commentRecord(post, comment));
        }
        return after(rows, form.get("lastId"));
    }

    /** Deletes the caller's own comment (a comment goes with its replies). */
    private Object deleteComment(Form form) throws Fail {
        Data.User user = data.session(form);
        FeedOps.Post post = post(form.need("postId"));
        FeedOps.Comment comment = comment(post, form.need("commentId"));
        if (!comment.userId.equals(user.id)) throw new Fail("2", "只能删除自己的评论");
        post.comments.removeIf(c -> c == comment || c.parentId.equals(comment.id));
        return null;
    }

    private Map<String, String> commentRecord(FeedOps.Post post, FeedOps.Comment comment) {
        Data.User author = user(comment.userId);
        Map<String, String> r = new LinkedHashMap<>();
        r.put("id", comment.id);
        r.put("user_id", author.id);
        r.put("name", author.name);
        r.put("icon", author.icon);
        r.put("level", PointsOps.of(server).level(author));
        r.put("content", comment.content);
        r.put("createtime", comment.time);
        FeedOps.Comment latest = null;
        int replies = 0;
        for (FeedOps.Comment c : post.comments)
            if (c.parentId.equals(comment.id)) {
                replies++;
                latest = c;
            }
        r.put("reply_count", String.valueOf(replies));
        r.put("reply_comment", latest == null ? "" : latest.content);
        r.put("reply_user_name", latest == null ? "" : user(latest.userId).name);
        Data.User answered = comment.replyUserId.isEmpty() ? null : data.userById(comment.replyUserId);
        r.put("reply_user_name2", answered == null ? "" : answered.name);
        r.put("reply_user_id2", answered == null ? "" : answered.id);
        return r;
    }

    // ---- deleting a post

    private Object deletePost(Form form) throws Fail {
        Data.User user = data.session(form);
        FeedOps.Post post = post(form.need("userPostId"));
        if (!post.userId.equals(user.id)) throw new Fail("2", "只能删除自己的帖子");
        feed.posts.remove(post);
        return null;
    }

    // ---- follows and a user's page

    private Object otherUserInfo(Form form) throws Fail {
        Data.User viewer = viewer(form);
        Data.User user = otherUser(form.need("id"));
        int fans = 0;
        for (Set<String> followed : feed.follows.values()) if (followed.contains(user.id)) fans++;
        Map<String, String> r = new LinkedHashMap<>();
        r.put("userIcon", user.icon);
        r.put("userName", user.name);
        r.put("userFocusCount", String.valueOf(feed.follows.getOrDefault(user.id, Collections.emptySet()).size()));
        r.put("userFansCount", String.valueOf(fans));
        r.put("level", PointsOps.of(server).level(user));
        r.put("userSignature", user.signature);
        r.put("isFocus", viewer != null && feed.follows.getOrDefault(viewer.id, Collections.emptySet()).contains(user.id) ? "1" : "0");
        return r;
    }

    // ---- a topic, as the older topic screen (TopicDetail) opened from an article shows it

    private Object topicDetail(Form form) throws Fail {
        viewer(form);
        String id = form.need("id");
        for (FeedOps.Topic topic : feed.topics) {
            if (!topic.id.equals(id)) continue;
            topic.reads++;
            Set<String> users = new HashSet<>();
            for (FeedOps.Post post : feed.posts) if (id.equals(post.topicId)) users.add(post.userId);
            Map<String, String> r = new LinkedHashMap<>();
            r.put("title", topic.title);
            r.put("content", topic.content);
            r.put("count", String.valueOf(users.size()));
            r.put("hasReadCount", String.valueOf(topic.reads));
            return r;
        }
        throw new Fail("3", "话题不存在");
    }

    // ---- helpers

    /** Logged-out readers browse too; a login pair that is sent must be live. */
    private Data.User viewer(Form form) throws Fail {
        if (form.get("userId").isEmpty() && form.get("userToken").isEmpty()) return null;
        return data.session(form);
    }

    private FeedOps.Post post(String id) throws Fail {
        for (FeedOps.Post post : feed.posts) if (post.id.equals(id)) return post;
        throw new Fail("3", "帖子不存在或已删除");
    }

    private static FeedOps.Comment comment(FeedOps.Post post, String id) throws Fail {
        for (FeedOps.Comment comment : post.comments) if (comment.id.equals(id)) return comment;
        throw new Fail("3", "评论不存在或已删除");
    }

    private Data.User otherUser(String id) throws Fail {
        Data.User user = data.userById(id);
        if (user == null) throw new Fail("3", "用户不存在");
        return user;
    }

    /** A user who has left still shows under their old comments. */
    private Data.User user(String id) {
        Data.User user = data.userById(id);
        if (user != null) return user;
        Data.User gone = new Data.User(id);
        gone.name = "已注销用户";
        return gone;
    }

    /** One page of the rows after the row whose id is lastId ("0"/"": from the first). */
    private static List<Map<String, String>> after(List<Map<String, String>> rows, String lastId) {
        int start = 0;
        if (!lastId.isEmpty() && !lastId.equals("0")) {
            start = rows.size();
            for (int i = 0; i < rows.size(); i++)
                if (rows.get(i).get("id").equals(lastId)) start = i + 1;
        }
        return new ArrayList<>(rows.subList(start, Math.min(rows.size(), start + FeedOps.PAGE)));
    }
}
