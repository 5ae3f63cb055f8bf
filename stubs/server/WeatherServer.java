// Stands in for the weather service whose WeatherKit-shaped forecast JSON app.weather.WeatherForecast parses.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Start: java stubs/server/WeatherServer.java [port]. Answers
 * GET /api/v1/weather/{language}/{latitude}/{longitude}?dataSets=...&timezone=...&currentAsOf=...
 * with a forecast computed from the place and time. Prints its base address, stops on
 * GET /shutdown, after 30 minutes without requests or after 8 hours.
 */
public class WeatherServer {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    static final double ALERT_GUST_KMH = 60;
    static volatile long lastRequest = System.currentTimeMillis();
    static volatile boolean stop;

    static class Sample {
        Instant time;
        double temperature, humidity, wind, gust, chance, intensity;
        int direction, uvIndex;
        boolean daylight;
        String code;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), args.length > 0 ? Integer.parseInt(args[0]) : 0), 0);
        server.createContext("/", WeatherServer::handle);
        server.start();
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        long started = System.currentTimeMillis();
        while (!stop && System.currentTimeMillis() - lastRequest < 30 * 60000L && System.currentTimeMillis() - started < 8 * 3600000L) {
            Thread.sleep(500);
        }
        server.stop(0);
    }

    /**
     * No Authorization header is read, whereas WeatherKit's REST API refuses requests that lack a
     * signed token.
     */
    static void handle(HttpExchange exchange) throws IOException {
        lastRequest = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String body = null;
        int status = 200;
        if (parts.length == 2 && parts[1].equals("shutdown")) {
            body = "\"stopping\"";
            stop = true;
        } else if (parts.length == 7 && parts[1].equals("api") && parts[3].equals("weather")) {
            try {
                Instant now = params.containsKey("currentAsOf") ? Instant.parse(params.get("currentAsOf")) : Instant.now();
                body = forecast(Double.parseDouble(parts[5]), Double.parseDouble(parts[6]), now.truncatedTo(ChronoUnit.SECONDS),
                        ZoneId.of(params.getOrDefault("timezone", "UTC")), params.getOrDefault("dataSets", "currentWeather,forecastHourly,forecastDaily,weatherAlerts"));
            } catch (RuntimeException e) {
                body = "{\"reason\":\"BAD_REQUEST\"}";
                status = 400;
            }
        }
        byte[] bytes = (body == null ? "{\"reason\":\"NOT_FOUND\"}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Sample at(double lat, double lon, Instant time) {
        Sample s = new Sample();
        s.time = time;
        double hours = time.getEpochSecond() / 3600.0;
        int day = time.atZone(ZoneOffset.UTC).getDayOfYear();
        double solarHour = ((hours % 24) + lon / 15 + 48) % 24;
        double declination = Math.toRadians(23.44 * Math.sin(2 * Math.PI * (284 + day) / 365));
        double sinElevation = Math.sin(Math.toRadians(lat)) * Math.sin(declination)
                + Math.cos(Math.toRadians(lat)) * Math.cos(declination) * Math.cos(Math.toRadians(15 * (solarHour - 12)));
        s.daylight = sinElevation > 0;
        double season = Math.cos(2 * Math.PI * (day - 197) / 365) * (lat >= 0 ? 1 : -1);
        s.temperature = 27 - 0.35 * Math.abs(lat) + 0.18 * Math.abs(lat) * season + 5 * Math.cos(2 * Math.PI * (solarHour - 15) / 24);
        s.humidity = 0.62 + 0.33 * Math.sin(2 * Math.PI * hours / 37 + lat * 0.3 + lon * 0.2);
        s.wind = Math.max(0, 6 + 0.35 * Math.abs(lat) + 14 * Math.sin(2 * Math.PI * hours / 53 + lon * 0.1));
        s.gust = s.wind * 1.6;
        s.direction = Math.floorMod(Math.round(lon * 3 + hours * 5), 360);
        s.chance = Math.max(0, Math.min(1, (s.humidity - 0.6) * 2.8));
        s.intensity = s.chance > 0.5 ? (s.chance - 0.5) * 5 : 0;
        s.uvIndex = s.daylight ? (int) Math.max(0, Math.round(10 * sinElevation * (1.2 - s.humidity))) : 0;
        // Only these eleven condition codes are ever produced, while WeatherKit also sends others
        // such as Thunderstorms, Foggy or Haze.
        if (s.intensity > 0) {
            s.code = s.temperature <= 0 ? (s.intensity > 1.5 ? "HeavySnow" : "Snow") : s.intensity > 1.5 ? "HeavyRain" : s.intensity < 0.5 ? "Drizzle" : "Rain";
        } else {
            s.code = s.wind >= 35 ? "Windy" : s.humidity > 0.85 ? "Cloudy" : s.humidity > 0.75 ? "MostlyCloudy" : s.humidity > 0.6 ? "PartlyCloudy" : s.humidity > 0.45 ? "MostlyClear" : "Clear";
        }
        return s;
    }

    static String num(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    static String wind(Sample s) {
        return ",\"windSpeed\":" + num(s.wind) + ",\"windGust\":" + num(s.gust) + ",\"windDirection\":" + s.direction + ",\"humidity\":" + num(s.humidity);
    }

    static String forecast(double lat, double lon, Instant now, ZoneId zone, String dataSets) {
        String metadata = "\"metadata\":{\"latitude\":" + lat + ",\"longitude\":" + lon + ",\"readTime\":\"" + ISO.format(now) + "\",\"expireTime\":\""
                + ISO.format(now.plusSeconds(3600)) + "\",\"units\":\"m\",\"version\":1}";
        List<String> sets = new ArrayList<>();
        if (dataSets.contains("currentWeather")) {
            Sample s = at(lat, lon, now);
            sets.add("\"currentWeather\":{" + metadata + ",\"asOf\":\"" + ISO.format(now) + "\",\"conditionCode\":\"" + s.code + "\",\"daylight\":" + s.daylight
                    + ",\"precipitationIntensity\":" + num(s.intensity) + ",\"temperature\":" + num(s.temperature) + ",\"uvIndex\":" + s.uvIndex + wind(s) + "}");
        }
        Instant hour = now.truncatedTo(ChronoUnit.HOURS);
        if (dataSets.contains("forecastHourly")) {
            List<String> hours = new ArrayList<>();
            for (int i = 0; i < 48; i++) {
                Sample s = at(lat, lon, hour.plusSeconds(i * 3600L));
                hours.add("{\"forecastStart\":\"" + ISO.format(s.time) + "\",\"conditionCode\":\"" + s.code + "\",\"daylight\":" + s.daylight
                        + ",\"precipitationChance\":" + num(s.chance) + ",\"precipitationAmount\":" + num(s.intensity) + ",\"precipitationIntensity\":" + num(s.intensity)
                        + ",\"temperature\":" + num(s.temperature) + ",\"uvIndex\":" + s.uvIndex + wind(s) + "}");
            }
            sets.add("\"forecastHourly\":{" + metadata + ",\"hours\":[" + String.join(",", hours) + "]}");
        }
        if (dataSets.contains("forecastDaily")) {
            List<String> days = new ArrayList<>();
            Instant midnight = now.atZone(zone).truncatedTo(ChronoUnit.DAYS).toInstant();
            for (int d = 0; d < 7; d++) {
                Instant start = midnight.plusSeconds(d * 86400L);
                double max = -999, min = 999, chance = 0, amount = 0, humidity = 0;
                int uv = 0;
                Sample noon = at(lat, lon, start.plusSeconds(13 * 3600L));
                for (int h = 0; h < 24; h++) {
                    Sample s = at(lat, lon, start.plusSeconds(h * 3600L));
                    max = Math.max(max, s.temperature);
                    min = Math.min(min, s.temperature);
                    uv = Math.max(uv, s.uvIndex);
                    if (h >= 7 && h < 19) {
                        chance = Math.max(chance, s.chance);
                        amount += s.intensity;
                        humidity += s.humidity / 12;
                    }
                }
                noon.humidity = humidity;
                days.add("{\"forecastStart\":\"" + ISO.format(start) + "\",\"forecastEnd\":\"" + ISO.format(start.plusSeconds(86400)) + "\",\"conditionCode\":\"" + noon.code
                        + "\",\"temperatureMax\":" + num(max) + ",\"temperatureMin\":" + num(min) + ",\"uvIndex\":" + uv
                        + ",\"daytimeForecast\":{\"forecastStart\":\"" + ISO.format(start.plusSeconds(7 * 3600L)) + "\",\"forecastEnd\":\"" + ISO.format(start.plusSeconds(19 * 3600L))
                        + "\",\"conditionCode\":\"" + noon.code + "\",\"precipitationChance\":" + num(chance) + ",\"precipitationAmount\":" + num(amount) + wind(noon) + "}}");
            }
            sets.add("\"forecastDaily\":{" + metadata + ",\"days\":[" + String.join(",", days) + "]}");
        }
        // Alerts come only from the formula: at most one wind alert, covering the hours in the
        // next 24 whose gust reaches the threshold. WeatherKit instead relays alerts issued by
        // official agencies.
        if (dataSets.contains("weatherAlerts")) {
            Instant first = null, last = null;
            for (int i = 0; i < 24; i++) {
                Sample s = at(lat, lon, hour.plusSeconds(i * 3600L));
                if (s.gust >= ALERT_GUST_KMH) {
                    first = first == null ? s.time : first;
                    last = s.time.plusSeconds(3600);
                }
            }
            sets.add("\"weatherAlerts\":{\"alerts\":[" + (first == null ? "" : "{\"id\":\"wind-" + ISO.format(first) + "\",\"description\":\"Wind warning: gusts of "
                    + (int) ALERT_GUST_KMH + " km/h or more\",\"areaName\":\"Area around " + num(lat) + ", " + num(lon) + "\",\"severity\":\"moderate\",\"issuedTime\":\""
                    + ISO.format(now) + "\",\"effectiveTime\":\"" + ISO.format(first) + "\",\"expireTime\":\"" + ISO.format(last) + "\"}") + "]}");
        }
        return "{" + String.join(",", sets) + "}";
    }
}
