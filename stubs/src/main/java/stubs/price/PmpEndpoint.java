/*
 * Answers JSON messages posted to /pmp, picking the message kind and the session id out of the
 * body with regular expressions rather than a JSON parser. A login creates a new session "S<n>"
 * with an empty, insertion-ordered topic set held in a concurrent map that all requests share.
 * Every other kind needs a known sid and is otherwise answered with rc 1. Sub and unsub edit that
 * set. A pull turns each subscribed topic that resolves to a product into one script piece of its
 * real-time quote fields, skipping topics that match no product.
 */
package stubs.price;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.http.HttpStandIn;

/**
 * Stand-in PMP quote stream (app.net.session.PmpClient, PriceSubscriber) at POST /pmp on the HTTP
 * stand-in. Each message is one JSON object: "login" answers a &lt;script&gt; piece
 * l({"name":..,"sid":..,"cid":..,"rc":0,"send_timer":..,"recv_timer":..,"reset_timer":..});
 * "sub"/"unsub" (topics in "tpc":[{"tpc":"\\00005",..}]) answer {"rc":0,"desc":"ok"}; "pull"
 * answers one u({"tpc":T,"item":[{"val":{fid:value..}}]}) piece per subscribed topic with the
 * PMP field ids of Feeds.pmpFields; "heartbeat" answers {"rc":0}. A topic names the product by
 * its code (last "\"-separated part), with the exchange before it when given.
 */
public class PmpEndpoint implements HttpHandler {

    private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*\"(\\w+)\"");
    private static final Pattern SID = Pattern.compile("\"sid\"\\s*:\\s*\"?([^\",}]*)");
    private static final Pattern TOPIC = Pattern.compile("\\{\\s*\"tpc\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final Market market;
    private final Map<String, Set<String>> sessions = new ConcurrentHashMap<String, Set<String>>();
    private final AtomicInteger nextSession = new AtomicInteger(1);

    public PmpEndpoint(File priceData) throws IOException {
        this.market = new Market(priceData);
    }

    public static void install(HttpStandIn standIn) throws IOException {
        standIn.register("/pmp", new PmpEndpoint(new File(standIn.dataDir().getParentFile(), "price")));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = HttpStandIn.body(exchange);
        Matcher id = ID.matcher(body);
        String kind = id.find() ? id.group(1) : "";
        Matcher sidMatch = SID.matcher(body);
        String sid = sidMatch.find() ? sidMatch.group(1) : null;
        Set<String> topics = sid == null ? null : sessions.get(sid);
        if (kind.equals("login")) {
            sid = "S" + nextSession.getAndIncrement();
            sessions.put(sid, new LinkedHashSet<String>());
            String answer = "{\"name\":\"pmp\",\"sid\":\"" + sid + "\",\"cid\":\"C" + sid.substring(1)
                    + "\",\"rc\":0,\"send_timer\":60,\"recv_timer\":2,\"reset_timer\":30}";
            HttpStandIn.send(exchange, 200, "text/html; charset=utf-8", "<script>l(" + answer + ");</script>");
        } else if (topics == null) {
            HttpStandIn.json(exchange, 200, "{\"rc\":1,\"desc\":\"not logged in\"}");
        } else if (kind.equals("sub") || kind.equals("unsub")) {
            Matcher t = TOPIC.matcher(body);
            while (t.find()) {
                if (kind.equals("sub")) {
                    topics.add(t.group(1));
                } else {
                    topics.remove(t.group(1));
                }
            }
            HttpStandIn.json(exchange, 200, "{\"rc\":0,\"desc\":\"ok\"}");
        } else if (kind.equals("pull")) {
            StringBuilder sb = new StringBuilder();
            for (String topic : topics) {
                Market.Product p = product(topic);
                if (p != null) {
                    sb.append("<script>u({\"tpc\":\"").append(topic).append("\",\"item\":[{\"val\":{");
                    boolean first = true;
                    for (Map.Entry<String, String> e : Feeds.pmpFields(market.quote(p, false)).entrySet()) {
                        sb.append(first ? "" : ",").append(HttpStandIn.quote(e.getKey())).append(':')
                                .append(HttpStandIn.quote(e.getValue()));
                        first = false;
                    }
                    sb.append("}}]});</script>");
                }
            }
            HttpStandIn.send(exchange, 200, "text/html; charset=utf-8", sb.toString());
        } else {
            HttpStandIn.json(exchange, 200, "{\"rc\":0}");
        }
    }

    /** "\\HKEX\\00005" or "\\00005": the code is the last part, the exchange the one before it. */
    Market.Product product(String topic) {
        String[] parts = topic.replace("\\\\", "\\").split("\\\\");
        String code = parts.length > 0 ? parts[parts.length - 1] : "";
        String exchange = parts.length > 1 ? parts[parts.length - 2] : null;
        for (Market.Product p : market.products()) {
            if (p.code.equals(code) && (exchange == null || exchange.isEmpty() || p.exchange.equals(exchange))) {
                return p;
            }
        }
        return null;
    }
}
