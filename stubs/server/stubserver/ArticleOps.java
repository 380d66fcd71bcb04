// Backend stand-in (not the app's code): articles (花典) and each user's favourite articles, and the
// server's web pages the app shows in WebViews with a JavaScript bridge named "android": an
// article (huadian_detail.aspx), the flower channel (flower_channel.aspx), a plant's encyclopedia
// page (plant_detail.aspx) and the constellation flower test (Constellation.aspx). The pages are
// plain HTML whose links and buttons call the bridge as the app expects. Favourites are newest
// first and page by the lastId cursor (the id of the last favourite received; "0" first).
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class ArticleOps {
    public static final int PAGE = 10;

    public static class Article {
        public final String id, title, content, picId, time;

        public Article(String id, String title, String content, String picId, String time) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.picId = picId;
            this.time = time;
        }
    }

    /** A user's favourite: id is the list cursor, itemId the article. */
    public static class Fav {
        public final String id, userId, itemId, time;

        public Fav(String id, String userId, String itemId, String time) {
            this.id = id;
            this.userId = userId;
            this.itemId = itemId;
            this.time = time;
        }
    }

    private static final java.util.Map<BackendServer, ArticleOps> BY_SERVER = new java.util.WeakHashMap<>();
    private final BackendServer server;
    private final Data data;
    public final List<Article> articles = new ArrayList<>();
    public final List<Fav> favs = new ArrayList<>();

    ArticleOps(BackendServer server) {
        this.server = server;
        data = server.data;
        BY_SERVER.put(server, this);
        server.register("GetHuadianDetail", this::detail);
        server.register("SetHuadianFav", this::setFav);
        server.register("GetUserFav", this::favList);
        server.register("DelUserFav", this::delFav);
        server.page("huadian_detail.aspx", this::articlePage);
        server.page("flower_channel.aspx", this::channelPage);
        server.page("plant_detail.aspx", this::plantPage);
        server.page("Constellation.aspx", this::constellationPage);
        seed();
    }

    /** The articles of that server. */
    public static ArticleOps of(BackendServer server) {
        return BY_SERVER.get(server);
    }

    public Article article(String id) {
        for (Article article : articles) if (article.id.equals(id)) return article;
        return null;
    }

    // ---- operations

    /** {title} of an article (the share title); anyone may read. */
    private Object detail(Form form) throws Fail {
        Article article = need(form.need("id"));
        return java.util.Collections.singletonMap("title", article.title);
    }

    /** Favourites the article; "2" when the user already has it (so an ended session is "3" here). */
    private Object setFav(Form form) throws Fail {
        Data.User user = data.session(form, "3");
        Article article = need(form.need("curItemId"));
        if (favOf(user.id, article.id) != null) throw new Fail("2", "已经收藏");
        favs.add(new Fav(data.newId(), user.id, article.id, Data.now()));
        return null;
    }

    /** The user's favourites older than lastId, newest first: {id, itemId, title, picId, content, time}. */
    private Object favList(Form form) throws Fail {
        Data.User user = data.session(form);
        long last = Long.parseLong(form.get("lastId").isEmpty() ? "0" : form.get("lastId"));
        List<Object> page = new ArrayList<>();
        for (int i = favs.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            Fav fav = favs.get(i);
            if (!fav.userId.equals(user.id) || (last > 0 && Long.parseLong(fav.id) >= last)) continue;
            Article article = article(fav.itemId);
            java.util.Map<String, String> item = new java.util.LinkedHashMap<>();
            item.put("id", fav.id);
            item.put("itemId", article.id);
            item.put("title", article.title);
            item.put("picId", article.picId);
            item.put("content", article.content);
            item.put("time", fav.time);
            page.add(item);
        }
        return page;
    }

    /** Takes the article (favPostId is the article id) out of the user's favourites. */
    private Object delFav(Form form) throws Fail {
        Data.User user = data.session(form);
        Fav fav = favOf(user.id, form.need("favPostId"));
        if (fav == null) throw new Fail("3", "没有收藏这篇文章");
        favs.remove(fav);
        return null;
    }

    private Fav favOf(String userId, String itemId) {
        for (Fav fav : favs) if (fav.userId.equals(userId) && fav.itemId.equals(itemId)) return fav;
        return null;
    }

    private Article need(String id) throws Fail {
        Article article = article(id);
        if (article == null) throw new Fail("3", "文章不存在");
        return article;
    }

    // ---- pages

    /** An article; its share button hands the app the title, text, path and id. */
    private String articlePage(Form query) {
        Article article = article(query.get("id"));
        if (article == null) return null;
        StringBuilder body = new StringBuilder();
        boolean outside = query.get("download").equals("true");
        if (!outside && query.get("nav").equals("true")) body.append(call("CloseActivity", "返回"));
        body.append("<h1>").append(BackendServer.html(article.title)).append("</h1><p>").append(article.time).append("</p>")
                .append("<img src=\"image.aspx?id=").append(article.picId).append("\">")
                .append("<p>").append(BackendServer.html(article.content)).append("</p>");
        if (outside) return page(article.title, body.append("<p>下载App，阅读更多花典</p>"));
        body.append(call("Share", "分享", article.title, article.content, "huadian_detail.aspx?id=" + article.id,
                article.id, "", ""));
        body.append("<h2>相关阅读</h2>");
        for (Article other : articles)
            if (other != article) body.append(call("OpenActivity", other.title, "huadian_detail.aspx?id=" + other.id));
        return page(article.title, body);
    }

    /** The flower channel: banners, the articles newest first, and the community's topics. */
    private String channelPage(Form query) {
        StringBuilder body = new StringBuilder("<h1>花典</h1>");
        for (Data.Banner banner : data.banners)
            if (banner.type == 8 && banner.url.startsWith("huadian_detail.aspx?id="))
                body.append(call("jsCallAndroidArgs", "专题：" + article(banner.url.substring(23)).title, banner.url));
        for (int i = articles.size() - 1; i >= 0; i--)
            body.append(call("OpenActivity", articles.get(i).title, "huadian_detail.aspx?id=" + articles.get(i).id));
        FeedOps feed = FeedOps.of(server);
        if (feed != null && !feed.topics.isEmpty()) {
            body.append("<h2>热门话题</h2>");
            for (FeedOps.Topic topic : feed.topics) body.append(call("OpenTopicDetail", "#" + topic.title, topic.id));
            body.append(call("OpenTopicAll", "全部话题"));
        }
        return page("花典", body);
    }

    /**
     * A plant's encyclopedia page. Its share button offers the plant's chat group: the growers of
     * one kind of plant (the same name) form a group named after it, the count being their plants.
     */
    private String plantPage(Form query) {
        Data.Plant plant = data.plantById(query.get("id"));
        if (plant == null) return null;
        int growers = 0;
        for (Data.Plant other : data.plants) if (other.name.equals(plant.name)) growers++;
        String text = plant.name + (plant.note.isEmpty() ? "" : "：" + plant.note);
        StringBuilder body = new StringBuilder();
        if (query.get("nav").equals("true")) body.append(call("CloseActivity", "返回"));
        body.append("<h1>").append(BackendServer.html(plant.name)).append("</h1><p>").append(BackendServer.html(text)).append("</p>");
        body.append(call("Share", "分享", plant.name, text, "plant_detail.aspx?type=2&id=" + plant.id, "",
                plant.name, String.valueOf(growers)));
        return page(plant.name, body);
    }

    private static final String[][] SIGNS = {
            {"摩羯座", "山茶花", "坚韧与谦逊"}, {"水瓶座", "风信子", "自由与重生"}, {"双鱼座", "勿忘我", "温柔的思念"},
            {"白羊座", "郁金香", "热烈的勇气"}, {"金牛座", "铃兰", "幸福归来"}, {"双子座", "向日葵", "明亮与好奇"},
            {"巨蟹座", "百合", "纯洁与守护"}, {"狮子座", "玫瑰", "自信的热情"}, {"处女座", "桔梗", "真诚不变"},
            {"天秤座", "波斯菊", "和谐与美"}, {"天蝎座", "石斛兰", "坚毅的魅力"}, {"射手座", "蝴蝶兰", "幸福飞来"}};
    /** The first day of each sign from 摩羯座 on, as month*100+day. */
    private static final int[] STARTS = {1222, 120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123};

    /** The constellation flower of a birthday (Y-M-D) and sex (1 male, 2 female). */
    private String constellationPage(Form query) {
        String sex = query.get("sex");
        LocalDate birthday;
        try {
            String[] parts = query.get("birthday").split("-");
            birthday = LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            birthday = null;
        }
        if (birthday == null || !(sex.equals("1") || sex.equals("2")))
            return page("星座花语", new StringBuilder("<p>请选择性别和生日</p>"));
        int md = birthday.getMonthValue() * 100 + birthday.getDayOfMonth(), sign = 0;
        for (int i = 1; i < STARTS.length; i++) if (md >= STARTS[i]) sign = i;
        if (md >= STARTS[0]) sign = 0;
        String[] found = SIGNS[sign];
        String title = "你的星座花是" + found[1];
        String text = (sex.equals("1") ? "他" : "她") + "是" + found[0] + "，" + found[1] + "的花语是" + found[2] + "。";
        StringBuilder body = new StringBuilder("<h1>").append(title).append("</h1><p>").append(text).append("</p>");
        if (!query.get("download").equals("true"))
            body.append(call("Share", "分享给好友", title, text,
                    "Constellation.aspx?sex=" + sex + "&birthday=" + query.get("birthday") + "&share=true", "-1", "", ""));
        return page(title, body);
    }

    // ---- HTML

    private static String page(String title, StringBuilder body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + BackendServer.html(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    /** A link that calls the bridge: android.name('arg', ...). */
    private static String call(String name, String text, String... args) {
        StringBuilder js = new StringBuilder("android.").append(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) js.append(',');
            js.append('\'').append(args[i].replace("\\", "\\\\").replace("'", "\\'")).append('\'');
        }
        return "<p><a href=\"javascript:void(0)\" onclick=\"" + BackendServer.html(js.append(')').toString()) + "\">" + BackendServer.html(text) + "</a></p>";
    }

    private void seed() {
        String[][] seeds = {
                {"春季换盆小技巧", "春天是换盆的好时候，选比原盆大一号的花盆，换盆后放在散光处缓苗一周。", "A5D6A7"},
                {"夏天怎么给花浇水", "夏季早晚浇水，避开正午高温；见干见湿，盆底有水流出即可。", "81D4FA"},
                {"绿萝黄叶的三个原因", "浇水过多、光照太强、缺少养分，都会让绿萝叶子发黄。", "C5E1A5"},
                {"多肉度夏要控水", "高温时多肉进入休眠，少浇水、多通风、适当遮阴。", "FFCC80"},
                {"月季修剪入门", "花后剪到第一个五片叶的位置，新枝很快就会再次开花。", "F48FB1"}};
        for (int i = 0; i < seeds.length; i++) {
            String pic = "article-" + (i + 1);
            data.images.put(pic, Png.solid(Integer.parseInt(seeds[i][2], 16)));
            articles.add(new Article(String.valueOf(i + 1), seeds[i][0], seeds[i][1], pic,
                    String.format("2024-04-%02d 08:00:00", i + 1)));
        }
    }
}
