/*
 * Serves quote and user-setting endpoints on the HTTP server from one Market and one Accounts.
 * Both read the price folder. Settings are keyed "<user>.<type>", seeded from the properties file
 * when it exists, and overwritten in memory by savesetting. Both setting endpoints compare the
 * given session with Accounts.session of the user and answer 401 on a mismatch. A quote request
 * with a mismatched session is not rejected; it gets delayed quotes with a starred pid. Codes that
 * are malformed or unknown are skipped, and requested field ids with no value come back as empty
 * strings.
 */
package stubs.price;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import stubs.http.HttpStandIn;

/**
 * Stand-in web API of the price area, installed on the HTTP stand-in:
 * GET /api/MarketData/Quote and /api/MarketData/Watchlist ?uid=&p=EX:CODE,..&f=ids&t=session give
 * {"p":[{"pid":"EX:CODE","d":{"id":"value",..}}]} from Market (delayed, with a starred code, when
 * the session is not the user's); GET /api/UserProfile/getsetting?username=&session=&channel=&type=
 * gives {"c":"<setting json>"}; POST /api/UserProfile/savesetting (form username, session, type,
 * channel, c) stores it. Settings start from stubs/data/http/user_settings.properties
 * ("<user>.<type>=<json>") and saves are kept in memory.
 */
public class WebApi {

    private final Market market;
    private final Accounts accounts;
    private final Map<String, String> settings = new ConcurrentHashMap<String, String>();

    public WebApi(File priceData, File httpData) throws IOException {
        this.market = new Market(priceData);
        this.accounts = new Accounts(priceData);
        File seed = new File(httpData, "user_settings.properties");
        if (seed.exists()) {
            Properties p = new Properties();
            p.load(Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8));
            for (String name : p.stringPropertyNames()) {
                settings.put(name, p.getProperty(name));
            }
        }
    }

    public static void install(HttpStandIn standIn) throws IOException {
        File priceData = new File(standIn.dataDir().getParentFile(), "price");
        new WebApi(priceData, standIn.dataDir()).installOn(standIn);
    }

    public void installOn(HttpStandIn standIn) {
        HttpHandler quotes = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                quotes(exchange);
            }
        };
        standIn.register("/api/MarketData/Quote", quotes);
        standIn.register("/api/MarketData/Watchlist", quotes);
        standIn.register("/api/UserProfile/getsetting", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> q = HttpStandIn.query(exchange);
                if (!validSession(q.get("username"), q.get("session"))) {
                    HttpStandIn.json(exchange, 401, "{\"error\":\"invalid session\"}");
                    return;
                }
                String value = settings.get(q.get("username") + "." + q.get("type"));
                HttpStandIn.json(exchange, 200, "{\"c\":" + HttpStandIn.quote(value == null ? "{}" : value) + "}");
            }
        });
        standIn.register("/api/UserProfile/savesetting", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> f = HttpStandIn.form(exchange);
                if (!"POST".equals(exchange.getRequestMethod()) || !validSession(f.get("username"), f.get("session"))) {
                    HttpStandIn.json(exchange, 401, "{\"error\":\"invalid session\"}");
                    return;
                }
                settings.put(f.get("username") + "." + f.get("type"), f.get("c"));
                HttpStandIn.json(exchange, 200, "{\"result\":\"OK\"}");
            }
        });
    }

    /** The stored setting of a user ("WL" for the watchlist), or null. */
    public String setting(String user, String type) {
        return settings.get(user + "." + type);
    }

    boolean validSession(String user, String session) {
        return user != null && session != null && session.equals(accounts.session(user));
    }

    void quotes(HttpExchange exchange) throws IOException {
        Map<String, String> q = HttpStandIn.query(exchange);
        boolean realtime = validSession(q.get("uid"), q.get("t"));
        String[] fields = q.containsKey("f") ? q.get("f").split(",") : new String[0];
        StringBuilder sb = new StringBuilder("{\"p\":[");
        boolean first = true;
        for (String code : q.containsKey("p") ? q.get("p").split(",") : new String[0]) {
            String[] ec = code.split(":");
            Market.Product p = ec.length == 2 ? market.product(ec[0], ec[1]) : null;
            if (p == null) {
                continue;
            }
            Map<String, String> values = Feeds.feedFields(market.quote(p, !realtime));
            sb.append(first ? "" : ",").append("{\"pid\":")
                    .append(HttpStandIn.quote(p.exchange + ":" + (realtime ? "" : "*") + p.code)).append(",\"d\":{");
            for (int i = 0; i < fields.length; i++) {
                String value = values.get(fields[i]);
                sb.append(i == 0 ? "" : ",").append(HttpStandIn.quote(fields[i])).append(':')
                        .append(HttpStandIn.quote(value == null ? "" : value));
            }
            sb.append("}}");
            first = false;
        }
        HttpStandIn.json(exchange, 200, sb.append("]}").toString());
    }
}
