// Stand-in HTTP server (market info): reads the data files under stubs/data/http/marketinfo/ and
// the A-shares and US stocks of stubs/data/trade/products.csv.
package stubs.http.marketinfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Products, A/H pairs, industries, news, company profiles, figures and dividends of the
 * market-info stand-in. Lines starting with # are comments.
 */
class MarketInfoData {

    static class Product {
        String exchange, code, name, currency, industry, underlying, side;
        int type, lot, daysToExp;
        double close, nominal, strike, iv, callPrice, sharesMillions, low52, high52, low1m, high1m;
        long volume;
        Set<String> indexes = new LinkedHashSet<String>();

        double change() {
            return close > 0 ? nominal - close : 0;
        }

        double changePer() {
            return close > 0 ? (nominal - close) / close * 100.0 : 0;
        }

        double turnover() {
            return volume * nominal;
        }
    }

    static class AHPair {
        String hCode, aExchange, aCode, name;
    }

    static class News {
        String id, time, title, story;
        Set<String> categories = new LinkedHashSet<String>();
        Set<String> codes = new LinkedHashSet<String>();
    }

    static class Company {
        String code, chairman, industry, activities, listingDate, website, address;
    }

    static class Figures {
        String code, period, date, currency;
        double turnover, grossProfit, operatingProfit, profitBeforeTax, tax, netProfit, eps, dps;
        double fixedAssets, currentAssets, longTermDebt, otherLiabilities, currentLiabilities, cashOnHand, loans, deposits;
        boolean bank;

        double totalAssets() {
            return fixedAssets + currentAssets;
        }

        double equity() {
            return totalAssets() - longTermDebt - otherLiabilities - currentLiabilities;
        }
    }

    static class Dividend {
        String code, announce, yearEnded, event, type, particular, bookClose, exDate, payable;
    }

    final Map<String, Product> products = new LinkedHashMap<String, Product>();
    final List<AHPair> ahPairs = new ArrayList<AHPair>();
    double rmbToHkd = 1;
    final Map<String, String> industries = new LinkedHashMap<String, String>();
    final List<News> news = new ArrayList<News>();
    final Map<String, Company> companies = new LinkedHashMap<String, Company>();
    final List<Figures> figures = new ArrayList<Figures>();
    final List<Dividend> dividends = new ArrayList<Dividend>();

    MarketInfoData(File dir) throws IOException {
        for (String[] f : rows(new File(dir, "products.csv"), ",")) {
            Product p = new Product();
            p.exchange = f[0];
            p.code = f[1];
            p.type = Integer.parseInt(f[2]);
            p.name = f[3];
            p.lot = Integer.parseInt(f[4]);
            p.currency = f[5];
            p.close = Double.parseDouble(f[6]);
            p.nominal = Double.parseDouble(f[7]);
            p.volume = Long.parseLong(f[8]);
            p.industry = f[9];
            if (f[10].length() > 0) {
                p.indexes.addAll(Arrays.asList(f[10].split(";")));
            }
            p.underlying = f[11];
            p.side = f[12];
            p.strike = Double.parseDouble(f[13]);
            p.daysToExp = Integer.parseInt(f[14]);
            p.iv = Double.parseDouble(f[15]);
            p.callPrice = Double.parseDouble(f[16]);
            p.sharesMillions = Double.parseDouble(f[17]);
            p.low52 = Double.parseDouble(f[18]);
            p.high52 = Double.parseDouble(f[19]);
            p.low1m = Double.parseDouble(f[20]);
            p.high1m = Double.parseDouble(f[21]);
            products.put(p.exchange + ":" + p.code, p);
        }
        // The A-shares and US stocks the trade stand-in trades (stubs/data/trade/products.csv) are
        // searchable too.
        for (String[] f : rows(new File(dir.getParentFile().getParentFile(), "trade/products.csv"), ",")) {
            if (f[0].matches("SHA|SZA|US") && !products.containsKey(f[0] + ":" + f[1])) {
                Product p = new Product();
                p.exchange = f[0];
                p.code = f[1];
                p.type = 2;
                p.lot = Integer.parseInt(f[3]);
                p.currency = f[4];
                p.nominal = Double.parseDouble(f[5]);
                p.close = Double.parseDouble(f[6]);
                p.name = f[8].split("\\|")[0];
                p.industry = p.underlying = p.side = "";
                products.put(p.exchange + ":" + p.code, p);
            }
        }
        for (String[] f : rows(new File(dir, "ah.csv"), ",")) {
            if (f[0].equals("rmb_to_hkd")) {
                rmbToHkd = Double.parseDouble(f[1]);
                continue;
            }
            AHPair pair = new AHPair();
            pair.hCode = f[0];
            pair.aExchange = f[1];
            pair.aCode = f[2];
            pair.name = f[3];
            ahPairs.add(pair);
        }
        for (String[] f : rows(new File(dir, "industries.csv"), ",")) {
            industries.put(f[0], f[1]);
        }
        for (String[] f : rows(new File(dir, "news.csv"), "\\|")) {
            News n = new News();
            n.id = f[0];
            n.time = f[1];
            n.categories.addAll(Arrays.asList(f[2].split(";")));
            n.codes.addAll(Arrays.asList(f[3].split(";")));
            n.title = f[4];
            n.story = f[5];
            news.add(n);
        }
        for (String[] f : rows(new File(dir, "companies.csv"), "\\|")) {
            Company c = new Company();
            c.code = f[0];
            c.chairman = f[1];
            c.industry = f[2];
            c.activities = f[3];
            c.listingDate = f[4];
            c.website = f[5];
            c.address = f[6];
            companies.put(c.code, c);
        }
        for (String[] f : rows(new File(dir, "financials.csv"), ",")) {
            Figures g = new Figures();
            g.code = f[0];
            g.period = f[1];
            g.date = f[2];
            g.currency = f[3];
            double[] v = new double[16];
            for (int i = 0; i < 16; i++) {
                v[i] = Double.parseDouble(f[4 + i]);
            }
            g.turnover = v[0];
            g.grossProfit = v[1];
            g.operatingProfit = v[2];
            g.profitBeforeTax = v[3];
            g.tax = v[4];
            g.netProfit = v[5];
            g.eps = v[6];
            g.dps = v[7];
            g.fixedAssets = v[8];
            g.currentAssets = v[9];
            g.longTermDebt = v[10];
            g.otherLiabilities = v[11];
            g.currentLiabilities = v[12];
            g.cashOnHand = v[13];
            g.loans = v[14];
            g.deposits = v[15];
            g.bank = f[20].equals("Y");
            figures.add(g);
        }
        for (String[] f : rows(new File(dir, "dividends.csv"), "\\|")) {
            Dividend d = new Dividend();
            d.code = f[0];
            d.announce = f[1];
            d.yearEnded = f[2];
            d.event = f[3];
            d.type = f[4];
            d.particular = f[5];
            d.bookClose = f[6];
            d.exDate = f[7];
            d.payable = f[8];
            dividends.add(d);
        }
    }

    private static List<String[]> rows(File file, String separator) throws IOException {
        List<String[]> result = new ArrayList<String[]>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            result.add(line.split(separator, -1));
        }
        return result;
    }

    /**
     * An HKEX product by code; numeric codes are matched with leading zeros, so "700" finds 00700.
     */
    Product hk(String code) {
        return find("HKEX", code);
    }

    Product find(String exchange, String code) {
        if (code == null) {
            return null;
        }
        Product p = products.get(exchange + ":" + code);
        if (p == null && code.matches("\\d{1,5}")) {
            p = products.get(exchange + ":" + String.format("%05d", Integer.parseInt(code)));
        }
        return p;
    }

    /**
     * A product by "EX:CODE", or by a bare code on any exchange.
     */
    Product byPid(String pid) {
        if (pid == null) {
            return null;
        }
        int colon = pid.indexOf(':');
        if (colon > 0) {
            return find(pid.substring(0, colon), pid.substring(colon + 1));
        }
        Product p = hk(pid);
        if (p == null) {
            for (Product q : products.values()) {
                if (q.code.equals(pid)) {
                    return q;
                }
            }
        }
        return p;
    }

    /**
     * Figures of one company and period, latest first.
     */
    List<Figures> figuresOf(String code, String period) {
        List<Figures> result = new ArrayList<Figures>();
        for (Figures g : figures) {
            if (g.code.equals(code) && g.period.equals(period)) {
                result.add(g);
            }
        }
        result.sort((a, b) -> b.date.compareTo(a.date));
        return result;
    }
}
