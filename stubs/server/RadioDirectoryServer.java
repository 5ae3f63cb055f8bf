// Stands in for the public radio station directory (the /json API that SelectRadioActivity reaches through radiobrowser4j).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Start: java stubs/server/RadioDirectoryServer.java [port] [stations file]. Prints its base
 * address, stops on GET /shutdown, after 30 minutes without requests or after 8 hours.
 */
public class RadioDirectoryServer {
    static final List<String> COLUMNS = Arrays.asList("name", "url", "tags", "country", "countrycode", "state", "language", "votes", "clickcount", "clicktrend", "codec", "bitrate", "lastcheckok");
    static final List<String> NUMBERS = Arrays.asList("votes", "clickcount", "clicktrend", "bitrate", "lastcheckok");
    static final List<Map<String, String>> stations = new ArrayList<>();
    static volatile long lastRequest = System.currentTimeMillis();
    static volatile boolean stop;

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/server/stations.tsv"))) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            Map<String, String> station = new HashMap<>();
            for (int i = 0; i < COLUMNS.size(); i++) {
                station.put(COLUMNS.get(i), cells[i]);
            }
            stations.add(station);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), args.length > 0 ? Integer.parseInt(args[0]) : 0), 0);
        server.createContext("/", RadioDirectoryServer::handle);
        server.start();
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        long started = System.currentTimeMillis();
        while (!stop && System.currentTimeMillis() - lastRequest < 30 * 60000L && System.currentTimeMillis() - started < 8 * 3600000L) {
            Thread.sleep(500);
        }
        server.stop(0);
    }

    static void handle(HttpExchange exchange) throws IOException {
        lastRequest = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        readParams(exchange.getRequestURI().getRawQuery(), params);
        readParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String body = null;
        if (parts.length == 2 && parts[1].equals("shutdown")) {
            body = "\"stopping\"";
            stop = true;
        } else if (parts.length >= 3 && parts[1].equals("json")) {
            String filter = parts.length > 3 ? parts[3] : "";
            if (parts[2].equals("tags")) {
                body = counts("tags", filter, params);
            } else if (parts[2].equals("countries")) {
                body = counts("country", filter, params);
            } else if (parts[2].equals("languages")) {
                body = counts("language", filter, params);
            } else if (parts[2].equals("stations")) {
                body = stations(parts, params);
            }
        }
        byte[] bytes = (body == null ? "\"not found\"" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void readParams(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static List<String> values(Map<String, String> station, String column) {
        return Arrays.asList(station.get(column).split(","));
    }

    static <T> List<T> page(List<T> list, Map<String, String> params) {
        int offset = Math.min(list.size(), Integer.parseInt(params.getOrDefault("offset", "0")));
        int limit = Integer.parseInt(params.getOrDefault("limit", "100000"));
        return list.subList(offset, Math.min(list.size(), offset + limit));
    }

    static boolean hidden(Map<String, String> station, Map<String, String> params) {
        return "true".equals(params.get("hidebroken")) && station.get("lastcheckok").equals("0");
    }

    static String counts(String column, String filter, Map<String, String> params) {
        Map<String, Integer> counts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map<String, String> station : stations) {
            if (!hidden(station, params)) {
                for (String value : values(station, column)) {
                    if (!value.isEmpty() && value.toLowerCase().contains(filter.toLowerCase())) {
                        counts.merge(value, 1, Integer::sum);
                    }
                }
            }
        }
        List<Map.Entry<String, Integer>> list = new ArrayList<>(counts.entrySet());
        if ("stationcount".equals(params.get("order"))) {
            list.sort(Map.Entry.comparingByValue());
        }
        if ("true".equals(params.get("reverse"))) {
            Collections.reverse(list);
        }
        return page(list, params).stream()
                .map(e -> "{\"name\":" + quote(e.getKey()) + (column.equals("country") ? ",\"iso_3166_1\":" + quote(code(e.getKey())) : "") + ",\"stationcount\":" + e.getValue() + "}")
                .collect(Collectors.joining(",", "[", "]"));
    }

    static String code(String country) {
        return stations.stream().filter(s -> s.get("country").equals(country)).findFirst().get().get("countrycode");
    }

    static String stations(String[] parts, Map<String, String> params) {
        List<Map<String, String>> list = new ArrayList<>();
        String mode = parts.length > 3 ? parts[3] : "";
        boolean top = mode.equals("topvote") || mode.equals("topclick");
        String term = parts.length > 4 ? parts[4].toLowerCase() : "";
        boolean exact = mode.endsWith("exact");
        String field = mode.startsWith("by") ? mode.substring(2, mode.length() - (exact ? 5 : 0)) : "";
        field = field.equals("tag") ? "tags" : field;
        // Only by<column> and by<column>exact over the listed columns, topvote and topclick are
        // served. Other modes the public directory offers, such as byuuid, fall through to a 404
        // here.
        if (!top && !mode.isEmpty() && !COLUMNS.contains(field)) {
            return null;
        }
        for (Map<String, String> station : stations) {
            if (hidden(station, params) || top && station.get("lastcheckok").equals("0")) {
                continue;
            }
            boolean match = field.isEmpty();
            for (String value : field.isEmpty() ? List.<String>of() : values(station, field)) {
                match |= exact ? value.equalsIgnoreCase(term) : value.toLowerCase().contains(term);
            }
            if (match) {
                list.add(station);
            }
        }
        if (top) {
            params.put("order", mode.equals("topvote") ? "votes" : "clickcount");
            params.put("reverse", "true");
            if (parts.length > 4) {
                params.put("limit", parts[4]);
            }
        }
        String order = params.getOrDefault("order", "name");
        Comparator<Map<String, String>> comparator = NUMBERS.contains(order)
                ? Comparator.comparingInt(s -> Integer.parseInt(s.get(order)))
                : Comparator.comparing(s -> s.getOrDefault(order, ""), String.CASE_INSENSITIVE_ORDER);
        list.sort("true".equals(params.get("reverse")) ? comparator.reversed() : comparator);
        return page(list, params).stream().map(RadioDirectoryServer::json).collect(Collectors.joining(",", "[", "]"));
    }

    static String json(Map<String, String> s) {
        // stationuuid and changeuuid are name-based UUIDs of the name and the url, so stations
        // that share a name also share an id. homepage and favicon are always empty, while the
        // public directory fills them per station.
        StringBuilder out = new StringBuilder("{\"stationuuid\":" + quote(UUID.nameUUIDFromBytes(s.get("name").getBytes(StandardCharsets.UTF_8)).toString())
                + ",\"changeuuid\":" + quote(UUID.nameUUIDFromBytes(s.get("url").getBytes(StandardCharsets.UTF_8)).toString())
                + ",\"url_resolved\":" + quote(s.get("url")) + ",\"homepage\":\"\",\"favicon\":\"\"");
        for (String column : COLUMNS) {
            out.append(",\"").append(column).append("\":").append(NUMBERS.contains(column) ? s.get(column) : quote(s.get(column)));
        }
        return out.append("}").toString();
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
