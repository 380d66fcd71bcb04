// Device stand-in (not the app's code): a flower box waiting to be set up, as the app's pairing
// client (configgateway.EsptouchTask) meets it. It listens for pairing packets on 127.0.0.1 (UDP),
// keeps the router name, BSSID, password and user id a packet carries, answers with its own BSSID
// and then reports to the backend stand-in that it is on line for that user. Its flower sticks'
// readings go to the backend the same way. The app finds it through the setting "box" = address().
package stubserver;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FlowerBox implements Closeable {
    /** 12 hex digits. */
    public final String bssid;
    private final String backend;
    private final DatagramSocket socket;
    /** What the last pairing gave the box ("" before any). */
    public volatile String ssid = "", routerBssid = "", password = "", userId = "";

    /** A box that reports to the backend at that URL (e.g. http://127.0.0.1:8080). */
    public FlowerBox(String backend, String bssid) throws IOException {
        this.backend = backend;
        this.bssid = bssid;
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        Thread thread = new Thread(this::serve, "flower-box");
        thread.setDaemon(true);
        thread.start();
    }

    /** host:port, the value of the setting "box". */
    public String address() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    private void serve() {
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String[] fields = fields(Arrays.copyOf(packet.getData(), packet.getLength()));
                if (fields == null) continue;
                boolean fresh = !fields[3].equals(userId) || !fields[0].equals(ssid);
                ssid = fields[0];
                routerBssid = fields[1];
                password = fields[2];
                userId = fields[3];
                byte[] answer = new byte[11];
                answer[0] = (byte) (ssid.getBytes(StandardCharsets.UTF_8).length + password.getBytes(StandardCharsets.UTF_8).length);
                for (int i = 0; i < 6; i++) answer[1 + i] = (byte) Integer.parseInt(bssid.substring(2 * i, 2 * i + 2), 16);
                answer[7] = 127; answer[10] = 1;
                socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                if (fresh) report("GatewayReport", "gatewayId", bssid, "userId", userId);
            } catch (IOException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    /** ssid, bssid, password, extra; null when the packet is not a pairing packet. */
    private static String[] fields(byte[] bytes) {
        String[] fields = new String[4];
        int at = 0;
        for (int i = 0; i < 4; i++) {
            if (at >= bytes.length) return null;
            int length = bytes[at++] & 0xff;
            if (at + length > bytes.length) return null;
            fields[i] = new String(bytes, at, length, StandardCharsets.UTF_8);
            at += length;
        }
        return fields;
    }

    /** A flower stick near the box, switched on: its reading reaches the backend through the box. */
    public void stick(String sensorId, String battery, String t, String l, String m, String f) throws IOException {
        report("SensorReport", "gatewayId", bssid, "sensorId", sensorId, "battery", battery, "t", t, "l", l, "m", m, "f", f);
    }

    private void report(String operation, String... pairs) throws IOException {
        StringBuilder body = new StringBuilder("operationCode=" + operation);
        for (int i = 0; i < pairs.length; i += 2)
            body.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL(backend + "/mobile.ashx").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        connection.getInputStream().readAllBytes();
        connection.disconnect();
    }

    @Override
    public void close() {
        socket.close();
    }
}
