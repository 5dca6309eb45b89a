/*
 * Stand-in for the PBX's REST API: a small in-memory server on 127.0.0.1 with the paths the app
 * calls (balance, user balance, extension settings, the pickers' lists, queues, avatar upload and
 * the offline message paths).
 */
package pbx;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PbxServer {
    private final HttpServer server;
    private final Map<String, String> replies = new HashMap<>();
    private final List<Map<String, Object>> messages = new ArrayList<>();
    public volatile byte[] avatar;

    private PbxServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        replies.put("/api/billing/show", "{\"billing\":\"12.5\",\"currency\":\"NGN\"}");
        replies.put("/api/user/balance", "{\"balance\":\"7.5\"}");
        replies.put("/api/extensions/params", "{\"password\":\"secret\",\"profile\":{\"first_name\":\"Ada\","
                + "\"last_name\":\"Obi\",\"gender\":\"FEMALE\",\"email\":\"ada@example.com\"},"
                + "\"voice_mail\":{\"enable_voicemail\":true,\"enable_vm_pin_auth\":false,\"voicemail_pin\":\"1234\","
                + "\"prompt_language\":\"en-GB\",\"msg_read_out_datetime\":\"NEVER\"},"
                + "\"options\":{\"outbound_caller_id\":\"100\",\"emergency_call_outbound_caller_id\":\"112\","
                + "\"enable_audio_record_calls\":false,\"enable_video_record_calls\":false},"
                + "\"office_hours\":{\"office_hours_mode\":\"CUSTOM\",\"monday_from\":\"09:00\",\"monday_to\":\"17:00\","
                + "\"tuesday_from\":\"09:00\",\"tuesday_to\":\"17:00\",\"wednesday_from\":\"09:00\",\"wednesday_to\":\"17:00\","
                + "\"thursday_from\":\"09:00\",\"thursday_to\":\"17:00\",\"friday_from\":\"09:00\",\"friday_to\":\"15:00\","
                + "\"saturday_from\":\"\",\"saturday_to\":\"\",\"sunday_from\":\"\",\"sunday_to\":\"\"}}");
        replies.put("/api/extensions/list", items("101", "Alice", "102", "Bob"));
        replies.put("/api/ring_groups/list", items("600", "Sales"));
        replies.put("/api/virtual_receptionists/list", items("700", "Main menu"));
        replies.put("/api/queues/list", items("800", "Support"));
        replies.put("/api/extensions/queues", items("800", "Support"));
        addMessage("101", "100", "Hello");
        addMessage("101", "100", "Are you there?");
        addMessage("102", "100", "Call me");
        server.createContext("/", this::handle);
        server.start();
    }

    public static PbxServer start(int port) throws IOException {
        return new PbxServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addMessage(String sender, String receiver, String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("msg_id", messages.size() + 1);
        m.put("sender_extension", sender);
        m.put("receiver_extension", receiver);
        m.put("time", System.currentTimeMillis());
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("type", "text");
        content.put("text", text);
        m.put("content", content);
        m.put("read", false);
        messages.add(m);
    }

    private static String items(String... pairs) {
        StringBuilder sb = new StringBuilder("{\"count\":" + pairs.length / 2 + ",\"items\":[");
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append(i > 0 ? "," : "").append("{\"number\":\"").append(pairs[i])
                    .append("\",\"name\":\"").append(pairs[i + 1]).append("\"}");
        }
        return sb.append("]}").toString();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                String[] p = kv.split("=", 2);
                q.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
            }
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String reply = replies.get(path);
        if (path.equals("/api/user/avatar")) {
            avatar = body;
            reply = "{\"code\":0}";
        } else if (path.equals("/api/comm_message/contact_list")) {
            List<Map<String, String>> extens = new ArrayList<>();
            for (Map<String, Object> m : messages) {
                Map<String, String> e = new HashMap<>();
                e.put("extension_number", (String) m.get("sender_extension"));
                if (!(Boolean) m.get("read") && !extens.contains(e)) extens.add(e);
            }
            reply = "{\"count\":" + extens.size() + ",\"extensions\":" + new Gson().toJson(extens) + "}";
        } else if (path.equals("/api/comm_message/list")) {
            String sender = q.getOrDefault("sender_extension", "").split("@")[0];
            long anchor = Long.parseLong(q.getOrDefault("specify_msg_id", "" + Long.MAX_VALUE));
            boolean after = "SPECIFY_LIST_AFTER".equals(q.get("list_mode"));
            int size = Integer.parseInt(q.getOrDefault("pagesize", "100"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> m : messages) {
                int id = (Integer) m.get("msg_id");
                if (sender.equals(m.get("sender_extension")) && (after ? id > anchor : id < anchor)) found.add(m);
            }
            found = after ? found.subList(0, Math.min(size, found.size()))
                    : found.subList(Math.max(0, found.size() - size), found.size());
            reply = "{\"count\":" + found.size() + ",\"messages\":" + new Gson().toJson(found) + "}";
        } else if (path.equals("/api/comm_message/update")) {
            JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement id : json.getAsJsonArray("msg_ids")) {
                messages.get(id.getAsInt() - 1).put("read", true);
            }
            reply = "{\"code\":0}";
        }
        byte[] out = (reply == null ? "{\"error\":\"not found\"}" : reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
