// Stand-in HTTP server (market info): the answers of the market-info endpoints, computed from
// MarketInfoData. Paths: the RoboSpice market-info service under /mts.web/shk/, the JSON web API
// (/api/News/SearchHeadline, /api/News/NewsContent, /api/MarketData/Product and DelayProduct), the
// data API (/rest_api_server?action=coinfo_enq), the fundamental-data JSON (/fd/quote) and the
// news attachments (/files/).
package stubs.http.marketinfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.http.HttpStandIn;

/**
 * Routes a GET path and its query to a JSON answer; null means the path is not a market-info one.
 */
public class MarketInfoHandlers {

    /**
     * Prefix of the market-info service, as in the app's market-info base URL.
     */
    public static final String SERVICE_PREFIX = "/mts.web/shk";

    /**
     * Entitlement ratio (units of warrant or CBBC per share) used for the effective gearing.
     */
    private static final double ENTITLEMENT_RATIO = 100;

    /**
     * Status and JSON body of one answer.
     */
    public static class Reply {
        public final int status;
        public final String body;

        Reply(int status, Object json) {
            this.status = status;
            this.body = Json.write(json);
        }
    }

    private final MarketInfoData data;
    private volatile String host = "127.0.0.1";

    public MarketInfoHandlers(File dataDir) throws IOException {
        this.data = new MarketInfoData(dataDir);
    }

    /**
     * Adds the market-info paths to the HTTP stand-in (named in stubs/data/http/handlers.txt).
     */
    public static void install(HttpStandIn standIn) throws IOException {
        final MarketInfoHandlers handlers = new MarketInfoHandlers(new File(standIn.dataDir(), "marketinfo"));
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Reply reply = handlers.answer(exchange.getRequestURI().getPath(), HttpStandIn.query(exchange),
                        exchange.getRequestHeaders().getFirst("Host"));
                if (reply == null) {
                    reply = new Reply(404, map("error", "not found"));
                }
                HttpStandIn.json(exchange, reply.status, reply.body);
            }
        };
        for (String path : new String[]{SERVICE_PREFIX + "/", "/api/News/SearchHeadline", "/api/News/NewsContent",
                "/api/MarketData/Product", "/api/MarketData/DelayProduct", "/rest_api_server", "/fd/quote"}) {
            standIn.register(path, handler);
        }
        standIn.register("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] pdf = handlers.attachment(exchange.getRequestURI().getPath());
                if (pdf == null) {
                    HttpStandIn.send(exchange, 404, "text/plain", "not found");
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/pdf");
                exchange.sendResponseHeaders(200, pdf.length);
                exchange.getResponseBody().write(pdf);
                exchange.close();
            }
        });
    }

    /**
     * The office document a news story links to (path /files/...): a one-page PDF with the title
     * of that news item. Null when no story links to the path.
     */
    byte[] attachment(String path) {
        for (MarketInfoData.News n : data.news) {
            if (n.story.startsWith("@") && path.equals("/" + n.story.substring(1))) {
                String text = n.title.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
                String stream = "BT /F1 14 Tf 50 780 Td (" + text + ") Tj ET";
                String[] objects = {
                        "<< /Type /Catalog /Pages 2 0 R >>",
                        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                        "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
                StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
                int[] offsets = new int[objects.length];
                for (int i = 0; i < objects.length; i++) {
                    offsets[i] = pdf.length();
                    pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
                }
                int xref = pdf.length();
                pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
                for (int offset : offsets) {
                    pdf.append(String.format("%010d 00000 n \n", offset));
                }
                pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                        .append(xref).append("\n%%EOF\n");
                return pdf.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /**
     * host is the Host header of the request; links to files of this stand-in are written with it.
     */
    public Reply answer(String path, Map<String, String> q, String host) {
        this.host = host == null ? "127.0.0.1" : host;
        if (path.startsWith(SERVICE_PREFIX + "/")) {
            return service(path.substring(SERVICE_PREFIX.length()), q);
        }
        switch (path) {
            case "/api/News/SearchHeadline":
                return headlines(q);
            case "/api/News/NewsContent":
                return newsContent(q);
            case "/api/MarketData/Product":
            case "/api/MarketData/DelayProduct":
                return productFields(q);
            case "/rest_api_server":
                return "coinfo_enq".equals(q.get("action")) ? coinfoEnquiry(q) : null;
            case "/fd/quote":
                return fundamentals(q);
            default:
                return null;
        }
    }

    private Reply service(String path, Map<String, String> q) {
        switch (path) {
            case "/news/list": return new Reply(200, newsList(q));
            case "/news/detail": return new Reply(200, newsDetail(q.get("id")));
            case "/industries": return new Reply(200, industries());
            case "/stocks": return new Reply(200, stocks(q));
            case "/ahshares": return new Reply(200, ahShares(intOf(q.get("licence"), 0)));
            case "/search": return new Reply(200, search(q.get("keyword"), q.get("market")));
            case "/coinfo/profile": return company(q.get("code"), profile(q.get("code")));
            case "/coinfo/pl": return company(q.get("code"), pls(q.get("code"), q.get("period")));
            case "/coinfo/balances": return company(q.get("code"), balances(q.get("code"), q.get("period")));
            case "/coinfo/cashflows": return company(q.get("code"), cashflows(q.get("code"), q.get("period")));
            case "/coinfo/dividends": return company(q.get("code"), dividends(q.get("code")));
            case "/coinfo/relates": return company(q.get("code"), relates(q.get("code"), intOf(q.get("type"), 3)));
            default: return new Reply(404, map("error", "unknown path " + path));
        }
    }

    /**
     * Company answers are 404 for a code the stand-in does not know.
     */
    private Reply company(String code, Object body) {
        return data.hk(code) == null ? new Reply(404, map("error", "unknown code " + code)) : new Reply(200, body);
    }

    // ---- news

    private List<MarketInfoData.News> newsFor(String category, String code, String date) {
        List<MarketInfoData.News> result = new ArrayList<MarketInfoData.News>();
        String padded = code != null && code.matches("\\d{1,5}") ? String.format("%05d", Integer.parseInt(code)) : code;
        for (MarketInfoData.News n : data.news) {
            boolean match;
            if ("Company".equals(category)) {
                match = padded != null && (n.codes.contains(padded) || n.codes.contains(code));
            } else if (category == null || category.equals("Latest") || category.equals("None")) {
                match = true;
            } else {
                match = n.categories.contains(category);
            }
            // A date (yyyyMMdd) keeps the items of that day and before.
            if (match && date != null && date.length() == 8) {
                match = n.time.replace("-", "").substring(0, 8).compareTo(date) <= 0;
            }
            if (match) {
                result.add(n);
            }
        }
        result.sort(Comparator.comparing((MarketInfoData.News n) -> n.time).reversed());
        return result;
    }

    private List<Object> newsList(Map<String, String> q) {
        List<MarketInfoData.News> all = newsFor(q.get("category"), q.get("code"), q.get("date"));
        int page = Math.max(1, intOf(q.get("page"), 1));
        int size = Math.max(1, intOf(q.get("size"), 20));
        List<Object> result = new ArrayList<Object>();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            result.add(newsJson(all.get(i), false));
        }
        return result;
    }

    private List<Object> newsDetail(String id) {
        List<Object> result = new ArrayList<Object>();
        for (MarketInfoData.News n : data.news) {
            if (n.id.equals(id)) {
                result.add(newsJson(n, true));
            }
        }
        return result;
    }

    private Map<String, Object> newsJson(MarketInfoData.News n, boolean withStory) {
        return map("id", n.id, "title", n.title, "date", n.time, "story", withStory ? story(n) : "");
    }

    private Reply headlines(Map<String, String> q) {
        String pid = q.get("pid");
        String code = pid == null ? null : pid.substring(pid.indexOf(':') + 1);
        List<Object> hlist = new ArrayList<Object>();
        for (MarketInfoData.News n : newsFor(code == null ? "Latest" : "Company", code, null)) {
            hlist.add(map("Id", n.id, "Hline", list(map("Time", n.time, "Text", n.title))));
        }
        return new Reply(200, map("hlist", hlist));
    }

    private Reply newsContent(Map<String, String> q) {
        for (MarketInfoData.News n : data.news) {
            if (n.id.equals(q.get("id"))) {
                return new Reply(200, map("n", map("Id", n.id, "Hline", list(map("Time", n.time, "Text", n.title)),
                        "News", map("Text", story(n)))));
            }
        }
        return new Reply(404, map("n", null));
    }

    private String story(MarketInfoData.News n) {
        return n.story.startsWith("@") ? "http://" + host + "/" + n.story.substring(1) : n.story;
    }

    // ---- market tables

    private Map<String, Object> industries() {
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, String> e : data.industries.entrySet()) {
            list.add(map("code", e.getKey(), "name", e.getValue()));
        }
        return map("industries", list);
    }

    private Object stocks(Map<String, String> q) {
        String type = q.get("type");
        int licence = intOf(q.get("licence"), 0);
        List<MarketInfoData.Product> rows = new ArrayList<MarketInfoData.Product>();
        for (MarketInfoData.Product p : data.products.values()) {
            if (!p.exchange.equals("HKEX")) {
                continue;
            }
            boolean take;
            switch (type == null ? "" : type) {
                case "Top20Stock": case "TopGainers": case "TopLosers": case "TopVolume":
                    take = p.type == 2; break;
                case "Top20Warrant": take = p.type == 3; break;
                case "Top20CBBC": take = p.type == 4; break;
                case "BlueChips": take = p.indexes.contains("HSI"); break;
                case "RedChips": take = p.indexes.contains("HSCCI"); break;
                case "HShares": take = p.indexes.contains("HSCEI"); break;
                case "Indexes": take = p.type == 1; break;
                case "Industry": take = p.industry.equals(q.get("industry")); break;
                default: take = false;
            }
            if (take) {
                rows.add(p);
            }
        }
        Comparator<MarketInfoData.Product> order;
        switch (type == null ? "" : type) {
            case "Top20Stock": case "Top20Warrant": case "Top20CBBC":
                order = Comparator.comparingDouble((MarketInfoData.Product p) -> p.turnover()).reversed(); break;
            case "TopGainers": order = Comparator.comparingDouble((MarketInfoData.Product p) -> p.changePer()).reversed(); break;
            case "TopLosers": order = Comparator.comparingDouble(MarketInfoData.Product::changePer); break;
            case "TopVolume": order = Comparator.comparingLong((MarketInfoData.Product p) -> p.volume).reversed(); break;
            default: order = Comparator.comparing((MarketInfoData.Product p) -> p.code);
        }
        rows.sort(order);
        if (type != null && type.startsWith("Top")) {
            rows = rows.subList(0, Math.min(20, rows.size()));
        }
        int size = intOf(q.get("size"), 0);
        if (size > 0) {
            int page = Math.max(1, intOf(q.get("page"), 1));
            rows = rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size));
        }
        List<Object> result = new ArrayList<Object>();
        for (MarketInfoData.Product p : rows) {
            result.add(quoteJson(p, licence));
        }
        return result;
    }

    /**
     * A row as the app's Quote reads it. Licence 0 (delayed) marks the row "DL", otherwise "OK".
     */
    private Map<String, Object> quoteJson(MarketInfoData.Product p, int licence) {
        return map("code", p.code, "name", p.name, "exchangeCode", p.exchange, "type", p.type,
                "nominal", p.nominal, "close", p.close, "open", p.close,
                "high", Math.max(p.close, p.nominal), "low", Math.min(p.close, p.nominal),
                "change", round(p.change(), 3), "changePer", round(p.changePer(), 2), "lot", p.lot,
                "volume", amount(p.volume), "turnover", amount(p.turnover()),
                "week52Low", p.low52, "week52High", p.high52, "month1Low", p.low1m, "month1High", p.high1m,
                "response", licence == 0 ? "DL" : "OK");
    }

    private List<Object> ahShares(int licence) {
        List<Object> result = new ArrayList<Object>();
        for (MarketInfoData.AHPair pair : data.ahPairs) {
            MarketInfoData.Product h = data.hk(pair.hCode);
            MarketInfoData.Product a = data.find(pair.aExchange, pair.aCode);
            if (h == null || a == null) {
                continue;
            }
            double aInHkd = a.nominal * data.rmbToHkd;
            result.add(map("hCode", h.code, "aCode", a.code, "name", pair.name,
                    "hNominal", h.nominal, "aNominal", a.nominal,
                    "hChangePer", round(h.changePer(), 2), "aChangePer", round(a.changePer(), 2),
                    "premium", round((h.nominal - aInHkd) / aInHkd * 100.0, 3),
                    "response", licence == 0 ? "DL" : "OK"));
        }
        return result;
    }

    private List<Object> search(String keyword, String market) {
        List<Object> result = new ArrayList<Object>();
        String k = keyword == null ? "" : keyword.trim().toUpperCase(Locale.ENGLISH);
        if (k.isEmpty()) {
            return result;
        }
        for (MarketInfoData.Product p : data.products.values()) {
            // "SZ" is the CN ticket's A-share search (TradeInputFragment): its SHA market trades
            // Shanghai and Shenzhen A-shares alike.
            if (market != null && !(market.equals("SZ") ? p.exchange.matches("SHA|SZA") : p.exchange.startsWith(market))) {
                continue;
            }
            if (p.code.contains(k) || p.name.toUpperCase(Locale.ENGLISH).contains(k)) {
                result.add(map("code", p.code, "name", p.name, "type", typeName(p.type), "market", p.exchange));
            }
        }
        return result;
    }

    private static String typeName(int type) {
        switch (type) {
            case 1: return "Index";
            case 3: return "Warrant";
            case 4: return "CBBC";
            default: return "Stock";
        }
    }

    // ---- company info

    private Map<String, Object> stockJson(String code) {
        MarketInfoData.Product p = data.hk(code);
        return map("code", p.code, "name", p.name, "exchangeCode", p.exchange, "type", p.type);
    }

    private Object profile(String code) {
        MarketInfoData.Product p = data.hk(code);
        if (p == null) {
            return null;
        }
        MarketInfoData.Company c = data.companies.get(p.code);
        Map<String, Object> m = map("stock", stockJson(code));
        if (c != null) {
            m.put("chairman", c.chairman);
            m.put("industry", c.industry);
            m.put("principalActivities", c.activities);
            m.put("listingDate", c.listingDate);
            m.put("website", c.website);
            m.put("address", c.address);
        } else {
            m.put("industry", data.industries.get(p.industry));
        }
        return m;
    }

    private Object pls(String code, String period) {
        if (data.hk(code) == null) {
            return null;
        }
        List<Object> list = new ArrayList<Object>();
        for (MarketInfoData.Figures g : data.figuresOf(data.hk(code).code, period)) {
            list.add(map("date", g.date, "currency", g.currency, "unit", "Million",
                    "turnover", money(g.turnover), "grossProfit", money(g.grossProfit),
                    "operatingProfit", money(g.operatingProfit), "profitBeforeTax", money(g.profitBeforeTax),
                    "tax", money(g.tax), "netProfit", money(g.netProfit),
                    "earningsPerShare", money(g.eps), "dividendPerShare", money(g.dps)));
        }
        return map("stock", stockJson(code), "list", list);
    }

    private Object balances(String code, String period) {
        if (data.hk(code) == null) {
            return null;
        }
        List<MarketInfoData.Figures> rows = data.figuresOf(data.hk(code).code, period);
        List<Object> list = new ArrayList<Object>();
        boolean bank = false;
        for (MarketInfoData.Figures g : rows) {
            bank |= g.bank;
            list.add(map("date", g.date, "currency", g.currency, "unit", "Million",
                    "fixedAssets", money(g.fixedAssets), "currentAssets", money(g.currentAssets),
                    "totalAssets", money(g.totalAssets()), "longTermDebt", money(g.longTermDebt),
                    "otherLiabilities", money(g.otherLiabilities), "currentLiabilities", money(g.currentLiabilities),
                    "equity", money(g.equity()), "cashOnHand", money(g.cashOnHand), "liquidFunds", money(g.cashOnHand),
                    "loans", money(g.loans), "deposits", money(g.deposits)));
        }
        return map("stock", stockJson(code), "bank", bank, "list", list);
    }

    /**
     * Growth is against the next older report of the same period; ratios use today's nominal.
     */
    private Object cashflows(String code, String period) {
        MarketInfoData.Product p = data.hk(code);
        if (p == null) {
            return null;
        }
        List<MarketInfoData.Figures> rows = data.figuresOf(p.code, period);
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < rows.size(); i++) {
            MarketInfoData.Figures g = rows.get(i);
            MarketInfoData.Figures older = i + 1 < rows.size() ? rows.get(i + 1) : null;
            list.add(map("date", g.date, "currency", g.currency,
                    "netProfit", g.netProfit,
                    "netProfitGrowth", older == null ? 0 : round(growth(g.netProfit, older.netProfit), 2),
                    "earningsPerShare", g.eps,
                    "epsGrowth", older == null ? 0 : round(growth(g.eps, older.eps), 2),
                    "dividendPerShare", g.dps,
                    "peRatio", g.eps > 0 ? round(p.nominal / g.eps, 2) : 0,
                    "yield", round(g.dps / p.nominal * 100.0, 2),
                    "dividendPayout", g.eps > 0 ? round(g.dps / g.eps * 100.0, 2) : 0,
                    "nav", p.sharesMillions > 0 ? round(g.equity() / p.sharesMillions, 2) : 0));
        }
        return map("stock", stockJson(code), "list", list);
    }

    private static double growth(double now, double before) {
        return before == 0 ? 0 : (now - before) / Math.abs(before) * 100.0;
    }

    private Object dividends(String code) {
        MarketInfoData.Product p = data.hk(code);
        if (p == null) {
            return null;
        }
        List<Object> list = new ArrayList<Object>();
        for (MarketInfoData.Dividend d : data.dividends) {
            if (d.code.equals(p.code)) {
                list.add(map("stockCode", p.code, "stockName", p.name, "announce", d.announce,
                        "yearEnded", d.yearEnded, "event", d.event, "type", d.type, "particular", d.particular,
                        "bookClose", d.bookClose, "exDate", d.exDate, "payable", d.payable));
            }
        }
        return map("stock", stockJson(code), "list", list);
    }

    /**
     * Warrants (type 3) or CBBCs (type 4) on the code: calls / bulls left, puts / bears right.
     */
    private Object relates(String code, int type) {
        MarketInfoData.Product p = data.hk(code);
        if (p == null) {
            return null;
        }
        List<Object> left = new ArrayList<Object>();
        List<Object> right = new ArrayList<Object>();
        for (MarketInfoData.Product d : derivatives(p.code, type)) {
            (d.side.equals("c") ? left : right).add(d.code);
        }
        return map("stock", stockJson(code), "arr0", left, "arr1", right);
    }

    private List<MarketInfoData.Product> derivatives(String underlying, int type) {
        List<MarketInfoData.Product> result = new ArrayList<MarketInfoData.Product>();
        for (MarketInfoData.Product d : data.products.values()) {
            if (d.type == type && underlying.equals(d.underlying)) {
                result.add(d);
            }
        }
        return result;
    }

    /**
     * Web API product fields of each product in P: 16 nominal, 24 and 25 the name, 66 previous
     * close, 204 (warrants) and 205 (CBBCs) "code" plus "c" for a call / bull or "p" for a put /
     * bear, comma-separated.
     */
    private Reply productFields(Map<String, String> q) {
        String pids = q.get("P");
        String fields = q.get("f") == null ? "204,205" : q.get("f");
        List<Object> products = new ArrayList<Object>();
        if (pids != null) {
            for (String pid : pids.split(",")) {
                MarketInfoData.Product p = data.byPid(pid);
                if (p == null) {
                    continue;
                }
                Map<String, Object> d = new LinkedHashMap<String, Object>();
                for (String f : fields.split(",")) {
                    if (f.equals("16")) {
                        d.put(f, String.valueOf(p.nominal));
                    } else if (f.equals("24") || f.equals("25")) {
                        d.put(f, p.name);
                    } else if (f.equals("66")) {
                        d.put(f, String.valueOf(p.close));
                    } else if (f.equals("204") || f.equals("205")) {
                        StringBuilder sb = new StringBuilder();
                        for (MarketInfoData.Product x : derivatives(p.code, f.equals("204") ? 3 : 4)) {
                            if (sb.length() > 0) {
                                sb.append(',');
                            }
                            sb.append(x.code).append(x.side);
                        }
                        d.put(f, sb.toString());
                    }
                }
                products.add(map("pid", p.exchange + ":" + p.code, "d", d));
            }
        }
        return new Reply(200, map("p", products));
    }

    /**
     * Data API company enquiry: type 8 is the long description, 1 to 6 are tables (earnings,
     * statistics, financial strength, annual and interim statements, peers).
     */
    private Reply coinfoEnquiry(Map<String, String> q) {
        String code = q.get("counter_id");
        MarketInfoData.Product p = data.hk(code);
        if (p == null) {
            return new Reply(404, map("status", "NOT_FOUND"));
        }
        int type = intOf(q.get("coinfo_type"), 8);
        Map<String, Object> info = map("counter_id", code, "coinfo_type", type);
        MarketInfoData.Company c = data.companies.get(p.code);
        List<Object> rows = new ArrayList<Object>();
        List<MarketInfoData.Figures> years = data.figuresOf(p.code, "FullYear");
        switch (type) {
            case 8:
                info.put("long_desc", c == null ? p.name
                        : String.format("%s (%s) is engaged in %s. Chairman: %s. Listed on %s. %s",
                        p.name, p.code, c.activities.toLowerCase(Locale.ENGLISH), c.chairman, c.listingDate, c.address));
                break;
            case 1:
                if (years.size() >= 2) {
                    rows.add(list("Year", years.get(0).date.substring(0, 4), years.get(1).date.substring(0, 4)));
                    rows.add(list("Net profit (M)", money(years.get(0).netProfit), money(years.get(1).netProfit)));
                    rows.add(list("EPS", money(years.get(0).eps), money(years.get(1).eps)));
                    rows.add(list("EPS growth %", money(growth(years.get(0).eps, years.get(1).eps)), ""));
                }
                break;
            case 2: {
                double eps = years.isEmpty() ? 0 : years.get(0).eps;
                double dps = years.isEmpty() ? 0 : years.get(0).dps;
                rows.add(list("Last", money(p.nominal), ""));
                rows.add(list("P/E", eps > 0 ? money(p.nominal / eps) : "--", ""));
                rows.add(list("Yield %", money(dps / p.nominal * 100.0), ""));
                rows.add(list("Market cap", amount(p.nominal * p.sharesMillions * 1e6), ""));
                rows.add(list("52-week range", money(p.low52) + " - " + money(p.high52), ""));
                break;
            }
            case 3:
                if (!years.isEmpty()) {
                    MarketInfoData.Figures g = years.get(0);
                    rows.add(list("Current ratio", money(g.currentAssets / g.currentLiabilities), ""));
                    rows.add(list("Debt to equity", money(g.longTermDebt / g.equity()), ""));
                    rows.add(list("Cash on hand (M)", money(g.cashOnHand), ""));
                }
                break;
            case 4:
            case 5: {
                List<MarketInfoData.Figures> rowsOf = type == 4 ? years : data.figuresOf(p.code, "HalfYear");
                if (rowsOf.size() >= 2) {
                    MarketInfoData.Figures a = rowsOf.get(0);
                    MarketInfoData.Figures b = rowsOf.get(1);
                    rows.add(list("Period", a.date, b.date));
                    rows.add(list("Turnover (M)", money(a.turnover), money(b.turnover)));
                    rows.add(list("Net profit (M)", money(a.netProfit), money(b.netProfit)));
                    rows.add(list("Total assets (M)", money(a.totalAssets()), money(b.totalAssets())));
                    rows.add(list("Equity (M)", money(a.equity()), money(b.equity())));
                }
                break;
            }
            case 6:
                for (MarketInfoData.Product peer : data.products.values()) {
                    if (peer.type == 2 && peer.exchange.equals("HKEX") && peer.industry.equals(p.industry)) {
                        rows.add(list(peer.code + " " + peer.name, money(peer.nominal), String.format("%+.2f%%", peer.changePer())));
                    }
                }
                break;
            default:
                return new Reply(400, map("status", "BAD_TYPE"));
        }
        if (type != 8) {
            info.put("rows", rows);
        }
        return new Reply(200, map("status", "OK", "coinfo", info));
    }

    /**
     * Fundamental-data JSON of an HKEX product for the quote screen.
     */
    private Reply fundamentals(Map<String, String> q) {
        MarketInfoData.Product p = data.hk(q.get("code"));
        if (p == null) {
            return new Reply(404, map("error", "unknown code"));
        }
        List<MarketInfoData.Figures> years = data.figuresOf(p.code, "FullYear");
        double eps = years.isEmpty() ? 0 : years.get(0).eps;
        double dps = years.isEmpty() ? 0 : years.get(0).dps;
        MarketInfoData.Product underlying = p.underlying.isEmpty() ? null : data.hk(p.underlying);
        String pt = p.type == 3 ? "W" : p.type == 4 ? "C" : p.industry.equals("IND08") ? "E" : "S";
        double gearing = underlying != null && p.nominal > 0 ? underlying.nominal / (p.nominal * ENTITLEMENT_RATIO) : 0;
        return new Reply(200, map("pt", pt, "sh", "N", "sz", "N",
                "pe", eps > 0 ? money(p.nominal / eps) : "0",
                "y", p.nominal > 0 ? money(dps / p.nominal * 100.0) : "0",
                "mc", amount(p.nominal * p.sharesMillions * 1e6),
                "ml", money(p.low1m), "mh", money(p.high1m), "yl", money(p.low52), "yh", money(p.high52),
                "cp", money(p.callPrice), "sp", money(p.strike), "iv", money(p.iv), "dte", String.valueOf(p.daysToExp),
                "isc", String.valueOf((long) (p.sharesMillions * 1e6)), "eg", money(gearing)));
    }

    // ---- helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<Object>();
        for (Object o : items) {
            l.add(o);
        }
        return l;
    }

    private static int intOf(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    private static double round(double v, int decimals) {
        double f = Math.pow(10, decimals);
        return Math.round(v * f) / f;
    }

    private static String money(double v) {
        return new DecimalFormat("#,##0.00").format(v);
    }

    /**
     * Large amounts shortened with K, M or B, e.g. 6900000000 gives "6.90B".
     */
    private static String amount(double v) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (v >= 1e9) {
            return df.format(v / 1e9) + "B";
        } else if (v >= 1e6) {
            return df.format(v / 1e6) + "M";
        } else if (v >= 1e3) {
            return df.format(v / 1e3) + "K";
        }
        return df.format(v);
    }
}
