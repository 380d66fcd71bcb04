// Backend stand-in (not the app's code): each user's points. Quests (DoQuest: 1 daily check-in,
// 2 a post, 3 a plant note, 4 a shared note, 5 an invite) add points up to a daily limit; a
// friend's invite code gives both users 300 points once. The lucky draw takes a free draw or
// drawCost points and picks one of its nine prizes at random: points prizes are paid at once,
// goods become a prize order the user claims with a shipping address. Gifts are exchanged for
// points into goods orders. A spend beyond the balance is refused. Every change of the balance
// writes a point record (the history the app lists). Shipping addresses are kept per user.
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

public class PointsOps {
    public static final int PAGE = 10;
    public static final int DRAW_COST = 100;
    public static final int INVITE_POINTS = 300;
    /** Accumulated points at which each level starts: level n spans LEVELS[n-1] .. LEVELS[n]. */
    private static final int[] LEVELS = {0, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000, 100000};
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final Map<BackendServer, PointsOps> BY_SERVER = new WeakHashMap<>();

    /** A quest: its points and how often a day it counts. */
    public static class Quest {
        public final String id, name;
        public final int point, limit;

        Quest(String id, String name, int point, int limit) {
            this.id = id;
            this.name = name;
            this.point = point;
            this.limit = limit;
        }
    }

    /** A change of the balance: signed points, a record type (1..8, as the app's icons). */
    public static class Record {
        public String id, name, point, type, createtime;
    }

    /** A prize of the draw grid: type "1" points (0 = thanks for taking part), "2" goods. */
    public static class Prize {
        public String id, name, type, point, image_id;
    }

    /** A gift to exchange for points. */
    public static class Goods {
        public String id, name, description, imageId, point, point_ori, status = "1";
    }

    /** A won prize (status 1 unclaimed, 2 to ship, 3 shipped) or an exchanged gift. */
    public static class Order {
        public String id, goodsName, status, express_company = "", express_number = "", image_id, point, createtime;
        public transient String goodsId;
        public transient Address address;
    }

    public static class Address {
        public String id, name, phone, province, city, district, address;
    }

    /** One user's points and everything bought with them. */
    public static class Account {
        public int point, pointHistory, streak;
        public LocalDate lastSigned, lastFreeDraw;
        public LocalDate questDay = LocalDate.now();
        public final Map<String, Integer> questsToday = new HashMap<>();
        public final List<Record> records = new ArrayList<>();
        public final List<Order> prizes = new ArrayList<>();
        public final List<Order> exchanges = new ArrayList<>();
        public final List<Address> addresses = new ArrayList<>();
        public String inviteCode;
        public String invitedBy;
    }

    private final Data data;
    private final Random random = new Random();
    public final Map<String, Quest> quests = new LinkedHashMap<>();
    public final List<Prize> prizes = new ArrayList<>();
    public final List<Goods> goods = new ArrayList<>();
    private final Map<String, Account> accounts = new HashMap<>();

    PointsOps(BackendServer server) {
        data = server.data;
        BY_SERVER.put(server, this);
        server.register("GetUserPointInfo", this::pointInfo);
        server.register("GetUserQuestInfo", this::questInfo);
        server.register("DoQuest", this::doQuest);
        server.register("GetPointRecord", this::pointRecord);
        server.register("GetInvitePoint", form -> String.valueOf(INVITE_POINTS));
        server.register("UserInvite", this::invite);
        server.register("GetDrawPriceList", this::drawPrizes);
        server.register("DrawAction", this::draw);
        server.register("GetOrderList", form -> page(account(data.session(form)).prizes, form));
        server.register("GetOrderDetail", this::orderDetail);
        server.register("OrderConfirm", this::confirmOrder);
        server.register("GetGoodsList", this::goodsList);
        server.register("ExchangeGoods", this::exchange);
        server.register("GetGoodsOrderList", form -> page(account(data.session(form)).exchanges, form));
        server.register("GetUserAddressList", form -> account(data.session(form)).addresses);
        server.register("AddUserAddress", this::addAddress);
        server.register("EditUserAddress", this::editAddress);
        server.register("DeleteUserAddress", this::deleteAddress);
        // the page an invite shared to WeChat opens: the inviter's code, to copy into the app
        server.page("invite.aspx", this::invitePage);

        quests.put("1", new Quest("1", "每日签到", 10, 1));
        quests.put("2", new Quest("2", "发布花帖", 20, 3));
        quests.put("3", new Quest("3", "写植物笔记", 50, 1));
        quests.put("4", new Quest("4", "分享植物笔记", 50, 1));
        quests.put("5", new Quest("5", "邀请好友", INVITE_POINTS, 10));

        // The service's prizes and gifts: no screen of the app creates them.
        prize("谢谢参与", "1", "0", null);
        prize("10积分", "1", "10", null);
        prize("营养土1袋", "2", "0", 0x8D6E63);
        prize("50积分", "1", "50", null);
        prize("谢谢参与", "1", "0", null);
        prize("多肉小盆栽", "2", "0", 0x66BB6A);
        prize("100积分", "1", "100", null);
        prize("园艺手套", "2", "0", 0x42A5F5);
        prize("500积分", "1", "500", null);
        gift("多菌灵500g", "松土移苗挖坑除杂草", 600, 600, 0x7CB342);
        gift("营养土10斤装", "花卉植物杀虫除菌防病害", 640, 800, 0x6D4C41);
        gift("复合肥250g", "高纯氮磷钾、缓释颗粒，花卉菜果通用", 800, 800, 0xFFB300);
        gift("种花工具4件套", "各种绿植、花卉、多肉通用", 1280, 1280, 0x546E7A);
        gift("花检1根", "花草温湿光检测，需配合花盒使用", 15800, 31600, 0x26A69A).status = "2";
    }

    public static PointsOps of(BackendServer server) {
        return BY_SERVER.get(server);
    }

    private void prize(String name, String type, String point, Integer colour) {
        Prize prize = new Prize();
        prize.id = data.newId();
        prize.name = name;
        prize.type = type;
        prize.point = point;
        prize.image_id = "";
        if (colour != null) {
            prize.image_id = "prize-" + prize.id;
            data.images.put(prize.image_id, Png.solid(colour));
        }
        prizes.add(prize);
    }

    private Goods gift(String name, String description, int point, int original, int colour) {
        Goods gift = new Goods();
        gift.id = data.newId();
        gift.name = name;
        gift.description = description;
        gift.point = String.valueOf(point);
        gift.point_ori = String.valueOf(original);
        gift.imageId = "gift-" + gift.id;
        data.images.put(gift.imageId, Png.solid(colour));
        goods.add(0, gift);
        return gift;
    }

    /** The user's points account (made on first use, with a fresh daily quest count). */
    public synchronized Account account(Data.User user) {
        Account account = accounts.computeIfAbsent(user.id, id -> new Account());
        if (!LocalDate.now().equals(account.questDay)) {
            account.questDay = LocalDate.now();
            account.questsToday.clear();
        }
        if (account.inviteCode == null) {
            StringBuilder code;
            do {
                code = new StringBuilder();
                for (int i = 0; i < 6; i++) code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            } while (userByCode(code.toString()) != null);
            account.inviteCode = code.toString();
        }
        return account;
    }

    private String userByCode(String code) {
        for (Map.Entry<String, Account> entry : accounts.entrySet())
            if (code.equals(entry.getValue().inviteCode)) return entry.getKey();
        return null;
    }

    /** Adds (or with a negative amount takes) points and writes the record; income also counts
     *  towards the accumulated points (the level). */
    private void change(Account account, int points, String type, String name) {
        account.point += points;
        if (points > 0) account.pointHistory += points;
        Record record = new Record();
        record.id = data.newId();
        record.name = name;
        record.point = (points >= 0 ? "+" : "") + points;
        record.type = type;
        record.createtime = Data.now();
        account.records.add(record);
    }

    private void spend(Account account, int points, String type, String name) throws Fail {
        if (account.point < points) throw new Fail("2", "积分不足");
        change(account, -points, type, name);
    }

    private int level(int pointHistory) {
        int level = 1;
        while (level < LEVELS.length - 1 && pointHistory >= LEVELS[level]) level++;
        return level;
    }

    /** The user's level; the other parts' records ask here. */
    public synchronized String level(Data.User user) {
        return String.valueOf(level(account(user).pointHistory));
    }

    public synchronized boolean signedToday(Data.User user) {
        return LocalDate.now().equals(account(user).lastSigned);
    }

    /** The head shared by the points screens: points, level and the user's avatar. */
    private Map<String, Object> head(Data.User user, Account account) {
        Map<String, Object> head = new LinkedHashMap<>();
        int level = level(account.pointHistory);
        head.put("point", String.valueOf(account.point));
        head.put("pointHistory", String.valueOf(account.pointHistory));
        head.put("level", String.valueOf(level));
        head.put("minPoint", String.valueOf(LEVELS[level - 1]));
        head.put("maxPoint", String.valueOf(LEVELS[level]));
        head.put("headImageId", user.icon);
        return head;
    }

    // ---- points, check-in and quests

    private synchronized Object pointInfo(Form form) throws Fail {
        Data.User user = data.session(form);
        Account account = account(user);
        LocalDate today = LocalDate.now();
        boolean signedToday = signedToday(user);
        boolean streakAlive = signedToday || today.minusDays(1).equals(account.lastSigned);
        Map<String, Object> info = head(user, account);
        info.put("continueDay", String.valueOf(streakAlive ? account.streak : 0));
        info.put("todaySigned", signedToday ? "1" : "0");
        info.put("dateToday", today.toString());
        return info;
    }

    private synchronized Object questInfo(Form form) throws Fail {
        Data.User user = data.session(form);
        Account account = account(user);
        Map<String, Object> info = head(user, account);
        List<Map<String, String>> daily = new ArrayList<>(), other = new ArrayList<>();
        for (Quest quest : quests.values()) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("id", quest.id);
            item.put("name", quest.name);
            item.put("point", String.valueOf(quest.point));
            item.put("completedCount", String.valueOf(account.questsToday.getOrDefault(quest.id, 0)));
            item.put("limitCount", String.valueOf(quest.limit));
            (quest.id.equals("5") ? other : daily).add(item);
        }
        info.put("listDaily", daily);
        info.put("listOther", other);
        return info;
    }

    private synchronized Object doQuest(Form form) throws Fail {
        Data.User user = data.session(form);
        Account account = account(user);
        Quest quest = quests.get(form.get("questId"));
        if (quest == null) throw new Fail("3", "没有这个任务");
        // an invite is counted when the friend fills in the code (UserInvite), never on request
        if (quest.id.equals("5")) throw new Fail("2", "好友填写你的邀请码后，积分自动到账");
        int done = account.questsToday.getOrDefault(quest.id, 0);
        if (done >= quest.limit) throw new Fail("2", "今日任务已达上限");
        account.questsToday.put(quest.id, done + 1);
        change(account, quest.point, quest.id, quest.name);
        if (quest.id.equals("1")) {
            LocalDate today = LocalDate.now();
            account.streak = today.minusDays(1).equals(account.lastSigned) ? account.streak + 1 : 1;
            account.lastSigned = today;
            // every seventh day in a row of the check-in week is worth 100 more
            if (account.streak % 7 == 0) change(account, 100, "1", "连续签到7天奖励");
        }
        return null;
    }

    private synchronized Object pointRecord(Form form) throws Fail {
        Data.User user = data.session(form);
        Account account = account(user);
        String type = form.get("type");
        List<Record> chosen = new ArrayList<>();
        for (Record record : account.records) {
            boolean income = !record.point.startsWith("-");
            if (type.equals("2") && !income || type.equals("3") && income) continue;
            chosen.add(record);
        }
        Map<String, Object> reply = head(user, account);
        reply.put("list", page(chosen, form));
        return reply;
    }

    /** Newest first, the page after the lastId cursor ("0" or "": the first page). */
    private <T> List<T> page(List<T> items, Form form) {
        long lastId = form.get("lastId").isEmpty() ? 0 : Long.parseLong(form.get("lastId"));
        List<T> page = new ArrayList<>();
        for (int i = items.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            T item = items.get(i);
            long id = Long.parseLong(item instanceof Record ? ((Record) item).id : ((Order) item).id);
            if (lastId == 0 || id < lastId) page.add(item);
        }
        return page;
    }

    // ---- invites

    private synchronized Object invite(Form form) throws Fail {
        Data.User user = data.session(form);
        Account account = account(user);
        String code = form.get("inviteCode").trim().toUpperCase();
        if (code.length() != 6) throw new Fail("2", "请填写6位邀请码");
        String inviterId = userByCode(code);
        if (inviterId == null) throw new Fail("2", "邀请码不存在");
        if (inviterId.equals(user.id)) throw new Fail("2", "不能填写自己的邀请码");
        if (account.invitedBy != null) throw new Fail("2", "您已经领取过邀请积分");
        Data.User inviter = data.userById(inviterId);
        Account inviterAccount = account(inviter);
        account.invitedBy = inviterId;
        change(account, INVITE_POINTS, "7", "填写好友邀请码");
        change(inviterAccount, INVITE_POINTS, "7", "邀请好友" + user.name);
        inviterAccount.questsToday.merge("5", 1, Integer::sum);
        return null;
    }

    private synchronized String invitePage(Form query) {
        Data.User inviter = data.userById(query.get("id"));
        if (inviter == null) return null;
        String code = account(inviter).inviteCode;
        return "<html><head><meta charset=\"utf-8\"><title>邀请好友赚积分</title></head><body>"
                + "<h2>" + inviter.name + " 邀请你一起养花</h2><p>下载应用后，在“我的积分-邀请好友-填写邀请码”填入：</p>"
                + "<h1>" + code + "</h1><p>复制口令：huajiangcopy:" + code + "</p></body></html>";
    }

    // ---- the lucky draw and prizes

    private synchronized Object drawPrizes(Form form) throws Fail {
        Account account = account(data.session(form));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("point", String.valueOf(account.point));
        reply.put("freeDrawCount", LocalDate.now().equals(account.lastFreeDraw) ? "0" : "1");
        reply.put("drawCost", String.valueOf(DRAW_COST));
        reply.put("priceList", prizes);
        return reply;
    }

    private synchronized Object draw(Form form) throws Fail {
        Account account = account(data.session(form));
        LocalDate today = LocalDate.now();
        if (today.equals(account.lastFreeDraw)) spend(account, DRAW_COST, "5", "幸运抽奖");
        else account.lastFreeDraw = today;
        Prize prize = prizes.get(random.nextInt(prizes.size()));
        Map<String, String> result = new LinkedHashMap<>();
        result.put("priceId", prize.id);
        result.put("orderId", "");
        if (prize.type.equals("1") && Integer.parseInt(prize.point) > 0) {
            change(account, Integer.parseInt(prize.point), "5", "抽奖获得" + prize.name);
        } else if (prize.type.equals("2")) {
            Order order = new Order();
            order.id = data.newId();
            order.goodsName = prize.name;
            order.status = "1";
            order.image_id = prize.image_id;
            order.point = "0";
            order.createtime = Data.now();
            account.prizes.add(order);
            result.put("orderId", order.id);
        }
        return result;
    }

    private Order prizeOrder(Account account, String orderId) throws Fail {
        for (Order order : account.prizes) if (order.id.equals(orderId)) return order;
        throw new Fail("2", "没有这个奖品");
    }

    private synchronized Object orderDetail(Form form) throws Fail {
        Order order = prizeOrder(account(data.session(form)), form.get("orderId"));
        Map<String, String> detail = new LinkedHashMap<>();
        detail.put("name", order.goodsName);
        detail.put("imageId", order.image_id);
        detail.put("point", order.point);
        detail.put("createtime", order.createtime);
        detail.put("status", order.status);
        return detail;
    }

    private synchronized Object confirmOrder(Form form) throws Fail {
        Order order = prizeOrder(account(data.session(form)), form.get("orderId"));
        if (!order.status.equals("1")) throw new Fail("2", "这个奖品已经领取过了");
        order.address = shipping(form);
        order.status = "2";
        return null;
    }

    // ---- gifts

    private synchronized Object goodsList(Form form) throws Fail {
        String lastId = form.get("lastId");
        if (lastId.isEmpty() || lastId.equals("0")) return goods;
        List<Goods> after = new ArrayList<>();
        for (Goods gift : goods) if (Long.parseLong(gift.id) < Long.parseLong(lastId)) after.add(gift);
        return after;
    }

    private synchronized Object exchange(Form form) throws Fail {
        Account account = account(data.session(form));
        Goods gift = null;
        for (Goods item : goods) if (item.id.equals(form.get("goodsId"))) gift = item;
        if (gift == null) throw new Fail("2", "没有这个礼品");
        if (!gift.status.equals("1")) throw new Fail("2", "礼品已经抢光了");
        int quantity = Math.max(1, form.getInt("quantity", 1));
        Address address = shipping(form);
        int cost = Integer.parseInt(gift.point) * quantity;
        spend(account, cost, "6", "兑换" + gift.name);
        Order order = new Order();
        order.id = data.newId();
        order.goodsId = gift.id;
        order.goodsName = gift.name;
        order.status = "2";
        order.image_id = gift.imageId;
        order.point = String.valueOf(cost);
        order.createtime = Data.now();
        order.address = address;
        account.exchanges.add(order);
        return null;
    }

    // ---- shipping addresses

    /** The shipping address a request carries; every part of it is needed. */
    private Address shipping(Form form) throws Fail {
        Address address = new Address();
        address.name = form.need("name");
        address.phone = form.need("phone");
        address.province = form.need("province");
        address.city = form.need("city");
        address.district = form.need("district");
        address.address = form.need("address");
        return address;
    }

    private synchronized Object addAddress(Form form) throws Fail {
        Account account = account(data.session(form));
        Address address = shipping(form);
        address.id = data.newId();
        account.addresses.add(address);
        return null;
    }

    private Address ownAddress(Account account, String id) throws Fail {
        for (Address address : account.addresses) if (address.id.equals(id)) return address;
        throw new Fail("2", "没有这个地址");
    }

    private synchronized Object editAddress(Form form) throws Fail {
        Account account = account(data.session(form));
        Address stored = ownAddress(account, form.get("id"));
        Address changed = shipping(form);
        changed.id = stored.id;
        account.addresses.set(account.addresses.indexOf(stored), changed);
        return null;
    }

    private synchronized Object deleteAddress(Form form) throws Fail {
        Account account = account(data.session(form));
        account.addresses.remove(ownAddress(account, form.get("id")));
        return null;
    }
}
