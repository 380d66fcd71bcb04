// Backend stand-in (not the app's code): the operations of a plant's detail screens: live
// readings and their history, the care cycles and the month's care calendar, the seasonal
// thresholds, the encyclopedia's related reading (articles of ArticleOps' catalogue), and the grower
// group chat of each plant kind. Plants and sensors live in Data; groups and messages here.
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlantOps {
    private static final int MAX_CYCLE = 180;
    private static final int CHAT_PAGE = 10;
    private final Data data;
    /** The one catalogue of articles (花典), whose pages the related reading opens. */
    private final ArticleOps catalogue;
    /** Encyclopedia entries by plant name: growth habit, picture and related articles. */
    private final Map<String, Wiki> wiki = new LinkedHashMap<>();
    /** One grower group per plant kind (name). */
    private final Map<String, Group> groups = new LinkedHashMap<>();

    static final class Wiki {
        final String imageId, habit;
        final List<ArticleOps.Article> readings = new ArrayList<>();

        Wiki(String imageId, String habit) {
            this.imageId = imageId;
            this.habit = habit;
        }
    }

    static final class Group {
        final String id, plantName;
        final Set<String> members = new LinkedHashSet<>();
        final List<Map<String, Object>> messages = new ArrayList<>();

        Group(String id, String plantName) {
            this.id = id;
            this.plantName = plantName;
        }
    }

    PlantOps(BackendServer server) {
        data = server.data;
        catalogue = ArticleOps.of(server);
        server.register("RequestSensorData", this::requestSensorData);
        server.register("GetHistoryRecord", this::getHistoryRecord);
        server.register("SetWaterCycle", form -> setCycle(form, true));
        server.register("SetFertilizerCycle", form -> setCycle(form, false));
        server.register("GetPlantMonthlyCalendar", this::getMonthlyCalendar);
        server.register("ModifyTLMParam", this::modifyThresholds);
        server.register("GetPlantDetailRelatedReading", this::getRelatedReading);
        server.register("GetFlowerGroup", this::getFlowerGroup);
        server.register("GetFlowerChatHistory", this::getChatHistory);
        server.register("GetFlowerChatNew", this::getChatNew);
        server.register("AddFlowerChat", this::addChat);
        // the encyclopedia: no screen of the app writes it
        seedWiki("绿萝", 0x2E7D32, "喜温暖湿润，忌阳光直射；盆土见干见湿，生长季半月施一次薄肥。",
                "绿萝黄叶怎么办", "多半是浇水过多或光照不足，挪到明亮散射光处，盆土干了再浇。",
                "绿萝水培小技巧", "剪取带气根的枝条插入清水，每周换水，一个月即可生根。");
        seedWiki("月季", 0xC62828, "喜阳光充足、通风良好，耐寒；花期多施磷钾肥，及时剪去残花。",
                "月季春季修剪", "春芽萌动前剪去枯枝弱枝，每枝留三到五个饱满芽。",
                "月季黑斑病防治", "保持通风，浇水不淋叶面，病叶及时摘除并喷药。");
    }

    private void seedWiki(String name, int colour, String habit, String... articles) {
        String imageId = "wiki-" + data.newId();
        data.images.put(imageId, Png.solid(colour));
        Wiki entry = new Wiki(imageId, habit);
        for (int i = 0; i + 1 < articles.length; i += 2) {
            String id = data.newId();
            String pic = "wiki-" + data.newId();
            data.images.put(pic, Png.solid(colour));
            ArticleOps.Article article = new ArticleOps.Article(id, articles[i], articles[i + 1], pic, "2024-03-01 08:00:00");
            catalogue.articles.add(0, article); // older than the channel's own, listed after them
            entry.readings.add(article);
        }
        wiki.put(name, entry);
    }

    // ---- who asks ----

    /** The signed-in viewer (its token), who may read the data of the plant's owner (userId). */
    private Data.Plant readablePlant(Form form, String plantId) throws Fail {
        boolean signedIn = false;
        for (Data.User user : data.users)
            if (!user.token.isEmpty() && user.token.equals(form.get("userToken"))) signedIn = true;
        if (!signedIn) throw new Fail("2", Data.LOGIN_EXPIRED);
        Data.Plant plant = data.plantById(plantId);
        if (plant == null || !plant.userId.equals(form.get("userId"))) throw new Fail("3", "植物不存在");
        return plant;
    }

    private Data.Sensor sensorOf(Data.Plant plant) throws Fail {
        Data.Sensor sensor = data.sensorById(plant.sensorId);
        if (sensor == null) throw new Fail("3", "该植物没有绑定花棒");
        return sensor;
    }

    // ---- readings ----

    private static int season(LocalDate day) {
        int month = day.getMonthValue();
        return month >= 3 && month <= 5 ? 0 : month >= 6 && month <= 8 ? 1 : month >= 9 && month <= 11 ? 2 : 3;
    }

    private static double number(String text, double fallback) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** {temperature "0"/"1" hot/"2" cold, light "0"/"1" bright, moisture "0"/"1" dry} against this season's thresholds. */
    private static String[] warnings(Data.Plant plant, double t, double l, double m) {
        int season = season(LocalDate.now());
        String[] ls = {plant.lSpringValue, plant.lSummerValue, plant.lAutumnValue, plant.lWinterValue};
        String[] ms = {plant.mSpringValue, plant.mSummerValue, plant.mAutumnValue, plant.mWinterValue};
        return new String[]{
                t > number(plant.tHighValue, 35) ? "1" : t < number(plant.tLowValue, 5) ? "2" : "0",
                l > number(ls[season], 25000) ? "1" : "0",
                m < number(ms[season], 5) ? "1" : "0"};
    }

    /** flag 1 the latest reading held; 0 asks the stick now, which answers with its latest reading too. */
    private Object requestSensorData(Form form) throws Fail {
        Data.Plant plant = readablePlant(form, form.need("sensorId"));
        Data.Sensor sensor = sensorOf(plant);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("temper", sensor.temperature);
        r.put("light", sensor.light);
        r.put("moisture", sensor.moisture);
        r.put("voltage", sensor.voltage);
        r.put("fertilizer", sensor.fertility);
        r.put("date", sensor.time);
        String[] w = sensor.time.isEmpty() ? new String[]{"0", "0", "0"}
                : warnings(plant, number(sensor.temperature, 20), number(sensor.light, 0), number(sensor.moisture, 50));
        r.put("bTemperWarning", w[0]);
        r.put("bLightWarning", w[1]);
        r.put("bMoistureWarning", w[2]);
        return r;
    }

    private static String value(double v) {
        return String.valueOf(Math.round(v * 10) / 10.0);
    }

    private static Map<String, Object> point(String time, String value) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("time", time);
        p.put("data", value);
        return p;
    }

    /** What the plant says at a reading. */
    private static String talk(Data.Plant plant, Data.Reading r) {
        String[] w = warnings(plant, r.temperature, r.light, r.moisture);
        if ("1".equals(w[2])) return "土好干呀，我想喝水了";
        if ("1".equals(w[0])) return "好热呀，帮我挪到阴凉的地方吧";
        if ("2".equals(w[0])) return "有点冷，让我暖和一点吧";
        if ("1".equals(w[1])) return "太阳太晒了，给我遮遮阴吧";
        return "我是" + plant.name + "，现在很舒服";
    }

    /**
     * type 0: the last 24 hours in all 72 slots of 20 minutes (time = slot index, the slot's mean; a
     * slot without a reading holds the one before it, or the first one); nothing when no reading
     * came in the 24 hours. type 1: the last 30 days (time = the day; temperature data the day's
     * highest, data2 its lowest), days without a reading left out.
     */
    private Object getHistoryRecord(Form form) throws Fail {
        Data.Plant plant = readablePlant(form, form.need("sensorId"));
        Data.Sensor sensor = sensorOf(plant);
        LocalDateTime now = LocalDateTime.now();
        boolean days = "1".equals(form.get("type"));
        Map<String, List<Data.Reading>> buckets = new LinkedHashMap<>();
        LocalDateTime start = days ? now.toLocalDate().minusDays(29).atStartOfDay() : now.minusHours(24);
        for (Data.Reading r : sensor.readings) {
            if (r.time.isBefore(start) || r.time.isAfter(now)) continue;
            String key = days ? r.time.toLocalDate().toString()
                    : String.valueOf(Math.min(71, ChronoUnit.MINUTES.between(start, r.time) / 20));
            buckets.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
        }
        if (!days && !buckets.isEmpty()) {
            Map<String, List<Data.Reading>> slots = new LinkedHashMap<>();
            List<Data.Reading> held = buckets.values().iterator().next();
            for (int slot = 0; slot < 72; slot++) {
                List<Data.Reading> here = buckets.get(String.valueOf(slot));
                if (here != null) held = here;
                slots.put(String.valueOf(slot), held);
            }
            buckets = slots;
        }
        List<Object> t = new ArrayList<>(), l = new ArrayList<>(), m = new ArrayList<>(), f = new ArrayList<>(), talk = new ArrayList<>();
        for (Map.Entry<String, List<Data.Reading>> e : buckets.entrySet()) {
            List<Data.Reading> rs = e.getValue();
            double tSum = 0, lSum = 0, mSum = 0, tMax = -1e9, tMin = 1e9, fSum = 0;
            for (Data.Reading r : rs) {
                tSum += r.temperature; lSum += r.light; mSum += r.moisture; fSum += r.fertility;
                tMax = Math.max(tMax, r.temperature); tMin = Math.min(tMin, r.temperature);
            }
            int n = rs.size();
            Map<String, Object> tp = point(e.getKey(), value(days ? tMax : tSum / n));
            if (days) tp.put("data2", value(tMin));
            t.add(tp);
            l.add(point(e.getKey(), value(lSum / n)));
            m.add(point(e.getKey(), value(mSum / n)));
            f.add(point(e.getKey(), value(fSum / n)));
            talk.add(point(e.getKey(), talk(plant, rs.get(n - 1))));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        if (!days) reply.put("startdate", start.withNano(0).format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")));
        reply.put("temperature", t);
        reply.put("light", l);
        reply.put("moisture", m);
        reply.put("fertilizer", f);
        if (!days) reply.put("talk", talk);
        return reply;
    }

    // ---- care ----

    private Object setCycle(Form form, boolean water) throws Fail {
        Data.Plant plant = data.myPlant(data.session(form), form.need("plantId"));
        String text = form.get(water ? "waterCycleValue" : "fertilizerCycleValue");
        int days;
        try {
            days = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new Fail("3", "请输入周期天数");
        }
        if (days < 1 || days > MAX_CYCLE) throw new Fail("3", "周期应为1至" + MAX_CYCLE + "天");
        if (water) plant.waterCycle = String.valueOf(days);
        else plant.fertilizerCycle = String.valueOf(days);
        plant.bAddCyclePlan = "1";
        plant.cycleDay = null; // today's cycle warning is worked out again
        return null;
    }

    /** One digit per day of the month ("0" none, "1" water, "2" fertilize, "3" both) and then yyyyMM. */
    private Object getMonthlyCalendar(Form form) throws Fail {
        Data.Plant plant = readablePlant(form, form.need("plantId"));
        String[] parts = form.need("date").split("-");
        LocalDate first;
        try {
            first = LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), 1);
        } catch (RuntimeException e) {
            throw new Fail("3", "日期格式不正确");
        }
        StringBuilder month = new StringBuilder();
        for (LocalDate day = first; day.getMonth() == first.getMonth(); day = day.plusDays(1))
            month.append(plant.planOn(ChronoUnit.DAYS.between(plant.cycleStart, day)));
        return month.append(String.format("%04d%02d", first.getYear(), first.getMonthValue())).toString();
    }

    private Object modifyThresholds(Form form) throws Fail {
        Data.Plant plant = data.myPlant(data.session(form), form.need("sensorId"));
        String[] names = {"tLowValue", "tHighValue", "lSpringValue", "lSummerValue", "lAutumnValue", "lWinterValue",
                "mSpringValue", "mSummerValue", "mAutumnValue", "mWinterValue"};
        for (String name : names)
            if (Double.isNaN(number(form.get(name), Double.NaN))) throw new Fail("3", "请填写" + name);
        if (number(form.get("tLowValue"), 0) > number(form.get("tHighValue"), 0)) throw new Fail("3", "温度下限高于上限");
        plant.tLowValue = form.get("tLowValue");
        plant.tHighValue = form.get("tHighValue");
        plant.lSpringValue = form.get("lSpringValue");
        plant.lSummerValue = form.get("lSummerValue");
        plant.lAutumnValue = form.get("lAutumnValue");
        plant.lWinterValue = form.get("lWinterValue");
        plant.mSpringValue = form.get("mSpringValue");
        plant.mSummerValue = form.get("mSummerValue");
        plant.mAutumnValue = form.get("mAutumnValue");
        plant.mWinterValue = form.get("mWinterValue");
        plant.evaluatedReading = ""; // the warnings are worked out again with the new lines
        return null;
    }

    // ---- encyclopedia ----

    private Object getRelatedReading(Form form) throws Fail {
        Data.Plant plant = readablePlant(form, form.need("plantId"));
        Wiki entry = wiki.get(plant.name);
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("plantImageId", entry != null ? entry.imageId : plant.bitmap);
        detail.put("growthHabit", entry != null ? entry.habit : "");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("plantDetail", detail);
        List<Map<String, Object>> readings = new ArrayList<>();
        if (entry != null) for (ArticleOps.Article article : entry.readings) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", article.id);
            r.put("type", "1");
            r.put("title", article.title);
            r.put("imgs", List.of("image.aspx?id=" + article.picId));
            r.put("content", article.content);
            r.put("url", "huadian_detail.aspx?id=" + article.id);
            readings.add(r);
        }
        reply.put("relatedReadings", readings);
        return reply;
    }

    // ---- grower groups ----

    private Group groupOf(String plantName) {
        return groups.computeIfAbsent(plantName, name -> new Group(data.newId(), name));
    }

    private Group groupById(String id) throws Fail {
        for (Group group : groups.values()) if (group.id.equals(id)) return group;
        throw new Fail("3", "群组不存在");
    }

    /** The group of the plant's kind: its growers are the owners of such plants and whoever wrote in it. */
    private Object getFlowerGroup(Form form) throws Fail {
        Data.Plant plant = readablePlant(form, form.need("plantId"));
        Group group = groupOf(plant.name);
        Set<String> members = new LinkedHashSet<>();
        for (Data.Plant p : data.plants) if (p.name.equals(plant.name)) members.add(p.userId);
        members.addAll(group.members);
        List<String> heads = new ArrayList<>();
        for (String id : members) {
            Data.User user = data.userById(id);
            if (user != null && !user.icon.isEmpty() && heads.size() < 6) heads.add(user.icon);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("groupId", group.id);
        reply.put("plantName", plant.name);
        reply.put("userCount", String.valueOf(members.size()));
        reply.put("userHeadImageList", "[" + String.join(",", heads) + "]");
        return reply;
    }

    private static long id(Map<String, Object> message) {
        return Long.parseLong((String) message.get("messageId"));
    }

    /** The page just older than topId ("" the newest page), oldest first. */
    private Object getChatHistory(Form form) throws Fail {
        data.session(form);
        Group group = groupById(form.need("groupId"));
        long top = form.get("topId").isEmpty() ? Long.MAX_VALUE : Long.parseLong(form.get("topId"));
        List<Map<String, Object>> older = new ArrayList<>();
        for (Map<String, Object> m : group.messages) if (id(m) < top) older.add(m);
        return older.subList(Math.max(0, older.size() - CHAT_PAGE), older.size());
    }

    /** Every message newer than lastId ("" all), oldest first. */
    private Object getChatNew(Form form) throws Fail {
        data.session(form);
        Group group = groupById(form.need("groupId"));
        long last = form.get("lastId").isEmpty() ? 0 : Long.parseLong(form.get("lastId"));
        List<Map<String, Object>> newer = new ArrayList<>();
        for (Map<String, Object> m : group.messages) if (id(m) > last) newer.add(m);
        return newer;
    }

    /** type 1 text (as sent), 2 a picture (its storage URL). */
    private Object addChat(Form form) throws Fail {
        Data.User user = data.session(form);
        Group group = groupById(form.need("groupId"));
        String type = form.get("type");
        if (!"1".equals(type) && !"2".equals(type)) throw new Fail("3", "消息类型不正确");
        String content = form.need("content");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("messageId", data.newId());
        m.put("headImageId", user.icon);
        m.put("userName", user.name);
        m.put("userId", user.id);
        m.put("imageId", "2".equals(type) ? pictureId(content) : "");
        m.put("type", type);
        m.put("message", content);
        m.put("createtime", Data.now());
        group.messages.add(m);
        group.members.add(user.id);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("id", m.get("messageId"));
        return reply;
    }

    /** The image id of the picture uploaded to the storage at that URL; refused when nothing was uploaded there. */
    private String pictureId(String url) throws Fail {
        String id = data.imageFromUrl(url);
        if (id == null) throw new Fail("3", "图片未上传");
        return id;
    }

}
