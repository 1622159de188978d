/*
 * Loads products from products.csv and their price:volume series from series.csv, skipping blank
 * and "#" lines, and turns them into quotes for a wall-clock step. The step, minus DELAY_STEPS for
 * delayed quotes and floored at 0, wraps modulo the series length. Open, high, low, volume and
 * turnover then add up the series from its start to that index. Ten depth levels sit one tick
 * apart around the price, with quantities and order counts derived from the step and the hash of
 * the product code, so the same step always gives the same book. Up to five recent trades are
 * timed backwards one step apart.
 */
package stubs.price;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in market data for the price server, the web API and the PMP stream: products and
 * intraday series from stubs/data/price, walked one step per price.stepMillis of wall-clock time,
 * so every server (even in another process) shows the same prices at the same moment.
 */
public class Market {

    /** One product of products.csv with its series from series.csv. */
    public static class Product {
        public String exchange, code, currency, spreadTable;
        public int lot;
        public double prevClose, eps, dividend, high52, low52, sharesMillions;
        public String[] names = new String[3];
        public double[] prices = new double[0];
        public long[] volumes = new long[0];
    }

    /** A computed quote at one step; prices of 10 depth levels on each side. */
    public static class Quote {
        public Product product;
        public boolean delayed;
        public int step;
        public double nominal, open, high, low, change, changePercent, turnover;
        public long volume;
        public double[] bidPrices = new double[10], askPrices = new double[10];
        public long[] bidQty = new long[10], askQty = new long[10];
        public int[] bidOrders = new int[10], askOrders = new int[10];
        public String time;
        public List<String> trades = new ArrayList<String>();
    }

    /** Steps a delayed quote lags behind (15 minutes of a one-minute bar series, kept short). */
    public static final int DELAY_STEPS = 5;

    private final Map<String, Product> products = new LinkedHashMap<String, Product>();
    private final long stepMillis;

    public Market(File dataDir) throws IOException {
        this.stepMillis = Long.getLong("price.stepMillis", 1000L);
        for (String line : lines(new File(dataDir, "products.csv"))) {
            String[] f = line.split(",", 12);
            Product p = new Product();
            p.exchange = f[0];
            p.code = f[1];
            p.lot = Integer.parseInt(f[2]);
            p.currency = f[3];
            p.prevClose = Double.parseDouble(f[4]);
            p.eps = Double.parseDouble(f[5]);
            p.dividend = Double.parseDouble(f[6]);
            p.high52 = Double.parseDouble(f[7]);
            p.low52 = Double.parseDouble(f[8]);
            p.sharesMillions = Double.parseDouble(f[9]);
            p.spreadTable = f[10];
            p.names = f[11].split("\\|", 3);
            products.put(key(p.exchange, p.code), p);
        }
        for (String line : lines(new File(dataDir, "series.csv"))) {
            String[] f = line.split(",");
            Product p = products.get(key(f[0], f[1]));
            if (p == null) {
                continue;
            }
            p.prices = new double[f.length - 2];
            p.volumes = new long[f.length - 2];
            for (int i = 2; i < f.length; i++) {
                String[] pv = f[i].split(":");
                p.prices[i - 2] = Double.parseDouble(pv[0]);
                p.volumes[i - 2] = Long.parseLong(pv[1]);
            }
        }
    }

    static List<String> lines(File file) throws IOException {
        List<String> out = new ArrayList<String>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.length() > 0 && !line.startsWith("#")) {
                out.add(line);
            }
        }
        return out;
    }

    public static String key(String exchange, String code) {
        return exchange + ":" + code;
    }

    public Product product(String exchange, String code) {
        return products.get(key(exchange, code.replace("*", "")));
    }

    public List<Product> products() {
        return new ArrayList<Product>(products.values());
    }

    public int currentStep() {
        return (int) (System.currentTimeMillis() / stepMillis);
    }

    public long stepMillis() {
        return stepMillis;
    }

    /** Price step at a price: the HKEX spread table, or 0.01 for the mainland markets. */
    public static double tick(String table, double price) {
        if (!"HK".equals(table)) {
            return 0.01;
        }
        double[][] steps = {{0.25, 0.001}, {0.5, 0.005}, {10, 0.01}, {20, 0.02}, {100, 0.05},
                {200, 0.1}, {500, 0.2}, {1000, 0.5}, {2000, 1}, {5000, 2}};
        for (double[] s : steps) {
            if (price < s[0]) {
                return s[1];
            }
        }
        return 5;
    }

    public static double round(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /** The quote of a product now (delayed ones lag DELAY_STEPS behind). */
    public Quote quote(Product p, boolean delayed) {
        return quote(p, delayed, currentStep());
    }

    public Quote quote(Product p, boolean delayed, int clockStep) {
        Quote q = new Quote();
        q.product = p;
        q.delayed = delayed;
        int n = p.prices.length;
        int step = Math.max(0, clockStep - (delayed ? DELAY_STEPS : 0));
        int idx = step % n;
        q.step = step;
        q.nominal = p.prices[idx];
        q.open = p.prices[0];
        q.high = q.open;
        q.low = q.open;
        for (int i = 0; i <= idx; i++) {
            q.high = Math.max(q.high, p.prices[i]);
            q.low = Math.min(q.low, p.prices[i]);
            q.volume += p.volumes[i];
            q.turnover += p.prices[i] * p.volumes[i];
        }
        q.turnover = round(q.turnover, 2);
        q.change = round(q.nominal - p.prevClose, 3);
        q.changePercent = round(q.change / p.prevClose * 100, 2);
        double tick = tick(p.spreadTable, q.nominal);
        int seed = Math.abs(p.code.hashCode());
        for (int i = 0; i < 10; i++) {
            q.askPrices[i] = round(q.nominal + i * tick, 3);
            q.bidPrices[i] = round(q.nominal - (i + 1) * tick, 3);
            q.askQty[i] = p.lot * (Math.floorMod(31L * step + 17 * i + seed, 20L) + 1);
            q.bidQty[i] = p.lot * (Math.floorMod(23L * step + 13 * i + seed, 20L) + 1);
            q.askOrders[i] = (int) Math.floorMod((long) step + 3 * i + seed, 9L) + 1;
            q.bidOrders[i] = (int) Math.floorMod((long) step + 5 * i + seed, 9L) + 1;
        }
        long at = (long) step * stepMillis;
        SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        q.time = hms.format(new Date(at));
        for (int i = idx; i >= 0 && i > idx - 5; i--) {
            q.trades.add(hms.format(new Date(at - (idx - i) * stepMillis)) + "," + fmt(p.prices[i]) + "," + p.volumes[i]);
        }
        return q;
    }

    public static String fmt(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
