// Stand-in for the two weather services the app's providers call (OpenWeatherMap 2.5 and Yahoo's
// forecastrss); answers from a local data file of places and observations.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.TextStyle;
import java.util.*;

/**
 * Usage: java WeatherServer.java <port> <places.json>   (port 0 takes a free one; the first line
 * printed names it). Listens on 127.0.0.1 only.
 * OpenWeatherMap: GET /data/2.5/weather, /data/2.5/forecast (5 days in 3-hour steps) and
 * /data/2.5/find (type=like: names containing the text), each with appid and id=, q=name[,country]
 * or lat=&lon= (the nearest place); units=metric, imperial or standard (Kelvin).
 * Yahoo: GET /forecastrss with woeid=, location=name[,country] or lat=&lon=, and u=c or u=f.
 * The data file ({"places": [...]}) gives each place's current observation and its days (day 0 is
 * today at the place) in metric units: °C, wind in m/s, rain in mm per day. It is read again on
 * every request. The forecast steps follow each day's low (at 05:00) and high (at 14:00).
 */
@SuppressWarnings("unchecked")
public class WeatherServer {

    static final long HOUR = 3600, DAY = 24 * HOUR;
    static Path data;

    public static void main(String[] args) throws IOException {
        data = Paths.get(args[1]).toAbsolutePath();
        HttpServer server = HttpServer.create(
                new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", WeatherServer::handle);
        server.start();
        System.out.println("Weather stand-in on port " + server.getAddress().getPort() + ", data " + data);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            List<Map<String, Object>> places = (List<Map<String, Object>>) ((Map<?, ?>) new Json(Files.readString(data)).value()).get("places");
            String path = ex.getRequestURI().getPath();
            if (path.equals("/forecastrss")) {
                // No authorization is checked here, while Yahoo's forecastrss needs an OAuth
                // signature on each request.
                send(ex, 200, yahoo(find(places, q, "woeid", "location"), !"f".equals(q.get("u"))));
            } else if (!path.startsWith("/data/2.5/")) {
                send(ex, 404, "{\"cod\":\"404\",\"message\":\"Internal error\"}");
            } else if (q.getOrDefault("appid", "").isEmpty()) {
                send(ex, 401, "{\"cod\":401,\"message\":\"Invalid API key.\"}");
            } else {
                // The lang parameter is ignored, and descriptions always come from the data file's
                // text.
                String units = q.getOrDefault("units", "standard");
                if (path.endsWith("/find")) {
                    // Only the name text is matched, always as a substring; OpenWeatherMap's find
                    // also takes type=accurate and a lat/lon search, which are not honoured here.
                    String text = q.getOrDefault("q", "").split(",")[0].trim().toLowerCase();
                    List<Object> list = new ArrayList<>();
                    for (Map<String, Object> p : places) {
                        if (!text.isEmpty() && ((String) p.get("name")).toLowerCase().contains(text)) list.add(owmCurrent(p, units));
                    }
                    send(ex, 200, Json.write(Map.of("message", "like", "cod", "200", "count", list.size(), "list", list)));
                    return;
                }
                Map<String, Object> p = find(places, q, "id", "q");
                if (p == null) {
                    send(ex, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
                } else if (path.endsWith("/weather")) {
                    send(ex, 200, Json.write(owmCurrent(p, units)));
                } else if (path.endsWith("/forecast")) {
                    send(ex, 200, Json.write(owmForecast(p, units)));
                } else {
                    send(ex, 404, "{\"cod\":\"404\",\"message\":\"Internal error\"}");
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "{\"cod\":\"500\",\"message\":" + Json.write(String.valueOf(e)) + "}");
        }
    }

    /** The place by id, by name[,country], or nearest to lat/lon; null when none. */
    static Map<String, Object> find(List<Map<String, Object>> places, Map<String, String> q, String idKey, String nameKey) {
        Map<String, Object> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Map<String, Object> p : places) {
            if (q.containsKey(idKey)) {
                if (q.get(idKey).equals(String.valueOf(p.get(idKey)))) return p;
            } else if (q.containsKey(nameKey)) {
                String[] parts = q.get(nameKey).split(",");
                if (parts[0].trim().equalsIgnoreCase((String) p.get("name"))
                        && (parts.length < 2 || parts[1].trim().equalsIgnoreCase((String) p.get("country")))) return p;
            } else if (q.containsKey("lat") && q.containsKey("lon")) {
                double dLat = num(p, "lat") - Double.parseDouble(q.get("lat"));
                double dLon = (num(p, "lon") - Double.parseDouble(q.get("lon"))) * Math.cos(Math.toRadians(num(p, "lat")));
                double distance = dLat * dLat + dLon * dLon;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = p;
                }
            }
        }
        return best;
    }

    static Map<String, Object> owmCurrent(Map<String, Object> p, String units) {
        Map<String, Object> c = (Map<String, Object>) p.get("current");
        long now = System.currentTimeMillis() / 1000;
        // The reply holds only these fields; OpenWeatherMap also sends others such as
        // main.pressure, main.feels_like, clouds, visibility and base.
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("coord", Map.of("lon", p.get("lon"), "lat", p.get("lat")));
        o.put("weather", List.of(owmWeather(c, isDay(p, now))));
        o.put("main", Map.of("temp", temp(num(c, "temp"), units), "humidity", c.get("humidity")));
        o.put("wind", Map.of("speed", speed(num(c, "wind"), units), "deg", c.get("wind_deg")));
        o.put("dt", now);
        o.put("sys", Map.of("country", p.get("country"), "sunrise", sunTime(p, "sunrise", now), "sunset", sunTime(p, "sunset", now)));
        o.put("timezone", p.get("timezone"));
        o.put("id", p.get("id"));
        o.put("name", p.get("name"));
        o.put("cod", 200);
        return o;
    }

    /** 40 steps of 3 hours from the next step boundary. */
    static Map<String, Object> owmForecast(Map<String, Object> p, String units) {
        long now = System.currentTimeMillis() / 1000, tz = (long) num(p, "timezone");
        long today = Math.floorDiv(now + tz, DAY);
        List<Object> list = new ArrayList<>();
        for (long t = (now / (3 * HOUR) + 1) * 3 * HOUR; list.size() < 40; t += 3 * HOUR) {
            Map<String, Object> d = day(p, Math.floorDiv(t + tz, DAY) - today);
            double hour = Math.floorMod(t + tz, DAY) / (double) HOUR;
            // Share of the way from the low (05:00) to the high (14:00), on a half cosine.
            double f = hour >= 5 && hour <= 14 ? (hour - 5) / 9 : 1 - Math.floorMod((long) hour - 14, 24) / 15.0;
            double temp = num(d, "low") + (num(d, "high") - num(d, "low")) * (1 - Math.cos(Math.PI * f)) / 2;
            Map<String, Object> step = new LinkedHashMap<>();
            step.put("dt", t);
            // temp_min and temp_max always equal temp here, while OpenWeatherMap's forecast can
            // give them apart.
            step.put("main", Map.of("temp", temp(temp, units), "temp_min", temp(temp, units),
                    "temp_max", temp(temp, units), "humidity", d.get("humidity")));
            step.put("weather", List.of(owmWeather(d, isDay(p, t))));
            step.put("wind", Map.of("speed", speed(num(d, "wind"), units), "deg", d.get("wind_deg")));
            if (num(d, "rain") > 0) step.put("rain", Map.of("3h", round(num(d, "rain") / 8)));
            step.put("dt_txt", LocalDateTime.ofEpochSecond(t, 0, ZoneOffset.UTC).toString().replace('T', ' ') + ":00");
            list.add(step);
        }
        // The city object lacks the coord, population, sunrise and sunset that OpenWeatherMap's
        // forecast includes.
        return Map.of("cod", "200", "cnt", list.size(), "list", list, "city", Map.of("id", p.get("id"),
                "name", p.get("name"), "country", p.get("country"), "timezone", p.get("timezone")));
    }

    static Map<String, Object> owmWeather(Map<String, Object> c, boolean day) {
        int id = (int) num(c, "owm");
        // Every 7xx id is named "Mist" here, where OpenWeatherMap names each one apart, such as
        // 721 Haze and 741 Fog.
        String[] mains = {"", "", "Thunderstorm", "Drizzle", "", "Rain", "Snow", "Mist", id == 800 ? "Clear" : "Clouds"};
        // Every 5xx id gets icon 10 here, whereas OpenWeatherMap gives 13 for 511 and 09 for the
        // shower codes 520 to 531.
        String icon = id == 800 ? "01" : id > 800 ? "0" + Math.min(id - 799, 4) : new String[]{"", "", "11", "09", "", "10", "13", "50"}[id / 100];
        return Map.of("id", id, "main", mains[id / 100], "description", c.get("text"), "icon", icon + (day ? "d" : "n"));
    }

    /** Yahoo answers 200 with empty parts for a place it does not know. */
    static String yahoo(Map<String, Object> p, boolean metric) {
        if (p == null) return "{\"location\":{},\"current_observation\":{},\"forecasts\":[]}";
        Map<String, Object> c = (Map<String, Object>) p.get("current");
        String units = metric ? "metric" : "imperial";
        long now = System.currentTimeMillis() / 1000, tz = (long) num(p, "timezone");
        long today = Math.floorDiv(now + tz, DAY);
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < ((List<?>) p.get("days")).size(); i++) {
            Map<String, Object> d = day(p, i);
            days.add(Map.of("day", LocalDate.ofEpochDay(today + i).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US),
                    "date", (today + i) * DAY - tz, "low", Math.round(temp(num(d, "low"), units)),
                    "high", Math.round(temp(num(d, "high"), units)), "text", d.get("text"), "code", d.get("yahoo")));
        }
        // Wind in km/h (u=c) or mph (u=f).
        double wind = metric ? num(c, "wind") * 3.6 : speed(num(c, "wind"), units);
        // Yahoo's observation also carries wind chill and atmosphere visibility, pressure and
        // rising, which are left out here.
        Map<String, Object> observation = Map.of(
                "wind", Map.of("direction", c.get("wind_deg"), "speed", round(wind)),
                "atmosphere", Map.of("humidity", c.get("humidity")),
                "astronomy", Map.of("sunrise", clock(p, "sunrise"), "sunset", clock(p, "sunset")),
                "condition", Map.of("text", c.get("text"), "code", c.get("yahoo"), "temperature", Math.round(temp(num(c, "temp"), units))),
                "pubDate", now);
        // The location lacks the region and timezone_id fields that Yahoo includes.
        return Json.write(Map.of("location", Map.of("woeid", p.get("woeid"), "city", p.get("name"),
                "country", p.get("country"), "lat", p.get("lat"), "long", p.get("lon")),
                "current_observation", observation, "forecasts", days));
    }

    /** Day i of the place; past the last day given, the last day holds. */
    static Map<String, Object> day(Map<String, Object> p, long i) {
        List<Map<String, Object>> days = (List<Map<String, Object>>) p.get("days");
        return days.get((int) Math.max(0, Math.min(i, days.size() - 1)));
    }

    static double temp(double celsius, String units) {
        return round(units.equals("metric") ? celsius : units.equals("imperial") ? celsius * 9 / 5 + 32 : celsius + 273.15);
    }

    static double speed(double ms, String units) {
        return round(units.equals("imperial") ? ms * 2.23694 : ms);
    }

    /** Today's sunrise or sunset (local "HH:mm" in the data) in Unix seconds. */
    static long sunTime(Map<String, Object> p, String key, long now) {
        long tz = (long) num(p, "timezone");
        LocalTime time = LocalTime.parse((String) p.get(key));
        return Math.floorDiv(now + tz, DAY) * DAY + time.toSecondOfDay() - tz;
    }

    static boolean isDay(Map<String, Object> p, long t) {
        long tz = (long) num(p, "timezone"), local = Math.floorMod(t + tz, DAY);
        return local >= LocalTime.parse((String) p.get("sunrise")).toSecondOfDay()
                && local < LocalTime.parse((String) p.get("sunset")).toSecondOfDay();
    }

    /** "6:12 am", Yahoo's form. */
    static String clock(Map<String, Object> p, String key) {
        LocalTime time = LocalTime.parse((String) p.get(key));
        return (time.getHour() + 11) % 12 + 1 + ":" + String.format("%02d", time.getMinute()) + (time.getHour() < 12 ? " am" : " pm");
    }

    static double num(Map<String, Object> o, String key) {
        Object v = o.get(key);
        if (v == null) throw new IllegalArgumentException("data file: missing " + key);
        return ((Number) v).doubleValue();
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Just enough JSON: objects, arrays, strings, numbers, true/false/null. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                boolean obj = c == '{';
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                while (true) {
                    while (Character.isWhitespace(s.charAt(i))) i++;
                    if (s.charAt(i) == (obj ? '}' : ']')) {
                        i++;
                        return obj ? m : l;
                    }
                    if (s.charAt(i) == ',') i++;
                    if (obj) {
                        String k = (String) value();
                        while (s.charAt(i) != ':') i++;
                        i++;
                        m.put(k, value());
                    } else {
                        l.add(value());
                    }
                }
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (char ch = s.charAt(++i); ch != '"'; ch = s.charAt(++i)) {
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') { ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; }
                        else if ("bfnrt".indexOf(ch) >= 0) ch = "\b\f\n\r\t".charAt("bfnrt".indexOf(ch));
                    }
                    b.append(ch);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String lit = s.substring(start, i);
            return lit.equals("null") ? null : lit.equals("true") || lit.equals("false") ? (Object) Boolean.valueOf(lit) : new BigDecimal(lit);
        }

        static String write(Object o) {
            StringJoiner j;
            if (o instanceof Map) {
                j = new StringJoiner(",", "{", "}");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.add(write(e.getKey()) + ":" + write(e.getValue()));
            } else if (o instanceof List) {
                j = new StringJoiner(",", "[", "]");
                for (Object e : (List<?>) o) j.add(write(e));
            } else if (o instanceof String) {
                StringBuilder b = new StringBuilder("\"");
                for (char c : ((String) o).toCharArray()) {
                    b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
                return b.append('"').toString();
            } else if (o instanceof Double) {
                return BigDecimal.valueOf((Double) o).stripTrailingZeros().toPlainString();
            } else {
                return String.valueOf(o);
            }
            return j.toString();
        }
    }
}
