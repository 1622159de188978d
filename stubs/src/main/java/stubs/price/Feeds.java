/*
 * Every writer reads one Market.Quote and its Product, and the field maps are LinkedHashMaps, so
 * tags go out in the order they are put. Format 101 leaves out depth, broker queues and trades
 * when the quote is delayed or lite. Format 102 drops tag 60 and any empty value, so a delayed
 * quote's book, which feedFields sets empty, never appears, while pmpFields always writes all ten
 * levels. Broker ids are base plus (7 times step plus 113 times i) mod 900, so with step 2 the
 * second broker is 1000 + 127 = 1127. ranking102 quotes the products of one exchange, or of every
 * exchange when exchange is null. It sorts losers ascending by change percent, turnover and volume
 * descending, and anything else as gainers. LOSE is tested first, so a code holding both LOSE and
 * VOL ranks losers.
 */
package stubs.price;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * How the stand-ins write a Market.Quote: format 101 lines (tab-separated, the app's own tag
 * numbers), format 102 lines (0x1C-separated, feed tag numbers that PriceFeedManager maps), the web
 * API's field map (the same feed tags) and the PMP stream's field ids.
 */
public class Feeds {

    static final char FS = 0x1C;

    /** Level-1 fields, depth (unless lite or delayed) and names, e.g. "HKEX\t00005\tQUOTE\t1=61.5...". */
    public static String line101(Market.Quote q, boolean lite) {
        Market.Product p = q.product;
        StringBuilder sb = new StringBuilder();
        sb.append(p.exchange).append('\t').append(p.code).append('\t').append(q.delayed ? "QUOTE_DLY" : "QUOTE");
        Map<Integer, String> f = new LinkedHashMap<Integer, String>();
        f.put(1, Market.fmt(q.nominal));
        f.put(2, p.names[0]);
        f.put(81, p.names[0] + "|" + p.names[1] + "|" + p.names[2]);
        f.put(3, Market.fmt(p.prevClose));
        f.put(4, Market.fmt(q.open));
        f.put(5, Market.fmt(q.high));
        f.put(6, Market.fmt(q.low));
        f.put(7, Market.fmt(q.bidPrices[0]));
        f.put(8, Market.fmt(q.askPrices[0]));
        f.put(10, String.valueOf(q.volume));
        f.put(11, Market.fmt(q.turnover));
        f.put(12, String.valueOf(q.bidQty[0]));
        f.put(13, String.valueOf(q.askQty[0]));
        f.put(15, Market.fmt(q.change));
        f.put(16, Market.fmt(q.changePercent));
        f.put(17, String.valueOf(p.lot));
        f.put(24, p.currency);
        f.put(26, q.time);
        f.put(28, Market.fmt(p.high52));
        f.put(29, Market.fmt(p.low52));
        f.put(30, Market.fmt(Market.round(q.nominal / p.eps, 2)));
        f.put(39, Market.fmt(Market.round(p.dividend / q.nominal * 100, 2)));
        f.put(72, Market.fmt(Market.round(q.nominal * p.sharesMillions * 1e6, 0)));
        if (!q.delayed && !lite) {
            f.put(18, queue(q.bidOrders, q.bidPrices, q.bidQty));
            f.put(19, queue(q.askOrders, q.askPrices, q.askQty));
            f.put(90, brokers(q, 1000));
            f.put(91, brokers(q, 5000));
            f.put(92, join(q.trades));
            f.put(20001, "Y");
        }
        for (Map.Entry<Integer, String> e : f.entrySet()) {
            sb.append('\t').append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /** "broker,price,volume@..." for 10 levels. */
    static String queue(int[] orders, double[] prices, long[] qty) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < prices.length; i++) {
            sb.append(orders[i]).append(',').append(Market.fmt(prices[i])).append(',').append(qty[i]).append('@');
        }
        return sb.toString();
    }

    /** Broker ids of the best level, "id,,,,,@" each. */
    static String brokers(Market.Quote q, int base) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < q.bidOrders[0]; i++) {
            sb.append(base + Math.floorMod(7L * q.step + 113 * i, 900L)).append(",,,,,@");
        }
        return sb.toString();
    }

    static String join(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (String s : items) {
            sb.append(s).append('@');
        }
        return sb.toString();
    }

    /** Feed tag values (format 102 and the web API) of a quote, in the order they are sent. */
    public static Map<String, String> feedFields(Market.Quote q) {
        Market.Product p = q.product;
        Map<String, String> f = new LinkedHashMap<String, String>();
        f.put("210", p.spreadTable);
        f.put("60", "");
        f.put("17", p.exchange);
        f.put("11", p.names[0]);
        f.put("29", p.names[1]);
        f.put("13", Market.fmt(q.open));
        f.put("10", Market.fmt(p.prevClose));
        f.put("12", Market.fmt(q.high));
        f.put("3", Market.fmt(q.low));
        f.put("26", Market.fmt(q.nominal));
        f.put("131", String.valueOf(q.volume));
        f.put("145", Market.fmt(q.turnover));
        f.put("22", Market.fmt(q.bidPrices[0]));
        f.put("23", Market.fmt(q.askPrices[0]));
        f.put("4", String.valueOf(q.bidQty[0]));
        f.put("21", String.valueOf(q.askQty[0]));
        f.put("24", Market.fmt(q.changePercent));
        f.put("18", Market.fmt(q.change));
        f.put("66", String.valueOf(p.lot));
        f.put("1", q.time);
        f.put("28", Market.fmt(p.eps));
        f.put("25", Market.fmt(p.dividend));
        f.put("8", q.delayed ? "" : book(q.bidOrders, q.bidQty));
        f.put("7", q.delayed ? "" : book(q.askOrders, q.askQty));
        return f;
    }

    /** "0|level,orders,qty@..." for 10 levels. */
    static String book(int[] orders, long[] qty) {
        StringBuilder sb = new StringBuilder("0|");
        for (int i = 0; i < qty.length; i++) {
            sb.append(i + 1).append(',').append(orders[i]).append(',').append(qty[i]).append('@');
        }
        return sb.toString();
    }

    /** "RD=HKEX<FS>00005<FS>tag=value..." (the code starred when delayed); lite leaves out depth. */
    public static String line102(Market.Quote q, boolean lite) {
        StringBuilder sb = new StringBuilder("RD=").append(q.product.exchange).append(FS)
                .append(q.delayed ? "*" : "").append(q.product.code);
        for (Map.Entry<String, String> e : feedFields(q).entrySet()) {
            if (e.getKey().equals("60") || (lite && (e.getKey().equals("7") || e.getKey().equals("8")))) {
                continue;
            }
            if (e.getValue().length() > 0) {
                sb.append(FS).append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }

    /** "RD=HKEX<FS>RANKCODE<FS>128=EX:CODE,..." ranked by the code's kind (gainers by default). */
    public static String ranking102(Market market, String exchange, String rankCode) {
        List<Market.Product> list = market.products();
        final Map<Market.Product, Market.Quote> quotes = new LinkedHashMap<Market.Product, Market.Quote>();
        for (Market.Product p : list) {
            if (exchange == null || exchange.equals(p.exchange)) {
                quotes.put(p, market.quote(p, false));
            }
        }
        List<Market.Product> ranked = new java.util.ArrayList<Market.Product>(quotes.keySet());
        final String kind = rankCode.toUpperCase();
        ranked.sort((a, b) -> {
            Market.Quote x = quotes.get(a), y = quotes.get(b);
            if (kind.contains("LOSE")) return Double.compare(x.changePercent, y.changePercent);
            if (kind.contains("TURN")) return Double.compare(y.turnover, x.turnover);
            if (kind.contains("VOL")) return Long.compare(y.volume, x.volume);
            return Double.compare(y.changePercent, x.changePercent);
        });
        StringBuilder sb = new StringBuilder("RD=").append(exchange).append(FS).append(rankCode).append(FS).append("128=");
        for (int i = 0; i < ranked.size(); i++) {
            sb.append(i == 0 ? "" : ",").append(Market.key(ranked.get(i).exchange, ranked.get(i).code));
        }
        return sb.toString();
    }

    /**
     * PMP field ids: 1 name, 3 code, 9 last, 18 nominal, 11 previous close, 13 open, 7 high, 8 low,
     * 10 turnover in thousands, 5/6 bid/ask, 15/16 bid/ask volume, 30 volume, 2 currency, and
     * 10000+10*level+{0,1,2,3,4,5} = bid price, bid volume, bid orders, ask price, ask volume,
     * ask orders for 10 levels.
     */
    public static Map<String, String> pmpFields(Market.Quote q) {
        Market.Product p = q.product;
        Map<String, String> f = new LinkedHashMap<String, String>();
        f.put("1", p.names[0]);
        f.put("2", p.currency);
        f.put("3", p.code);
        f.put("9", Market.fmt(q.nominal));
        f.put("18", Market.fmt(q.nominal));
        f.put("11", Market.fmt(p.prevClose));
        f.put("13", Market.fmt(q.open));
        f.put("7", Market.fmt(q.high));
        f.put("8", Market.fmt(q.low));
        f.put("10", Market.fmt(Market.round(q.turnover / 1000, 3)));
        f.put("5", Market.fmt(q.bidPrices[0]));
        f.put("6", Market.fmt(q.askPrices[0]));
        f.put("15", String.valueOf(q.bidQty[0]));
        f.put("16", String.valueOf(q.askQty[0]));
        f.put("30", String.valueOf(q.volume));
        for (int i = 0; i < 10; i++) {
            int b = 10000 + 10 * i;
            f.put(String.valueOf(b), Market.fmt(q.bidPrices[i]));
            f.put(String.valueOf(b + 1), String.valueOf(q.bidQty[i]));
            f.put(String.valueOf(b + 2), String.valueOf(q.bidOrders[i]));
            f.put(String.valueOf(b + 3), Market.fmt(q.askPrices[i]));
            f.put(String.valueOf(b + 4), String.valueOf(q.askQty[i]));
            f.put(String.valueOf(b + 5), String.valueOf(q.askOrders[i]));
        }
        return f;
    }
}
