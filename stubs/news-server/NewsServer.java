// Stand-in for the news service (newsapi.org v2) that news/NewsActivity reads; serves a local data file.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

/**
 * Usage: java NewsServer.java <port> <articles.json>
 * GET /v2/top-headlines and /v2/everything with apiKey (or X-Api-Key header), sources, q.
 * The data file ({"articles": [...]} or a bare list) is read again on every request; each article
 * may carry "source": {"id": ...}. A urlToImage without a scheme names a file beside the data
 * file, served at /images/<name>.
 */
public class NewsServer {

    static Path data;

    public static void main(String[] args) throws IOException {
        data = Paths.get(args[1]).toAbsolutePath();
        HttpServer server = HttpServer.create(
                new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/v2/", NewsServer::news);
        server.createContext("/images/", NewsServer::image);
        server.start();
        System.out.println("News stand-in on port " + args[0] + ", data " + data);
    }

    static void news(HttpExchange ex) throws IOException {
        try {
            answer(ex);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, error("unexpectedError", String.valueOf(e)));
        }
    }

    static void answer(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        String key = q.getOrDefault("apiKey", ex.getRequestHeaders().getFirst("X-Api-Key"));
        // Any non-empty key is accepted here, while the News API service answers 401 with code
        // apiKeyInvalid for a key it does not know.
        if (key == null || key.isEmpty()) {
            send(ex, 401, error("apiKeyMissing", "Your API key is missing. Append this to the URL with the apiKey param, or use the x-api-key HTTP header."));
            return;
        }
        String endpoint = ex.getRequestURI().getPath().substring("/v2/".length());
        if (!endpoint.equals("top-headlines") && !endpoint.equals("everything")) {
            send(ex, 404, error("notFound", "Unknown endpoint " + endpoint));
            return;
        }
        Object parsed = new Json(Files.readString(data)).value();
        // A request naming none of sources, q, country or category gets every article here, where
        // the News API service answers 400 with code parametersMissing.
        List<?> all = (List<?>) (parsed instanceof Map ? ((Map<?, ?>) parsed).get("articles") : parsed);
        // country, category, language, from, to, sortBy, page and pageSize are ignored, so every
        // matching article comes back in one reply; the News API service applies those filters and
        // pages results, 20 by default.
        Set<String> sources = q.containsKey("sources") ? new HashSet<>(Arrays.asList(q.get("sources").split(","))) : null;
        // q is matched as one plain substring of title plus description, without the AND/OR/NOT
        // and quoted-phrase syntax the News API service supports.
        String words = q.containsKey("q") ? q.get("q").toLowerCase() : null;
        String host = ex.getRequestHeaders().getFirst("Host");
        List<Object> picked = new ArrayList<>();
        for (Object o : all) {
            Map<String, Object> a = new LinkedHashMap<>((Map<String, Object>) o);
            Object src = a.get("source");
            String sourceId = String.valueOf(src instanceof Map ? ((Map<?, ?>) src).get("id") : src);
            String text = (a.get("title") + " " + a.get("description")).toLowerCase();
            if ((sources != null && !sources.contains(sourceId)) || (words != null && !text.contains(words))) {
                continue;
            }
            Object img = a.get("urlToImage");
            if (img instanceof String && !((String) img).isEmpty() && !((String) img).contains("://")) {
                a.put("urlToImage", "http://" + host + "/images/" + img);
            }
            picked.add(a);
        }
        send(ex, 200, "{\"status\":\"ok\",\"totalResults\":" + picked.size() + ",\"articles\":" + Json.write(picked) + "}");
    }

    static void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/images/".length());
        Path file = data.getParent().resolve(name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !Files.isRegularFile(file)) {
            send(ex, 404, error("notFound", "No image " + name));
            return;
        }
        String type = Files.probeContentType(file);
        send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
    }

    static String error(String code, String message) {
        return "{\"status\":\"error\",\"code\":\"" + code + "\",\"message\":" + Json.write(message) + "}";
    }

    static void send(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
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
            } else {
                return String.valueOf(o);
            }
            return j.toString();
        }
    }
}
