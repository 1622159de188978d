package stubs.http.profile;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.http.HttpStandIn;

/**
 * Stand-in of GET /MobileAPI/profile.php, which the tab-bar main screen reads at its start:
 * {"status":"0","data":[{market, exchange, market_depth, broker_queue, pricequote_entitlement,
 * list_entitlement, portfolio_entitlement, watchlist_entitlement, price_quote_url}, ...]}, one
 * entry per row of stubs/data/http/profile/exchanges.csv; the quote path is made a URL of this
 * server.
 */
public class ProfileHandler implements HttpHandler {

    private static final String[] KEYS = { "market", "exchange", "market_depth", "broker_queue",
            "pricequote_entitlement", "list_entitlement", "portfolio_entitlement", "watchlist_entitlement",
            "price_quote_url" };

    /** Profiles served since the stand-in started. */
    public static final AtomicInteger served = new AtomicInteger();

    private final HttpStandIn standIn;
    private final File data;

    ProfileHandler(HttpStandIn standIn) {
        this.standIn = standIn;
        this.data = new File(new File(standIn.dataDir(), "profile"), "exchanges.csv");
    }

    /** profile.php and the quote meter (QuoteMeterHandler), the user's entitlements and quota. */
    public static void install(HttpStandIn standIn) throws IOException {
        standIn.register("/MobileAPI/profile.php", new ProfileHandler(standIn));
        standIn.register("/meter/usage", new QuoteMeterHandler(standIn.dataDir()));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        List<String> lines = Files.readAllLines(data.toPath(), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder("{\"status\":\"0\",\"data\":[");
        boolean first = true;
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split(",", -1);
            cells[8] = standIn.baseUrl() + cells[8];
            sb.append(first ? "{" : ",{");
            for (int i = 0; i < KEYS.length; i++) {
                sb.append(i == 0 ? "" : ",").append(HttpStandIn.quote(KEYS[i])).append(':').append(HttpStandIn.quote(cells[i].trim()));
            }
            sb.append('}');
            first = false;
        }
        served.incrementAndGet();
        HttpStandIn.json(exchange, 200, sb.append("]}").toString());
    }
}
