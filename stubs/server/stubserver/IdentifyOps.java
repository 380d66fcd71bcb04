// Backend stand-in (not the app's code): the identify part. The recognition service (POST
// /recognize with the picture's bytes, as the recognition client sends it) matches the picture
// against a small plant catalogue by nearest average colour and answers candidates with scores
// (best first), or "非植物" when nothing matches well. The operations add a recognised plant to
// the user's gallery (bound to a flower stick if one is given), replace a plant's species, bind a
// plant to a stick and open the catalogue's encyclopedia page. Asking the community (a question
// post in the feed) is PublishOps' setForumPost.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IdentifyOps {
    /** Colour distance (RGB) at which a score reaches 0. */
    private static final double FAR = 160;
    /** Below this score the best candidate is not taken for a plant. */
    private static final double LEAST = 0.6;
    /** At most this many candidates are answered. */
    private static final int CANDIDATES = 3;

    /** One plant of the catalogue: its encyclopedia id, name, description and reference picture. */
    public static class Species {
        public final String wikiId, name, description, imageId;
        final double[] colour;

        Species(String wikiId, String name, String description, String imageId, double[] colour) {
            this.wikiId = wikiId;
            this.name = name;
            this.description = description;
            this.imageId = imageId;
            this.colour = colour;
        }
    }

    private final BackendServer server;
    private final Data data;
    private final Gson gson = new Gson();
    public final List<Species> catalogue = new ArrayList<>();

    IdentifyOps(BackendServer server) {
        this.server = server;
        data = server.data;
        server.route("/recognize", this::recognize);
        server.register("AddOrSensorBindingPlant", this::addPlant);
        server.register("PlantListReplacePlant", this::replacePlant);
        server.register("GetPlantDetails", this::plantDetails);
        // the encyclopedia: no screen of the app adds species
        species("1", "绿萝", "天南星科常绿藤本，叶片翠绿，耐阴，喜散射光和湿润的土壤。", 0x2E7D32);
        species("2", "月季", "蔷薇科灌木，花色艳丽，四季开花，喜阳光充足、通风良好。", 0xC62828);
        species("3", "向日葵", "菊科一年生草本，花盘随太阳转动，喜光照，耐旱。", 0xF9C80E);
        species("4", "薰衣草", "唇形科芳香植物，紫色穗状花序，喜干燥和充足的阳光。", 0x7E57C2);
        species("5", "茉莉", "木樨科常绿灌木，白色小花香气浓郁，喜温暖湿润。", 0xF4F1E8);
    }

    private void species(String wikiId, String name, String description, int rgb) {
        String imageId = "wiki-" + wikiId;
        byte[] picture = Png.solid(rgb);
        data.images.put(imageId, picture);
        catalogue.add(new Species(wikiId, name, description, imageId, averageColour(picture)));
    }

    /** The mean red, green and blue of a picture, or null if it is no picture. */
    static double[] averageColour(byte[] bytes) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image == null || image.getWidth() == 0 || image.getHeight() == 0) return null;
            double r = 0, g = 0, b = 0;
            int n = 0;
            int step = Math.max(1, Math.max(image.getWidth(), image.getHeight()) / 64);
            for (int y = 0; y < image.getHeight(); y += step)
                for (int x = 0; x < image.getWidth(); x += step) {
                    int rgb = image.getRGB(x, y);
                    r += (rgb >> 16) & 0xFF;
                    g += (rgb >> 8) & 0xFF;
                    b += rgb & 0xFF;
                    n++;
                }
            return new double[]{r / n, g / n, b / n};
        } catch (IOException e) {
            return null;
        }
    }

    public Species byName(String name) {
        for (Species s : catalogue) if (s.name.equals(name)) return s;
        return null;
    }

    // ---- the recognition service

    private void recognize(HttpExchange exchange) throws IOException {
        byte[] picture = exchange.getRequestBody().readAllBytes();
        double[] colour = "POST".equals(exchange.getRequestMethod()) ? averageColour(picture) : null;
        Map<String, Object> reply = new LinkedHashMap<>();
        int status = 200;
        if (colour == null) {
            status = 400;
            reply.put("code", 2);
            reply.put("message", "图片无法识别");
        } else {
            List<Map<String, Object>> results = new ArrayList<>();
            List<Species> nearest = new ArrayList<>(catalogue);
            nearest.sort(Comparator.comparingDouble(s -> distance(s.colour, colour)));
            for (Species s : nearest) {
                double score = Math.max(0, 1 - distance(s.colour, colour) / FAR);
                if (score <= 0 || results.size() >= CANDIDATES) break;
                results.add(candidate(s.name, s.description, score));
            }
            if (results.isEmpty() || (double) results.get(0).get("score") < LEAST)
                results.add(0, candidate("非植物", "没有认出植物，请换个角度，对准花叶再拍一张。", 0));
            reply.put("code", 0);
            reply.put("results", results);
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static double distance(double[] a, double[] b) {
        return Math.sqrt((a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]) + (a[2] - b[2]) * (a[2] - b[2]));
    }

    private static Map<String, Object> candidate(String name, String description, double score) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("name", name);
        c.put("description", description);
        c.put("score", Math.round(score * 1000) / 1000.0);
        return c;
    }

    // ---- operations

    /** A flower stick seen by one of the user's flower boxes. */
    private Data.Sensor mySensor(Data.User user, String sensorId) throws Fail {
        Data.Sensor sensor = data.sensorById(sensorId);
        if (sensor != null)
            for (Data.Gateway gateway : data.gatewaysOf(user.id))
                if (gateway.hardwareId.equals(sensor.gatewayId)) return sensor;
        throw new Fail("3", "花棒不存在");
    }

    private String picture(String imageUrls) throws Fail {
        List<String> urls = StorageOps.urls(imageUrls);
        if (urls.isEmpty()) throw new Fail("3", "缺少植物图片");
        return StorageOps.of(server).imageOf(urls.get(0));
    }

    private Object addPlant(Form form) throws Fail {
        Data.User user = data.session(form);
        String name = form.need("name").trim();
        Data.Sensor sensor = form.get("sensorId").isEmpty() ? null : mySensor(user, form.get("sensorId"));
        String bitmap = picture(form.get("imageId"));
        Data.Plant plant = data.addPlant(user, name);
        plant.bitmap = bitmap;
        plant.note = form.get("note");
        Species species = byName(name);
        if (species != null) plant.plantWikiId = species.wikiId;
        if (sensor != null) data.bind(sensor, plant);
        return null;
    }

    private Object replacePlant(Form form) throws Fail {
        Data.Plant plant = data.myPlant(data.session(form), form.need("id"));
        plant.name = form.need("name").trim();
        plant.note = form.get("note");
        if (!form.get("bitmap").isEmpty()) plant.bitmap = form.get("bitmap");
        Species species = byName(plant.name);
        plant.plantWikiId = species == null ? "" : species.wikiId;
        return null;
    }

    private Object plantDetails(Form form) throws Fail {
        Species found = null;
        for (Species s : catalogue)
            if (s.name.equals(form.get("plantName").trim()) || s.wikiId.equals(form.get("plantWikiId"))) found = s;
        if (found == null) throw new Fail("3", "百科中还没有这种植物");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("url", "plant_detail.aspx?type=2&id=" + found.wikiId);
        return reply;
    }
}
