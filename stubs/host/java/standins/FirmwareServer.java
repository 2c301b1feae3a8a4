/*
 * Firmware server stand-in: the JDK's HttpServer on 127.0.0.1 at a free port, answering
 * OkHttpUtil's two POST paths from its catalogue (stubs/host/resources/catalogue.json) with the
 * entries for the posted icname, newest version first (the app itself compares pid and vid):
 * getTestFirmware {"code":1000,"data":[...]}, getFirmware {"code":1000,"data":{newest}} or code 1001
 * when there is none; a body it cannot read gets HTTP 400. Each entry's url is this server's GET
 * path for the entry's image, made from the entry: one hex byte a line, with the MAC record and the
 * PID/VID record past line 24576, as UpgradeFileUtils reads them. Point the app at it by setting
 * OkHttpUtil.serverIp1 to url().
 */
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FirmwareServer implements AutoCloseable {
    private static final String TEST_PATH = "/shootingplus/open/games/post/getTestFirmware";
    private static final String RELEASE_PATH = "/shootingplus/open/games/post/getFirmware";
    private static final String IMAGE_PATH = "/firmware/";

    private final JsonArray catalogue;
    private final HttpServer server;
    /** The params of the last firmware request. */
    public volatile JsonObject lastParams;
    /** When set, images answer 404, as when they are taken off the server. */
    public volatile boolean imagesGone;

    public FirmwareServer() throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                FirmwareServer.class.getResourceAsStream("/catalogue.json"), StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(in).getAsJsonArray();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith(IMAGE_PATH) && exchange.getRequestMethod().equals("GET") && !imagesGone) {
                int index = Integer.parseInt(path.substring(IMAGE_PATH.length()));
                send(exchange, 200, image(catalogue.get(index).getAsJsonObject()));
            } else if ((path.equals(TEST_PATH) || path.equals(RELEASE_PATH)) && exchange.getRequestMethod().equals("POST")) {
                String icname;
                try {
                    JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                            StandardCharsets.UTF_8)).getAsJsonObject();
                    lastParams = body.getAsJsonObject("params");
                    icname = lastParams.get("icname").getAsString();
                } catch (RuntimeException e) {
                    send(exchange, 400, "unreadable request");
                    return;
                }
                List<JsonObject> entries = entries(icname);
                JsonObject reply = new JsonObject();
                if (path.equals(TEST_PATH)) {
                    JsonArray data = new JsonArray();
                    entries.forEach(data::add);
                    reply.addProperty("code", 1000);
                    reply.add("data", data);
                } else if (entries.isEmpty()) {
                    reply.addProperty("code", 1001);
                    reply.addProperty("msg", "no firmware for " + icname);
                } else {
                    reply.addProperty("code", 1000);
                    reply.add("data", entries.get(0));
                }
                send(exchange, 200, reply.toString());
            } else {
                send(exchange, 404, "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 404, "not found");
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The catalogue's entries for an icname, as the app's FWInfo reads them, newest first. */
    private List<JsonObject> entries(String icname) {
        List<JsonObject> entries = new ArrayList<>();
        for (int i = 0; i < catalogue.size(); i++) {
            JsonObject item = catalogue.get(i).getAsJsonObject();
            if (!item.get("icname").getAsString().equals(icname)) continue;
            JsonObject entry = new JsonObject();
            for (String key : new String[]{"pid", "vid", "versionCode", "content", "english_content", "idCheck"}) {
                entry.add(key, item.get(key));
            }
            entry.addProperty("url", url() + IMAGE_PATH.substring(1) + i);
            entries.add(entry);
        }
        entries.sort((a, b) -> compareVersions(b.get("versionCode").getAsString(), a.get("versionCode").getAsString()));
        return entries;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /** The image of a catalogue entry, in the text form UpgradeFileUtils reads. */
    static String image(JsonObject item) {
        byte[] image = new byte[item.get("size").getAsInt()];
        for (int i = 0; i < image.length - 16; i++) image[i] = (byte) (i % 0x50);
        int at = 24 * 1024 + 16;
        JsonElement mac = item.get("mac");
        if (mac != null) {
            at = put(image, at, 0xaa, 0x55, 0x06, 0x00, 0x40, 0x41);
            String[] octets = mac.getAsString().split(":");
            for (int i = 5; i >= 0; i--) image[at++] = (byte) Integer.parseInt(octets[i], 16);
        }
        int pid = item.get("pid").getAsInt();
        int vid = item.get("vid").getAsInt();
        put(image, at, 0x5a, 0xa5, 0xa5, 0x5a, 0x12, 0x34, 0x56, 0x78, pid >> 8, pid, vid >> 8, vid);
        StringBuilder text = new StringBuilder();
        for (byte b : image) text.append(String.format("%02x\n", b));
        return text.toString();
    }

    private static int put(byte[] image, int at, int... bytes) {
        for (int b : bytes) image[at++] = (byte) b;
        return at;
    }
}
