// Stand-in for the app's backend (see README).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    /** Each GPS or reroute event received: its form fields, "event" and "token". */
    public final List<Map<String, String>> events = new CopyOnWriteArrayList<Map<String, String>>();
    private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

    public Backend() throws IOException {
        for (String path : new String[]{"/gps", "/reroute", "/location"}) {
            server.createContext(path, this::handle);
        }
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String path = exchange.getHttpContext().getPath().substring(1);
        Map<String, String> fields = form(exchange.getRequestURI().getRawQuery() + "&" + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
        String answer = "{\"success\":false}";
        if (!authorization.matches("Bearer .+")) {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        if (path.equals("location")) {
            for (Map<String, String> event : events) {
                if (event.get("event").equals("gps") && event.get("transportation_id").equals(fields.get("transportation_id"))) {
                    answer = "{\"success\":true,\"data\":{\"driverLat\":\"" + event.get("lat") + "\",\"driverLng\":\"" + event.get("lng") + "\"}}";
                }
            }
        } else {
            fields.put("event", path);
            fields.put("token", authorization.substring(7));
            events.add(fields);
            answer = "{\"success\":true}";
        }
        exchange.sendResponseHeaders(200, 0);
        exchange.getResponseBody().write(answer.getBytes(UTF_8));
        exchange.close();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : encoded.split("&")) {
            String[] nameValue = pair.split("=");
            if (nameValue.length == 2) {
                fields.put(nameValue[0], URLDecoder.decode(nameValue[1], UTF_8));
            }
        }
        return fields;
    }
}
