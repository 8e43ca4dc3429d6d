// Stand-in for the app's online services (example sentences, the online dictionary, spoken words),
// served on 127.0.0.1 from the small data files beside this class. Run: java online.OnlineServices PORT
package online;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OnlineServices {

    private OnlineServices() {
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Online services on http://127.0.0.1:" + args[0]);
    }

    /** Starts the server on the port (0 picks a free one) and returns it. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/dict", exchange -> reply(exchange, "text/plain", lookup(query(exchange)).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/tts", exchange -> reply(exchange, "audio/wav", tone(query(exchange).getOrDefault("q", ""))));
        server.createContext("/", exchange -> reply(exchange, "text/html", examples(exchange.getRequestURI().getRawPath()).getBytes(StandardCharsets.UTF_8)));
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") ? "; charset=utf-8" : ""));
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    /** Lines of a data file split on tabs. */
    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                OnlineServices.class.getResourceAsStream(file), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isEmpty()) rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    /** dict.txt: source language, word, translations separated by commas. */
    private static String lookup(Map<String, String> params) throws IOException {
        String word = params.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        for (String[] row : rows("dict.txt")) {
            if (row[0].equals(params.get("sl")) && row[1].equals(word)) {
                String[] translations = row[2].split(",");
                return translations[0] + "\n\n###dict" + String.join("\n", translations);
            }
        }
        return "";
    }

    /** Path /{from}/{to}/{phrase}/fragment/tmem; examples.txt: a Czech sentence, a Polish one. */
    private static String examples(String path) throws IOException {
        String[] parts = path.split("/");
        if (parts.length < 6 || !"tmem".equals(parts[5])) return "";
        int source = "pl".equals(parts[1]) ? 1 : 0;
        String phrase = URLDecoder.decode(parts[3], StandardCharsets.UTF_8);
        Pattern keyword = Pattern.compile(Pattern.quote(escape(phrase)), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        StringBuilder html = new StringBuilder("<html><body><div id=\"tmem\">");
        for (String[] row : rows("examples.txt")) {
            Matcher m = keyword.matcher(escape(row[source]));
            if (!phrase.isEmpty() && m.find()) {
                html.append("<div class=\"odd:bg-slate-100 px-1\"><div class=\"py-2 flex\">")
                        .append("<div class=\"w-1/2 dir-aware-pr-1\">")
                        .append(m.replaceAll("<strong class=\"keyword\">$0</strong>"))
                        .append("</div><div class=\"w-1/2 dir-aware-pl-1\">")
                        .append(escape(row[1 - source]))
                        .append("</div></div></div>");
            }
        }
        return html.append("</div></body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** One short tone per letter of the text, its pitch set by the letter; 8 kHz 8-bit mono WAV. */
    private static byte[] tone(String text) {
        int[] letters = text.codePoints().toArray();
        int perLetter = 1200;
        int samples = perLetter * letters.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 36 + samples, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 16, 4);
        writeInt(out, 1, 2);
        writeInt(out, 1, 2);
        writeInt(out, 8000, 4);
        writeInt(out, 8000, 4);
        writeInt(out, 1, 2);
        writeInt(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            int pitch = 300 + letters[i / perLetter] % 64 * 12;
            out.write((int) (128 + 60 * Math.sin(2 * Math.PI * pitch * i / 8000.0)));
        }
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }
}
