// Stand-in chart server (hk1.dzhintl.com/chart): the chart data and chart images the app asks
// for, computed from the price stand-in's products and series (stubs/data/price).
package stubs.http.chart;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import stubs.http.HttpStandIn;
import stubs.price.Market;

/**
 * GET /chart/hdata.php?symbol=EX:CODE&delay=0|1&ftype=ohlc|hist|mhist and GET
 * /chart/chart.php?stock=CODE.MARKET&type=&width=&height=&real=0|1 (MARKET HK, SH or SZ).
 * The intraday ("ohlc") walks the price series one minute per step from 09:30 up to the step the
 * price server is at now: {"ohlc":[{"m":"HH:mm","c":close,"to":turnover of the minute}]}.
 * The day bars ("hist", oldest first) walk the same series one step per trading day back from
 * today: close = the step's price, open = the step before's, high and low one price step beyond
 * them, turnover = close x the step's shares; today's bar is today's quote.
 * {"hist":[{"d":yyyymmdd,"o","h","l","c","to"}]}. Month bars ("mhist") gather the day bars by
 * month: {"mhist":[{"yyyy-MM-dd (last day)":[{"o","c","h","l","to"}],..}]}. delay=1 (and real=0)
 * lags like the price server's delayed quotes. chart.php draws the intraday line as a PNG.
 */
public class ChartData {

    /** Trading days of day bars sent (enough for the 60-day averages and the month bars). */
    static final int HISTORY_DAYS = 260;

    private final Market market;

    public ChartData(Market market) {
        this.market = market;
    }

    public static void install(HttpStandIn standIn) throws IOException {
        final ChartData data = new ChartData(new Market(new File(standIn.dataDir().getParentFile(), "price")));
        standIn.register("/chart/hdata.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> q = HttpStandIn.query(exchange);
                String answer = data.hdata(q.get("symbol"), "1".equals(q.get("delay")), q.get("ftype"));
                if (answer == null) {
                    HttpStandIn.json(exchange, 404, "{\"error\":\"unknown symbol or type\"}");
                } else {
                    HttpStandIn.json(exchange, 200, answer);
                }
            }
        });
        standIn.register("/chart/chart.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> q = HttpStandIn.query(exchange);
                byte[] png = data.chartImage(q.get("stock"), "0".equals(q.get("real")),
                        intOf(q.get("width"), 200), intOf(q.get("height"), 100));
                if (png == null) {
                    HttpStandIn.json(exchange, 404, "{\"error\":\"unknown stock\"}");
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.length);
                OutputStream out = exchange.getResponseBody();
                out.write(png);
                out.close();
            }
        });
    }

    static int intOf(String text, int fallback) {
        try {
            return Math.max(1, Math.min(2000, Integer.parseInt(text)));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The product of "EX:CODE" (a starred delayed code too), or null. */
    Market.Product product(String symbol) {
        if (symbol == null || symbol.indexOf(':') < 0) {
            return null;
        }
        String[] ec = symbol.split(":", 2);
        return market.product(ec[0], ec[1]);
    }

    /** The JSON answer of hdata.php, or null for an unknown symbol or type. */
    public String hdata(String symbol, boolean delayed, String type) {
        Market.Product p = product(symbol);
        if (p == null || p.prices.length == 0) {
            return null;
        }
        Market.Quote now = market.quote(p, delayed);
        if ("ohlc".equals(type)) {
            return ohlc(p, now);
        } else if ("hist".equals(type)) {
            StringBuilder sb = new StringBuilder("{\"hist\":[");
            List<double[]> days = dayBars(p, now);
            for (int i = 0; i < days.size(); i++) {
                double[] b = days.get(i);
                sb.append(i == 0 ? "" : ",").append("{\"d\":").append((long) b[0])
                        .append(",\"o\":").append(Market.fmt(b[1])).append(",\"h\":").append(Market.fmt(b[2]))
                        .append(",\"l\":").append(Market.fmt(b[3])).append(",\"c\":").append(Market.fmt(b[4]))
                        .append(",\"to\":").append(Market.fmt(b[5])).append('}');
            }
            return sb.append("]}").toString();
        } else if ("mhist".equals(type)) {
            return monthHistory(dayBars(p, now));
        }
        return null;
    }

    private String ohlc(Market.Product p, Market.Quote now) {
        StringBuilder sb = new StringBuilder("{\"ohlc\":[");
        int idx = now.step % p.prices.length;
        for (int i = 0; i <= idx; i++) {
            int minute = 570 + i;
            sb.append(i == 0 ? "" : ",").append("{\"m\":\"").append(String.format(Locale.US, "%02d:%02d", minute / 60, minute % 60))
                    .append("\",\"c\":").append(Market.fmt(p.prices[i]))
                    .append(",\"to\":").append(Market.fmt(Market.round(p.prices[i] * p.volumes[i], 2))).append('}');
        }
        return sb.append("]}").toString();
    }

    /** Day bars, oldest first: {yyyymmdd, open, high, low, close, turnover}. */
    List<double[]> dayBars(Market.Product p, Market.Quote now) {
        int n = p.prices.length;
        int idx = now.step % n;
        List<double[]> out = new ArrayList<double[]>();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis((long) now.step * market.stepMillis());
        List<Calendar> dates = new ArrayList<Calendar>();
        while (dates.size() < HISTORY_DAYS) {
            int dow = day.get(Calendar.DAY_OF_WEEK);
            if (dow != Calendar.SATURDAY && dow != Calendar.SUNDAY) {
                dates.add(0, (Calendar) day.clone());
            }
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd", Locale.US);
        for (int i = 0; i < dates.size(); i++) {
            long date = Long.parseLong(ymd.format(dates.get(i).getTime()));
            int back = dates.size() - 1 - i;
            if (back == 0) {
                out.add(new double[]{date, now.open, now.high, now.low, now.nominal, now.turnover});
                continue;
            }
            int s = Math.floorMod(idx - back, n);
            double close = p.prices[s];
            double open = p.prices[Math.floorMod(s - 1, n)];
            double tick = Market.tick(p.spreadTable, close);
            out.add(new double[]{date, open, Market.round(Math.max(open, close) + tick, 3),
                    Market.round(Math.min(open, close) - tick, 3), close, Market.round(close * p.volumes[s], 2)});
        }
        return out;
    }

    private String monthHistory(List<double[]> days) {
        Map<String, double[]> months = new LinkedHashMap<String, double[]>();
        Map<String, String> lastDay = new LinkedHashMap<String, String>();
        for (double[] d : days) {
            String ymd = String.valueOf((long) d[0]);
            String month = ymd.substring(0, 6);
            double[] m = months.get(month);
            if (m == null) {
                months.put(month, new double[]{d[1], d[2], d[3], d[4], d[5]});
            } else {
                m[1] = Math.max(m[1], d[2]);
                m[2] = Math.min(m[2], d[3]);
                m[3] = d[4];
                m[4] += d[5];
            }
            lastDay.put(month, ymd.substring(0, 4) + "-" + ymd.substring(4, 6) + "-" + ymd.substring(6));
        }
        StringBuilder sb = new StringBuilder("{\"mhist\":[{");
        boolean first = true;
        for (Map.Entry<String, double[]> e : months.entrySet()) {
            double[] m = e.getValue();
            sb.append(first ? "" : ",").append(HttpStandIn.quote(lastDay.get(e.getKey())))
                    .append(":[{\"o\":").append(Market.fmt(m[0])).append(",\"c\":").append(Market.fmt(m[3]))
                    .append(",\"h\":").append(Market.fmt(m[1])).append(",\"l\":").append(Market.fmt(m[2]))
                    .append(",\"to\":").append(Market.fmt(Market.round(m[4], 2))).append("}]");
            first = false;
        }
        return sb.append("}]}").toString();
    }

    /** The intraday line of "CODE.MARKET" as a PNG, or null for an unknown stock. */
    public byte[] chartImage(String stock, boolean delayed, int width, int height) throws IOException {
        if (stock == null || stock.indexOf('.') < 0) {
            return null;
        }
        String code = stock.substring(0, stock.indexOf('.'));
        String suffix = stock.substring(stock.indexOf('.') + 1);
        String exchange = "HK".equals(suffix) ? "HKEX" : "SH".equals(suffix) ? "SHA" : "SZ".equals(suffix) ? "SZA" : suffix;
        Market.Product p = market.product(exchange, code);
        if (p == null || p.prices.length == 0) {
            return null;
        }
        int idx = market.quote(p, delayed).step % p.prices.length;
        double min = p.prevClose, max = p.prevClose;
        for (int i = 0; i <= idx; i++) {
            min = Math.min(min, p.prices[i]);
            max = Math.max(max, p.prices[i]);
        }
        double range = max - min == 0 ? 1 : max - min;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.GRAY);
        int closeY = (int) ((max - p.prevClose) / range * (height - 1));
        g.drawLine(0, closeY, width, closeY);
        g.setColor(new Color(0, 90, 200));
        g.setStroke(new BasicStroke(1.5f));
        int slots = 330;
        for (int i = 1; i <= idx; i++) {
            g.drawLine((i - 1) * width / slots, (int) ((max - p.prices[i - 1]) / range * (height - 1)),
                    i * width / slots, (int) ((max - p.prices[i]) / range * (height - 1)));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
