// Backend stand-in (not the app's code): the operations of the home tab: the plant gallery and
// its banner, deleting a plant and freeing its sensor, today's care tasks and warnings, flower
// words and care notices, and the care report page (report2.aspx). The plants themselves live in
// Data (other parts add, bind and set them).
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeOps {
    private static final int PAGE = 10;
    private final Data data;

    HomeOps(BackendServer server) {
        data = server.data;
        server.register("GetPlantList", this::getPlantList);
        server.register("PlantListDelPlant", this::delPlant);
        server.register("SensorPlantUnbind", this::unbindSensor);
        server.register("ClearPlantWarning", this::clearWarnings);
        server.register("GetGwInfo", this::getGwInfo);
        server.register("GetSliderList", this::getSliderList);
        server.register("GetDailyMaintenance", this::getDailyMaintenance);
        server.register("ConfirmDailyMaintenance", this::confirmDailyMaintenance);
        server.register("GetRandomFlowerTalk", this::getRandomFlowerTalk);
        server.register("GetMaintainNotice", this::getMaintainNotice);
        server.register("ReadAMaintainNotice", this::readNotice);
        server.register("ReadAllMaintainNotice", this::readAllNotices);
        server.register("DeleteOneMaintainNotice", this::deleteNotice);
        server.register("DeleteAllMaintainNotice", this::deleteAllNotices);
        server.page("report2.aspx", this::reportPage);
        // the flower gallery's banner: no screen of the app makes banners
        data.images.put("banner-garden", Png.solid(0x4CAF50));
        data.images.put("banner-care", Png.solid(0x2196F3));
        data.banners.add(new Data.Banner(7, "banner-garden", "huadian_detail.aspx?id=1"));
        data.banners.add(new Data.Banner(7, "banner-care", "huadian_detail.aspx?id=2"));
    }

    /** type "" all my plants; "1" one plant (plantId) or all; "2" plants with care or a warning today; "3" plants without a sensor. */
    private Object getPlantList(Form form) throws Fail {
        Data.User user = data.session(form, form.get("type").isEmpty() ? "4" : "2");
        String type = form.get("type");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Data.Plant plant : data.plantsOf(user.id)) {
            CareTask task = careToday(plant);
            boolean take;
            switch (type) {
                case "1": take = form.get("plantId").isEmpty() || plant.id.equals(form.get("plantId")); break;
                case "2": take = task.needed() || warned(plant); break;
                case "3": take = plant.sensorId.isEmpty(); break;
                default: take = true;
            }
            if (take) list.add(record(plant));
        }
        Collections.reverse(list); // newest first
        return list;
    }

    private Map<String, Object> record(Data.Plant plant) {
        Data.Sensor sensor = data.sensorById(plant.sensorId);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", plant.id);
        r.put("name", plant.name);
        r.put("alias", plant.alias);
        r.put("plantWikiId", plant.plantWikiId);
        r.put("bitmap", plant.bitmap);
        r.put("note", plant.note);
        r.put("temperature", sensor == null ? "" : sensor.temperature);
        r.put("light", sensor == null ? "" : sensor.light);
        r.put("moisture", sensor == null ? "" : sensor.moisture);
        r.put("voltage", sensor == null ? "" : sensor.voltage);
        r.put("fertilizer", sensor == null ? "" : sensor.fertility);
        r.put("waterCycle", plant.waterCycle);
        r.put("fertilizerCycle", plant.fertilizerCycle);
        r.put("bAddCyclePlan", plant.bAddCyclePlan);
        r.put("bPlantHasSensor", sensor == null ? "0" : "1");
        r.put("bTemperWarning", plant.bTemperWarning);
        r.put("bLightWarning", plant.bLightWarning);
        r.put("bMoistureWarning", plant.bMoistureWarning);
        r.put("bCycleWarning", plant.bCycleWarning);
        r.put("sevenDayPlan", plant.sevenDayPlan());
        r.put("sensorStatus", sensor == null ? "" : sensor.status);
        r.put("growStatus", plant.growStatus);
        r.put("tLowValue", plant.tLowValue);
        r.put("tHighValue", plant.tHighValue);
        r.put("mSpringValue", plant.mSpringValue);
        r.put("mSummerValue", plant.mSummerValue);
        r.put("mAutumnValue", plant.mAutumnValue);
        r.put("mWinterValue", plant.mWinterValue);
        r.put("lSpringValue", plant.lSpringValue);
        r.put("lSummerValue", plant.lSummerValue);
        r.put("lAutumnValue", plant.lAutumnValue);
        r.put("lWinterValue", plant.lWinterValue);
        r.put("time", sensor == null ? "" : sensor.time);
        return r;
    }

    private Object delPlant(Form form) throws Fail {
        Data.Plant plant = data.myPlant(data.session(form), form.need("id"));
        data.unbind(plant);
        data.plants.remove(plant);
        data.careTasks.removeIf(task -> task.plantId.equals(plant.id));
        return null;
    }

    private Object unbindSensor(Form form) throws Fail {
        Data.Plant plant = data.myPlant(data.session(form), form.need("plantId"));
        if (plant.sensorId.isEmpty()) throw new Fail("3", "该植物没有绑定花棒");
        data.unbind(plant);
        plant.bTemperWarning = plant.bLightWarning = plant.bMoistureWarning = "0";
        plant.evaluatedReading = "";
        return null;
    }

    private Object clearWarnings(Form form) throws Fail {
        Data.User user = data.session(form);
        for (Data.Plant plant : data.plantsOf(user.id)) {
            careToday(plant);
            plant.bTemperWarning = plant.bLightWarning = plant.bMoistureWarning = plant.bCycleWarning = "0";
        }
        return null;
    }

    private Object getGwInfo(Form form) throws Fail {
        Data.User user = data.session(form);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Data.Gateway gateway : data.gatewaysOf(user.id)) {
            int unbound = 0;
            for (Data.Sensor sensor : data.sensorsOf(gateway.hardwareId)) if (sensor.plantId.isEmpty()) unbound++;
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("gwServerId", gateway.serverId);
            g.put("gwHardwareId", gateway.hardwareId);
            g.put("unbindPlantSensorSize", String.valueOf(unbound));
            g.put("gwStatus", gateway.status);
            g.put("gwName", gateway.name);
            g.put("share", gateway.share);
            list.add(g);
        }
        return list;
    }

    private Object getSliderList(Form form) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Data.Banner banner : data.banners)
            if (String.valueOf(banner.type).equals(form.get("type"))) {
                Map<String, Object> b = new LinkedHashMap<>();
                b.put("imageId", banner.imageId);
                b.put("url", banner.url);
                list.add(b);
            }
        return list;
    }

    // ---- today's care: tasks from the cycles, warnings from the sensor's readings ----

    private static final class CareTask {
        final Data.CareTask task;

        CareTask(Data.CareTask task) {
            this.task = task;
        }

        boolean needed() {
            return task != null && ("1".equals(task.water) || "1".equals(task.fertilizer)
                    || "1".equals(task.light) || "1".equals(task.temper));
        }
    }

    private static boolean warned(Data.Plant plant) {
        return !"0".equals(plant.bTemperWarning) || !"0".equals(plant.bLightWarning)
                || !"0".equals(plant.bMoistureWarning) || !"0".equals(plant.bCycleWarning);
    }

    /** Works out the plant's warnings from a new reading and today's care task (with its notices). */
    private CareTask careToday(Data.Plant plant) {
        LocalDate today = LocalDate.now();
        Data.User owner = data.userById(plant.userId);
        Data.Sensor sensor = data.sensorById(plant.sensorId);
        if (sensor != null && !sensor.time.isEmpty() && !sensor.time.equals(plant.evaluatedReading)) {
            plant.evaluatedReading = sensor.time;
            int month = today.getMonthValue();
            int season = month >= 3 && month <= 5 ? 0 : month >= 6 && month <= 8 ? 1 : month >= 9 && month <= 11 ? 2 : 3;
            String[] l = {plant.lSpringValue, plant.lSummerValue, plant.lAutumnValue, plant.lWinterValue};
            String[] m = {plant.mSpringValue, plant.mSummerValue, plant.mAutumnValue, plant.mWinterValue};
            Double t = number(sensor.temperature);
            plant.bTemperWarning = t == null ? "0" : t > number(plant.tHighValue, 35) ? "1" : t < number(plant.tLowValue, 5) ? "2" : "0";
            Double light = number(sensor.light);
            plant.bLightWarning = light != null && light > number(l[season], 25000) ? "1" : "0";
            Double moisture = number(sensor.moisture);
            plant.bMoistureWarning = moisture != null && moisture < number(m[season], 5) ? "1" : "0";
            if (owner != null) {
                if (!"0".equals(plant.bTemperWarning))
                    data.addNotice(owner, 2, plant.name + ("1".equals(plant.bTemperWarning) ? "：温度过高" : "：温度过低") + "（" + sensor.temperature + "℃）");
                if ("1".equals(plant.bLightWarning)) data.addNotice(owner, 2, plant.name + "：光照过强（" + sensor.light + "lux）");
                if ("1".equals(plant.bMoistureWarning)) data.addNotice(owner, 2, plant.name + "：土壤太干（湿度" + sensor.moisture + "%）");
            }
        }
        Data.CareTask task = null;
        for (Data.CareTask t : data.careTasks) if (t.plantId.equals(plant.id) && t.date.equals(today)) task = t;
        int plan = plant.planOn(java.time.temporal.ChronoUnit.DAYS.between(plant.cycleStart, today));
        boolean light = "1".equals(plant.bLightWarning), temper = !"0".equals(plant.bTemperWarning);
        if (task == null && (plan != 0 || light || temper)) {
            task = new Data.CareTask(data.newId(), plant.id, today);
            data.careTasks.add(task);
            if (owner != null) {
                if ((plan & 1) != 0) data.addNotice(owner, 1, "今天该给" + plant.name + "浇水了");
                if ((plan & 2) != 0) data.addNotice(owner, 1, "今天该给" + plant.name + "施肥了");
            }
        }
        if (task != null) {
            task.water = (plan & 1) != 0 ? "1" : "0";
            task.fertilizer = (plan & 2) != 0 ? "1" : "0";
            if (light) task.light = "1";
            if (temper) task.temper = "1";
        }
        if (!today.equals(plant.cycleDay)) {
            plant.cycleDay = today;
            plant.bCycleWarning = plan != 0 ? "1" : "0";
        }
        return new CareTask(task);
    }

    private static Double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double number(String text, double fallback) {
        Double value = number(text);
        return value == null ? fallback : value;
    }

    /** The care report (report2.aspx?user_id=&day=7|30): each of the user's plants, its cycles and its stick's readings of those days. */
    private String reportPage(Form query) {
        Data.User user = data.userById(query.get("user_id"));
        if (user == null) return null;
        int days = "30".equals(query.get("day")) ? 30 : 7;
        java.time.LocalDateTime from = java.time.LocalDateTime.now().minusDays(days);
        StringBuilder body = new StringBuilder();
        for (Data.Plant plant : data.plantsOf(user.id)) {
            body.append("<h2>").append(BackendServer.html(plant.name)).append("</h2><p>")
                    .append(plant.waterCycle.isEmpty() ? "未设浇水周期" : "每" + plant.waterCycle + "天浇水").append("，")
                    .append(plant.fertilizerCycle.isEmpty() ? "未设施肥周期" : "每" + plant.fertilizerCycle + "天施肥").append("</p><p>");
            Data.Sensor sensor = data.sensorById(plant.sensorId);
            int n = 0;
            double tMin = Double.MAX_VALUE, tMax = -Double.MAX_VALUE, light = 0, moisture = 0;
            if (sensor != null) for (Data.Reading r : sensor.readings) {
                if (r.time.isBefore(from)) continue;
                n++;
                tMin = Math.min(tMin, r.temperature);
                tMax = Math.max(tMax, r.temperature);
                light += r.light;
                moisture += r.moisture;
            }
            body.append(n == 0 ? "这些天没有花棒读数" : String.format(java.util.Locale.ROOT,
                    "%d次读数：温度%.1f～%.1f℃，平均光照%.0flux，平均湿度%.1f%%", n, tMin, tMax, light / n, moisture / n)).append("</p>");
        }
        String title = days + "天数据报告";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + (body.length() == 0 ? "<p>还没有植物</p>" : body) + "</body></html>";
    }

    private Object getDailyMaintenance(Form form) throws Fail {
        Data.User user = data.session(form);
        List<Data.Plant> plants = data.plantsOf(user.id);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Data.Plant plant : plants) {
            CareTask care = careToday(plant);
            if (!care.needed()) continue;
            Data.CareTask task = care.task;
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("id", task.id);
            t.put("plantId", plant.id);
            t.put("plantImageId", plant.bitmap);
            t.put("plantName", plant.name);
            t.put("water", task.water);
            t.put("waterClear", task.waterClear);
            t.put("fertilizer", task.fertilizer);
            t.put("fertilizerClear", task.fertilizerClear);
            t.put("light", task.light);
            t.put("lightClear", task.lightClear);
            t.put("temper", task.temper);
            t.put("temperClear", task.temperClear);
            list.add(t);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("plantNum", String.valueOf(plants.size()));
        reply.put("plantList", list);
        return reply;
    }

    /** tab 1 fertilize, 2 water, 3 shade, 4 temperature. */
    private Object confirmDailyMaintenance(Form form) throws Fail {
        Data.User user = data.session(form);
        Data.CareTask task = null;
        for (Data.CareTask t : data.careTasks) if (t.id.equals(form.get("id"))) task = t;
        if (task == null) throw new Fail("3", "任务不存在");
        Data.Plant plant = data.myPlant(user, task.plantId);
        switch (form.get("tab")) {
            case "1": if (!"1".equals(task.fertilizer)) throw new Fail("3", "今天不用施肥"); task.fertilizerClear = "1"; break;
            case "2": if (!"1".equals(task.water)) throw new Fail("3", "今天不用浇水"); task.waterClear = "1"; break;
            case "3": if (!"1".equals(task.light)) throw new Fail("3", "今天不用遮阴"); task.lightClear = "1"; plant.bLightWarning = "0"; break;
            case "4": if (!"1".equals(task.temper)) throw new Fail("3", "今天不用控温"); task.temperClear = "1"; plant.bTemperWarning = "0"; break;
            default: throw new Fail("3", "未知的养护类型");
        }
        boolean cycleDone = (!"1".equals(task.water) || "1".equals(task.waterClear))
                && (!"1".equals(task.fertilizer) || "1".equals(task.fertilizerClear));
        if (cycleDone) plant.bCycleWarning = "0";
        return null;
    }

    /** What the sensor-bound plants of other growers say, from their latest state, in random order. */
    private Object getRandomFlowerTalk(Form form) {
        Data.User me = data.userById(form.get("userId"));
        boolean signedIn = me != null && !me.token.isEmpty() && me.token.equals(form.get("userToken"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Data.Plant plant : data.plants) {
            if (plant.sensorId.isEmpty() || (signedIn && plant.userId.equals(me.id))) continue;
            careToday(plant);
            Data.User owner = data.userById(plant.userId);
            Map<String, Object> w = new LinkedHashMap<>();
            w.put("id", plant.id);
            w.put("user_id", plant.userId);
            w.put("plant_name", plant.name);
            w.put("plant_image_id", plant.bitmap);
            w.put("talk", talk(plant));
            w.put("user_name", owner == null ? "" : owner.name);
            list.add(w);
        }
        Collections.shuffle(list);
        return list.size() > PAGE ? list.subList(0, PAGE) : list;
    }

    private static String talk(Data.Plant plant) {
        if (!plant.talk.isEmpty()) return plant.talk;
        if ("1".equals(plant.bMoistureWarning)) return "土好干呀，我想喝水了";
        if ("1".equals(plant.bTemperWarning)) return "好热呀，帮我挪到阴凉的地方吧";
        if ("2".equals(plant.bTemperWarning)) return "有点冷，让我暖和一点吧";
        if ("1".equals(plant.bLightWarning)) return "太阳太晒了，给我遮遮阴吧";
        return "我是" + plant.name + "，今天心情很好";
    }

    // ---- care notices: type 1 care tasks, 2 warnings; newest first, paged by lastId ----

    private Object getMaintainNotice(Form form) throws Fail {
        Data.User user = data.session(form);
        for (Data.Plant plant : data.plantsOf(user.id)) careToday(plant);
        int type = form.getInt("type", 1);
        long lastId = form.getInt("lastId", 0);
        int unreadTask = 0, unreadWarning = 0;
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = data.notices.size() - 1; i >= 0; i--) {
            Data.Notice notice = data.notices.get(i);
            if (!notice.userId.equals(user.id)) continue;
            if (!notice.read) {
                if (notice.type == 1) unreadTask++;
                else unreadWarning++;
            }
            if (notice.type != type || (lastId > 0 && Long.parseLong(notice.id) >= lastId) || page.size() >= PAGE) continue;
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("id", notice.id);
            n.put("time", notice.time);
            n.put("isRead", notice.read ? "1" : "2"); // the app reads "2" as unread
            n.put("content", notice.content);
            page.add(n);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("unreadTaskCount", unreadTask);
        reply.put("unreadWarningCount", unreadWarning);
        reply.put("notice", page);
        return reply;
    }

    private Data.Notice myNotice(Data.User user, String id) throws Fail {
        for (Data.Notice notice : data.notices) if (notice.id.equals(id) && notice.userId.equals(user.id)) return notice;
        throw new Fail("3", "消息不存在");
    }

    private Object readNotice(Form form) throws Fail {
        myNotice(data.session(form), form.need("id")).read = true;
        return null;
    }

    private Object readAllNotices(Form form) throws Fail {
        Data.User user = data.session(form);
        int type = form.getInt("type", 0);
        for (Data.Notice notice : data.notices) if (notice.userId.equals(user.id) && notice.type == type) notice.read = true;
        return null;
    }

    private Object deleteNotice(Form form) throws Fail {
        data.notices.remove(myNotice(data.session(form), form.need("id")));
        return null;
    }

    private Object deleteAllNotices(Form form) throws Fail {
        Data.User user = data.session(form);
        int type = form.getInt("type", 0);
        data.notices.removeIf(notice -> notice.userId.equals(user.id) && notice.type == type);
        return null;
    }
}
