package stubs.http.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Properties;

import stubs.http.HttpStandIn;

/**
 * Stand-in for the broker's web server (ws.vendor.example:9443 in the code), installed on the HTTP
 * stand-in. GET /r/notice?...&req_time=&req_key= gives the server notice {"code","msg","target_url"}
 * of stubs/data/http/web/notice.properties in the asked language, once req_key = MD5(req_time +
 * salt) checks (the test salt with &test=1); GET /r/ads gives the ads page (web/ads.properties) and
 * GET /r/rd?id=N the page N (web/rd-N.properties: disclaimer, 2FA help, CME agreements...), as
 * small HTML in the asked language (lang=en|eng, tc|big5, sc|gb; English otherwise). Data files are
 * read on every request.
 */
public class WsPages {

    private final File dir;

    public WsPages(File dir) {
        this.dir = dir;
    }

    public static void install(HttpStandIn standIn) {
        final WsPages pages = new WsPages(new File(standIn.dataDir(), "web"));
        standIn.register("/r/notice", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                pages.notice(exchange);
            }
        });
        standIn.register("/r/ads", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                pages.page(exchange, "ads");
            }
        });
        standIn.register("/r/rd", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String id = HttpStandIn.query(exchange).get("id");
                pages.page(exchange, id == null || !id.matches("[0-9A-Za-z]+") ? null : "rd-" + id);
            }
        });
        // the vendor's software-token help (the app's g_helpPath) is the same 2FA help page
        standIn.register("/mts.web/Web2/st_doc/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                pages.page(exchange, "rd-9");
            }
        });
    }

    /** en, tc or sc for the language codes the app sends. */
    static String language(String lang) {
        if ("tc".equals(lang) || "big5".equals(lang)) {
            return "tc";
        }
        if ("sc".equals(lang) || "gb".equals(lang)) {
            return "sc";
        }
        return "en";
    }

    private Properties load(String name) throws IOException {
        File file = new File(dir, name + ".properties");
        if (!file.isFile()) {
            return null;
        }
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        return p;
    }

    private static String text(Properties p, String key, String lang) {
        String value = p.getProperty(key + "." + lang);
        return value != null ? value : p.getProperty(key + ".en", "");
    }

    void notice(HttpExchange exchange) throws IOException {
        Map<String, String> q = HttpStandIn.query(exchange);
        Properties p = load("notice");
        if (p == null) {
            HttpStandIn.json(exchange, 404, "{\"code\":\"404\",\"msg\":\"No notice\"}");
            return;
        }
        String salt = p.getProperty(q.containsKey("test") ? "req_key_salt.test" : "req_key_salt", "");
        String time = q.get("req_time");
        if (time == null || !md5(time + salt).equalsIgnoreCase(q.get("req_key"))) {
            HttpStandIn.json(exchange, 403, "{\"code\":\"403\",\"msg\":\"Invalid request key\"}");
            return;
        }
        String lang = language(q.get("lang"));
        HttpStandIn.json(exchange, 200, "{\"code\":" + HttpStandIn.quote(p.getProperty("code", "0"))
                + ",\"msg\":" + HttpStandIn.quote(text(p, "msg", lang))
                + ",\"target_url\":" + HttpStandIn.quote(p.getProperty("target_url", "")) + "}");
    }

    /** The page as HTML; a page marked fragment=Y is a part spliced into another page (no head). */
    void page(HttpExchange exchange, String name) throws IOException {
        Properties p = name == null ? null : load(name);
        if (p == null) {
            HttpStandIn.send(exchange, 404, "text/html; charset=utf-8", "<html><body>Not found</body></html>");
            return;
        }
        String lang = language(HttpStandIn.query(exchange).get("lang"));
        String title = escape(text(p, "title", lang));
        StringBuilder body = new StringBuilder("<h2>").append(title).append("</h2>");
        for (String paragraph : text(p, "body", lang).split("\n")) {
            body.append("<p>").append(escape(paragraph)).append("</p>");
        }
        String html = "Y".equals(p.getProperty("fragment")) ? "<div>" + body + "</div>"
                : "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
        HttpStandIn.send(exchange, 200, "text/html; charset=utf-8", html);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
