// Stand-in for the weather server behind MainActivity's fixed URLs (the weather API and its icons),
// which no machine here reaches. It answers as the app's HTTP proxy, reading the city or the icon
// from the absolute URL it is sent, from the table stubs/cities.csv and the PNGs in stubs/icons.
// Run from the project's root: java stubs/WeatherServer.java 8089
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {

    public static void main(String[] args) throws IOException {
        Path stubs = Paths.get("stubs");
        // name,id,main,description,icon,temperature in Kelvin,humidity
        Map<String, String> cities = new HashMap<>();
        for (String line : Files.readAllLines(stubs.resolve("cities.csv"))) {
            String[] f = line.split(",");
            cities.put(f[0].toLowerCase(Locale.ROOT), String.format("{\"weather\":[{\"id\":%s,\"main\":\"%s\","
                    + "\"description\":\"%s\",\"icon\":\"%s\"}],\"main\":{\"temp\":%s,\"humidity\":%s}}",
                    f[1], f[2], f[3], f[4], f[5], f[6]));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = null;
            if (path.endsWith("/data/2.5/weather") && query != null) {
                for (String pair : query.split("&")) {
                    if (pair.startsWith("q=")) {
                        String city = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
                        String json = cities.get(city.toLowerCase(Locale.ROOT));
                        body = json == null ? null : json.getBytes(StandardCharsets.UTF_8);
                    }
                }
            } else if (path.matches(".*/img/w/\\w+\\.png")) {
                Path icon = stubs.resolve("icons").resolve(path.substring(path.lastIndexOf('/') + 1));
                body = Files.exists(icon) ? Files.readAllBytes(icon) : null;
            }
            int status = body == null ? 404 : 200;
            if (body == null) {
                body = "{\"cod\":\"404\",\"message\":\"city not found\"}".getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") && status == 200 ? "image/png" : "application/json");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Weather stand-in on 127.0.0.1:" + args[0]);
    }
}
