// Backend stand-in (not the app's code): the publish part. setForumPost adds a post of the signed-in
// user to a board of the feed (FeedOps): the composer's flower shows (2), questions (3) and topic
// posts (7, with the topic's id), the older 花草天地 screen's board (1), and the recognition
// screen's "ask the community" question. Its pictures are the storage uploads the post names by URL.
package stubserver;

import java.util.List;

public class PublishOps {
    /** The boards a post can go to. */
    private static final List<String> BOARDS = List.of("1", "2", "3", "7");

    private final BackendServer server;
    private final Data data;

    PublishOps(BackendServer server) {
        this.server = server;
        data = server.data;
        server.register("setForumPost", this::forumPost);
    }

    /** A post of the user on a board of the feed (tabId; topicId for a topic's board). */
    private Object forumPost(Form form) throws Fail {
        Data.User user = data.session(form);
        String tab = form.need("tabId");
        if (!BOARDS.contains(tab)) throw new Fail("3", "没有这个板块");
        String text = form.get("postTextContent");
        List<String> urls = StorageOps.urls(form.get("postImageUrl"));
        if (text.trim().isEmpty() && urls.isEmpty()) throw new Fail("3", "内容不能为空");
        FeedOps feed = FeedOps.of(server);
        String topic = form.get("topicId");
        if (tab.equals("7") && feed.topics.stream().noneMatch(t -> t.id.equals(topic))) throw new Fail("3", "话题不存在");
        FeedOps.Post post = new FeedOps.Post();
        for (String url : urls) post.images.add(StorageOps.of(server).imageOf(url));
        post.id = data.newId();
        post.userId = user.id;
        post.tabId = tab;
        post.topicId = topic;
        post.text = FeedOps.decode(text);
        post.time = Data.now();
        feed.posts.add(post);
        return null;
    }
}
