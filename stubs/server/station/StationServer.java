// Stand-in for the station's servers that the app's code names (api.radio.example,
// api.radiostream.example, api.uniradioserver.com over HTTP, api.radio-portal.example over HTTPS),
// none of which can be reached here. It serves the station from the data file in stubs/ (or the one
// that the JVM setting station.data names), read anew on each request, and does each endpoint's
// work from it. The JVM's hosts file points those names at this machine.
package station;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StationServer {
    private static final Pattern PROMO = Pattern.compile("/streaming/promociones/(promocion|detalle)/lainvasora945/([^/]+)/ui");
    private static final String[] REQUIRED = {"name", "email", "phone", "comments"};
    private static HttpServer http;
    private static HttpsServer https;

    /** Starts both servers, HTTP on 80 and HTTPS on 443, unless they run already. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        http = HttpServer.create(new InetSocketAddress(80), 0);
        http.createContext("/streaming/", StationServer::streaming);
        http.createContext("/img/", StationServer::image);
        http.start();

        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("station.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/contact", StationServer::contact);
        https.start();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    private static JsonObject station() throws IOException {
        Path data = Path.of(System.getProperty("station.data", "stubs/station.json"));
        return JsonParser.parseString(Files.readString(data)).getAsJsonObject();
    }

    private static void streaming(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonObject station = station();
        Matcher promo = PROMO.matcher(path);
        if (path.equals("/streaming/estacion/info/radioejemplo/ui")) {
            send(ex, 200, "application/json", station.toString());
        } else if (path.equals("/streaming/locutores/al_aire/station945")) {
            sendJson(ex, "alaire", station.get("alaire"));
        } else if (path.equals("/streaming/promociones/lista/station945/ui")) {
            sendJson(ex, "promociones", station.get("promociones"));
        } else if (promo.matches()) {
            JsonObject found = findPromo(station, promo.group(2));
            if (found == null) {
                send(ex, 404, "text/plain", "No existe la promoción " + promo.group(2));
            } else if (promo.group(1).equals("detalle")) {
                send(ex, 200, "text/html", "<h1>" + found.get("sectionInfo_nm").getAsString() + "</h1><p>"
                        + found.get("sectionInfo_dc").getAsString() + "</p><p><a href=\"ui://contact\">Participar</a></p>");
            } else {
                JsonArray list = new JsonArray();
                list.add(found);
                sendJson(ex, "promociones", list);
            }
        } else if (path.equals("/streaming/calendario/ligamx")) {
            StringBuilder page = new StringBuilder("<h1>Calendario</h1><table>");
            for (JsonElement match : station.getAsJsonArray("calendario")) {
                JsonObject m = match.getAsJsonObject();
                page.append("<tr><td>").append(m.get("fecha").getAsString()).append("</td><td>")
                        .append(m.get("partido").getAsString()).append("</td></tr>");
            }
            send(ex, 200, "text/html", page.append("</table>").toString());
        } else {
            send(ex, 404, "text/plain", "No encontrado: " + path);
        }
    }

    private static JsonObject findPromo(JsonObject station, String id) {
        JsonElement promos = station.get("promociones");
        if (promos != null && promos.isJsonArray()) {
            for (JsonElement p : promos.getAsJsonArray()) {
                if (p.getAsJsonObject().get("sectionInfo_id").getAsString().equals(id)) {
                    return p.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static void image(HttpExchange ex) throws IOException {
        Path file = Path.of("stubs/img", Path.of(ex.getRequestURI().getPath()).getFileName().toString());
        try {
            byte[] png = Files.readAllBytes(file);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png);
            }
        } catch (NoSuchFileException e) {
            send(ex, 404, "text/plain", "No existe la imagen");
        }
    }

    /**
     * The contact form: fields come form-encoded. With name, email, phone and comments filled in it
     * answers result "200", a message and the fields it received; otherwise result "400" and an
     * error naming the missing fields.
     */
    private static void contact(HttpExchange ex) throws IOException {
        JsonObject params = new JsonObject();
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(kv[1], StandardCharsets.UTF_8).trim());
            }
        }
        List<String> missing = new ArrayList<>();
        for (String field : REQUIRED) {
            if (!params.has(field) || params.get(field).getAsString().isEmpty()) {
                missing.add(field);
            }
        }
        JsonObject body = new JsonObject();
        if (!missing.isEmpty()) {
            body.addProperty("result", "400");
            body.addProperty("error", "Faltan datos: " + String.join(", ", missing));
        } else {
            body.addProperty("result", "200");
            body.addProperty("msg", "Gracias " + params.get("name").getAsString() + ", recibimos tus datos.");
            body.add("params", params);
        }
        send(ex, 200, "application/json", body.toString());
    }

    private static void sendJson(HttpExchange ex, String key, JsonElement value) throws IOException {
        JsonObject body = new JsonObject();
        body.add(key, value);
        send(ex, 200, "application/json", body.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
