// Backend stand-in (not the app's code): the data every part of the stand-in shares, held in
// memory: users and their sessions, the stored pictures, and the plants with their sensors, care
// tasks and care notices (shared by the parts that add, bind, set and read plants).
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
        /** "1" the user receives push notifications, "0" not (SetGTSwitch). */
        public String receivePush = "1";

        User(String id) {
            this.id = id;
        }
    }

    /** A plant of a user's gallery (GetPlantList sends these fields as strings). */
    public static class Plant {
        public final String id;
        public final String userId;
        public String name;
        public String alias = "";
        public String note = "";
        public String bitmap = "";
        public String plantWikiId = "";
        /** The bound sensor's id, "" when none. */
        public String sensorId = "";
        /** Days between waterings / fertilizings, "" when no plan is set. */
        public String waterCycle = "";
        public String fertilizerCycle = "";
        public String bAddCyclePlan = "0";
        /** The day the cycles count from. */
        public java.time.LocalDate cycleStart = java.time.LocalDate.now();
        public String tLowValue = "5", tHighValue = "35";
        public String lSpringValue = "25000", lSummerValue = "25000", lAutumnValue = "25000", lWinterValue = "25000";
        public String mSpringValue = "5", mSummerValue = "5", mAutumnValue = "5", mWinterValue = "5";
        /** "0" ok; temperature "1" too hot / "2" too cold; light "1" too bright; moisture "1" too dry; cycle "1" due. */
        public String bTemperWarning = "0", bLightWarning = "0", bMoistureWarning = "0", bCycleWarning = "0";
        public String growStatus = "";
        /** The sensor reading time the warning flags were last worked out from. */
        public String evaluatedReading = "";
        /** The day bCycleWarning was last worked out for. */
        public java.time.LocalDate cycleDay;
        /** A sentence the plant "speaks" (flower words), "" for none. */
        public String talk = "";

        public Plant(String id, String userId, String name) {
            this.id = id;
            this.userId = userId;
            this.name = name;
        }

        /** 7 chars from today: "0" nothing, "1" water, "2" fertilize, "3" both. */
        public String sevenDayPlan() {
            StringBuilder plan = new StringBuilder();
            long start = java.time.temporal.ChronoUnit.DAYS.between(cycleStart, java.time.LocalDate.now());
            for (int i = 0; i < 7; i++) plan.append(planOn(start + i));
            return plan.toString();
        }

        /** The plan digit of the day that many days after cycleStart. */
        public int planOn(long day) {
            return (due(waterCycle, day) ? 1 : 0) + (due(fertilizerCycle, day) ? 2 : 0);
        }

        private static boolean due(String cycle, long day) {
            try {
                int days = Integer.parseInt(cycle);
                return days > 0 && day >= 0 && day % days == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    /** A flower box (gateway) of a user. */
    public static class Gateway {
        public final String serverId;
        public final String hardwareId;
        public final String userId;
        public String name = "";
        public String status = "online";
        public String share = "0";

        public Gateway(String serverId, String hardwareId, String userId) {
            this.serverId = serverId;
            this.hardwareId = hardwareId;
            this.userId = userId;
        }
    }

    /** A flower stick (sensor) seen by a gateway, with its latest reading as the device reports it. */
    public static class Sensor {
        public final String id;
        public final String gatewayId;
        public String name = "";
        public String note = "";
        public String battery = "100";
        public String status = "online";
        public String temperature = "", light = "", moisture = "", fertility = "-1", voltage = "";
        /** When the latest reading was taken, "" for none. */
        public String time = "";
        /** The bound plant's id, "" when unbound. */
        public String plantId = "";
        /** When it was last unbound, "" when it never was. */
        public String unbindTime = "";

        /** Every reading the device reported, oldest first (the history curves). */
        public final List<Reading> readings = new ArrayList<>();

        public Sensor(String id, String gatewayId) {
            this.id = id;
            this.gatewayId = gatewayId;
        }

        /** A reading the device reports: it becomes the latest and joins the history. */
        public synchronized void record(java.time.LocalDateTime at, double temperature, double light, double moisture, int fertility) {
            readings.add(new Reading(at, temperature, light, moisture, fertility));
            this.temperature = number(temperature);
            this.light = number(light);
            this.moisture = number(moisture);
            this.fertility = String.valueOf(fertility);
            this.time = at.withNano(0).toString().replace('T', ' ');
        }

        private static String number(double value) {
            return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
        }
    }

    /** One reading of a flower stick; fertility -1 when the stick has no fertility probe. */
    public static class Reading {
        public final java.time.LocalDateTime time;
        public final double temperature, light, moisture;
        public final int fertility;

        public Reading(java.time.LocalDateTime time, double temperature, double light, double moisture, int fertility) {
            this.time = time;
            this.temperature = temperature;
            this.light = light;
            this.moisture = moisture;
            this.fertility = fertility;
        }
    }

    /** Today's care of one plant ("1" needed / done). */
    public static class CareTask {
        public final String id;
        public final String plantId;
        public final java.time.LocalDate date;
        public String water = "0", waterClear = "0", fertilizer = "0", fertilizerClear = "0";
        public String light = "0", lightClear = "0", temper = "0", temperClear = "0";

        public CareTask(String id, String plantId, java.time.LocalDate date) {
            this.id = id;
            this.plantId = plantId;
            this.date = date;
        }
    }

    /** A care notice to a user: type 1 care task, 2 warning. */
    public static class Notice {
        public final String id;
        public final String userId;
        public final int type;
        public final String content;
        public final String time;
        public boolean read;

        public Notice(String id, String userId, int type, String content, String time) {
            this.id = id;
            this.userId = userId;
            this.type = type;
            this.content = content;
            this.time = time;
        }
    }

    /** A banner: type 7 flower gallery, 8 flowerbed; url a page path holding '?'. */
    public static class Banner {
        public final int type;
        public final String imageId;
        public final String url;

        public Banner(int type, String imageId, String url) {
            this.type = type;
            this.imageId = imageId;
            this.url = url;
        }
    }

    private int nextId = 1000;
    public final List<Plant> plants = new ArrayList<>();
    public final List<Gateway> gateways = new ArrayList<>();
    public final List<Sensor> sensors = new ArrayList<>();
    public final List<CareTask> careTasks = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    public final List<Banner> banners = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    /** Pictures by id: what image.aspx serves. */
    public final Map<String, byte[]> images = new LinkedHashMap<>();
    /** The storage (Aliyun OSS) objects, by key: what the app PUT with a token it was given. */
    public final Map<String, byte[]> objects = new LinkedHashMap<>();
    /** The storage tokens (SecurityToken of RequestStsTokenFromOss) that may PUT objects. */
    public final java.util.Set<String> storageTokens = new java.util.HashSet<>();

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

    public synchronized Plant addPlant(User user, String name) {
        Plant plant = new Plant(newId(), user.id, name);
        plants.add(plant);
        return plant;
    }

    public synchronized Plant plantById(String id) {
        for (Plant plant : plants) if (plant.id.equals(id)) return plant;
        return null;
    }

    /** The user's own plant of that id; another's or none is refused. */
    public synchronized Plant myPlant(User user, String id) throws Fail {
        Plant plant = plantById(id);
        if (plant == null || !plant.userId.equals(user.id)) throw new Fail("3", "植物不存在");
        return plant;
    }

    public synchronized List<Plant> plantsOf(String userId) {
        List<Plant> list = new ArrayList<>();
        for (Plant plant : plants) if (plant.userId.equals(userId)) list.add(plant);
        return list;
    }

    public synchronized Gateway addGateway(User user, String hardwareId) {
        Gateway gateway = new Gateway(newId(), hardwareId, user.id);
        gateways.add(gateway);
        return gateway;
    }

    public synchronized List<Gateway> gatewaysOf(String userId) {
        List<Gateway> list = new ArrayList<>();
        for (Gateway gateway : gateways) if (gateway.userId.equals(userId)) list.add(gateway);
        return list;
    }

    /** A sensor the gateway (hardware id) has seen. */
    public synchronized Sensor addSensor(String gatewayHardwareId, String sensorId) {
        Sensor sensor = new Sensor(sensorId, gatewayHardwareId);
        sensors.add(sensor);
        return sensor;
    }

    public synchronized Sensor sensorById(String id) {
        for (Sensor sensor : sensors) if (sensor.id.equals(id)) return sensor;
        return null;
    }

    public synchronized List<Sensor> sensorsOf(String gatewayHardwareId) {
        List<Sensor> list = new ArrayList<>();
        for (Sensor sensor : sensors) if (sensor.gatewayId.equals(gatewayHardwareId)) list.add(sensor);
        return list;
    }

    /** Binds the sensor to the plant (a plant holds one sensor, a sensor one plant). */
    public synchronized void bind(Sensor sensor, Plant plant) {
        if (!plant.sensorId.isEmpty()) unbind(plant);
        if (!sensor.plantId.isEmpty()) {
            Plant old = plantById(sensor.plantId);
            if (old != null) unbind(old);
        }
        sensor.plantId = plant.id;
        plant.sensorId = sensor.id;
    }

    /** Frees the plant's sensor, if it has one. */
    public synchronized void unbind(Plant plant) {
        Sensor sensor = sensorById(plant.sensorId);
        if (sensor != null) {
            sensor.plantId = "";
            sensor.unbindTime = now();
        }
        plant.sensorId = "";
    }

    public synchronized Notice addNotice(User user, int type, String content) {
        Notice notice = new Notice(newId(), user.id, type, content, now());
        notices.add(notice);
        return notice;
    }

    /**
     * Takes in an uploaded picture by the URL the app names it with (https://<host>/<key>)
     * and gives it an image id; null when no such object was uploaded.
     */
    public synchronized String imageFromUrl(String url) {
        java.net.URI uri;
        try {
            uri = new java.net.URI(url.trim());
        } catch (java.net.URISyntaxException e) {
            return null;
        }
        if (uri.getPath() == null) return null;
        byte[] bytes = objects.get(uri.getPath().replaceFirst("^/", ""));
        if (bytes == null) return null;
        String id = newId();
        images.put(id, bytes);
        return id;
    }

    public static String now() {
        return java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }
}
