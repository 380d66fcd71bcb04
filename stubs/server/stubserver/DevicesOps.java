// Backend stand-in (not the app's code): the operations of the devices part: flower boxes
// (gateways) and flower sticks (sensors). Boxes report themselves (GatewayReport, with the user id
// the pairing gave them) and their sticks' readings (SensorReport), as the FlowerBox stand-in does;
// the app then finds the box matched to the user, lists and renames boxes, lists sticks with their
// readings, binds a stick to a plant and deletes a box. A box paired by a second user is shared
// with that user (share "1"): shown with its sticks, but only its owner renames it or binds its sticks.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DevicesOps {
    private final Data data;

    DevicesOps(BackendServer server) {
        data = server.data;
        server.register("GatewayReport", this::gatewayReport);
        server.register("SensorReport", this::sensorReport);
        server.register("IsUserGatewayMatched", this::isUserGatewayMatched);
        server.register("GetSensorDataByGateway", this::sensorList);
        server.register("GetAllSensorDataByGateway", this::sensorList);
        server.register("SensorPlantBind", this::bind);
        server.register("ModifyGwName", this::rename);
        server.register("DeviceInfoDelGateway", this::delete);
    }

    // ---- what the boxes send ----

    /** A box on line after pairing: gatewayId its hardware id, userId the id the pairing carried. */
    private Object gatewayReport(Form form) throws Fail {
        String hardwareId = form.need("gatewayId").toUpperCase();
        Data.User user = data.userById(form.need("userId"));
        if (user == null) throw new Fail("3", "用户不存在");
        Data.Gateway owned = null, mine = null;
        for (Data.Gateway gateway : data.gateways) {
            if (!gateway.hardwareId.equals(hardwareId)) continue;
            if ("0".equals(gateway.share)) owned = gateway;
            if (gateway.userId.equals(user.id)) mine = gateway;
        }
        if (mine == null) {
            mine = data.addGateway(user, hardwareId);
            if (owned != null) mine.share = "1";
        }
        for (Data.Gateway gateway : data.gateways) if (gateway.hardwareId.equals(hardwareId)) gateway.status = "online";
        return null;
    }

    /** A stick's reading, through its box: gatewayId, sensorId, battery, t, l, m, f. */
    private Object sensorReport(Form form) throws Fail {
        String hardwareId = form.need("gatewayId").toUpperCase();
        Data.Sensor sensor = data.sensorById(form.need("sensorId"));
        if (sensor == null || !sensor.gatewayId.equals(hardwareId)) {
            if (sensor != null) data.sensors.remove(sensor); // the stick moved to another box
            sensor = data.addSensor(hardwareId, form.get("sensorId"));
        }
        sensor.battery = form.get("battery").isEmpty() ? sensor.battery : form.get("battery");
        sensor.temperature = form.get("t");
        sensor.light = form.get("l");
        sensor.moisture = form.get("m");
        sensor.fertility = form.get("f").isEmpty() ? "-1" : form.get("f");
        sensor.status = "online";
        sensor.time = Data.now();
        return null;
    }

    // ---- what the app asks ----

    private Data.Gateway gatewayOf(Data.User user, String hardwareId) throws Fail {
        for (Data.Gateway gateway : data.gatewaysOf(user.id))
            if (gateway.hardwareId.equalsIgnoreCase(hardwareId)) return gateway;
        throw new Fail("3", "花盒不存在");
    }

    private Object isUserGatewayMatched(Form form) throws Fail {
        Data.User user = data.session(form);
        String hardwareId = form.need("gatewayId");
        for (Data.Gateway gateway : data.gatewaysOf(user.id)) if (gateway.hardwareId.equalsIgnoreCase(hardwareId)) return null;
        throw new Fail("3", "花盒还没有连上服务器");
    }

    private Object sensorList(Form form) throws Fail {
        Data.User user = data.session(form);
        Data.Gateway gateway = gatewayOf(user, form.need("gatewayId"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Data.Sensor sensor : data.sensorsOf(gateway.hardwareId)) {
            Data.Plant plant = data.plantById(sensor.plantId);
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("sensorID", sensor.id);
            s.put("sensorName", !sensor.name.isEmpty() ? sensor.name : plant == null ? "" : plant.name);
            s.put("sensorNote", sensor.note);
            s.put("sensorQ", sensor.battery);
            s.put("sensorT", sensor.temperature);
            s.put("sensorL", sensor.light);
            s.put("sensorM", sensor.moisture);
            s.put("sensorF", sensor.fertility);
            s.put("sensorBinding", plant == null ? "未绑定" : "已绑定");
            s.put("sensorImage", plant == null ? "" : plant.bitmap);
            s.put("sensorUnbindTime", sensor.unbindTime);
            s.put("sensorStatus", sensor.status);
            list.add(s);
        }
        return list;
    }

    private Object bind(Form form) throws Fail {
        Data.User user = data.session(form);
        Data.Plant plant = data.myPlant(user, form.need("plantId"));
        Data.Sensor sensor = data.sensorById(form.need("sensorId"));
        if (sensor == null) throw new Fail("3", "花棒不存在");
        Data.Gateway gateway = gatewayOf(user, sensor.gatewayId);
        if (!"0".equals(gateway.share)) throw new Fail("3", "共享的花盒不能绑定植物");
        data.bind(sensor, plant);
        plant.evaluatedReading = "";
        return null;
    }

    private Object rename(Form form) throws Fail {
        Data.User user = data.session(form);
        Data.Gateway gateway = gatewayOf(user, form.need("gwHardwareId"));
        String name = form.get("gwName").trim();
        if (name.length() > 14) throw new Fail("3", "名字长度不大于14个字符");
        if (!"0".equals(gateway.share)) throw new Fail("3", "共享的花盒不能改名");
        gateway.name = name;
        return null;
    }

    /** gwId is the box's server id: the box leaves this user; its owner leaving frees the plants its sticks read. */
    private Object delete(Form form) throws Fail {
        Data.User user = data.session(form);
        Data.Gateway gateway = null;
        for (Data.Gateway g : data.gatewaysOf(user.id)) if (g.serverId.equals(form.need("gwId"))) gateway = g;
        if (gateway == null) throw new Fail("3", "花盒不存在");
        data.gateways.remove(gateway);
        if ("0".equals(gateway.share)) {
            for (Data.Sensor sensor : data.sensorsOf(gateway.hardwareId)) {
                Data.Plant plant = data.plantById(sensor.plantId);
                if (plant != null) data.unbind(plant);
            }
            String hardwareId = gateway.hardwareId;
            data.gateways.removeIf(g -> g.hardwareId.equals(hardwareId));
            data.sensors.removeIf(s -> s.gatewayId.equals(hardwareId));
        }
        return null;
    }
}
