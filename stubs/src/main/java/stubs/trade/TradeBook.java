package stubs.trade;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Stand-in trade server state, read from the data files in stubs/data/trade and changed by the
 * requests of the run: accounts and their passwords, products, holdings and cash, the order book
 * with its fills and trades, cash movements and IPO applications. Nothing is written back.
 */
public class TradeBook {

    static final String BASE_CCY = "HKD";

    static class Account {
        String user, password, code, name, mobile, email, secondFactor, otp, secondPassword;
        boolean firstLogin;
        /** The password must be changed before trading (expired or temporary). */
        boolean forceChange;
        final TreeSet<String> pendingAgreements = new TreeSet<String>();
        final Map<String, Double> cash = new LinkedHashMap<String, Double>();
        /** "EX:CODE" to holding. */
        final Map<String, Holding> holdings = new LinkedHashMap<String, Holding>();
    }

    static class Holding {
        String exchange, code;
        long qty;
        double avgCost;
    }

    static class Product {
        String exchange, code, group, ccy, status;
        String[] names;
        int lotSize;
        double price, prevClose;
    }

    static class Exchange {
        String code, name, ccy, disallowOrderInput;
        String[] orderTypes;
        int holidays;
    }

    static class Order {
        String orderNo, account, exchange, code, bs, orderType, validity, expiry, condition, trigger, stop;
        String status, createTime, updatedTime, hold, t1;
        long qty, execQty;
        double price, execPrice;
        final List<Trade> trades = new ArrayList<Trade>();

        long remaining() {
            return qty - execQty;
        }

        boolean isOutstanding() {
            return "NEW".equals(status) || "PEX".equals(status);
        }
    }

    static class Trade {
        String tradeId, orderNo, account, exchange, code, bs, time, ccy;
        long qty;
        double price, charge;
    }

    static class CashMove {
        String id, account, time, type, ccy, status;
        double amount;
    }

    static class Ipo {
        String code, name, ccy, start, close, listing;
        double price;
        int lotSize;
    }

    static class IpoApplication {
        String id, account, code, status, createTime;
        long qty;
        double amount, charge;
    }

    /** Thrown for a request the server refuses; the message is the reply's error text. */
    static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    final Properties settings = new Properties();
    final Properties userSetting = new Properties();
    final Map<String, Account> accountsByUser = new LinkedHashMap<String, Account>();
    final Map<String, Exchange> exchanges = new LinkedHashMap<String, Exchange>();
    final Map<String, Product> products = new LinkedHashMap<String, Product>();
    final Map<String, String[]> groups = new LinkedHashMap<String, String[]>();
    final Map<String, Double> rates = new LinkedHashMap<String, Double>();
    /** price_access.csv: user, iv code, exchange, login, password. */
    final List<String[]> priceAccess;
    final List<Order> orders = new ArrayList<Order>();
    final List<Trade> trades = new ArrayList<Trade>();
    final List<CashMove> cashMoves = new ArrayList<CashMove>();
    final Map<String, Ipo> ipos = new LinkedHashMap<String, Ipo>();
    final List<IpoApplication> ipoApplications = new ArrayList<IpoApplication>();
    private int nextOrderNo = 100001;
    private int nextTradeId = 500001;
    private int nextCashId = 700001;
    private int nextIpoAppId = 800001;

    public TradeBook(File dir) throws IOException {
        load(settings, new File(dir, "server.properties"));
        load(userSetting, new File(dir, "user_setting.properties"));
        priceAccess = rows(dir, "price_access.csv");
        for (String[] r : rows(dir, "rates.csv")) {
            rates.put(r[0], Double.parseDouble(r[1]));
        }
        for (String[] r : rows(dir, "accounts.csv")) {
            Account a = new Account();
            a.user = r[0];
            a.password = r[1];
            a.code = r[2];
            a.name = r[3];
            a.mobile = r[4];
            a.email = r[5];
            a.secondFactor = r[6];
            a.otp = r[7];
            a.secondPassword = r[8];
            a.firstLogin = "Y".equals(r[9]);
            a.forceChange = "F".equals(r[9]);
            for (String agreement : cell(r, 10).split(";")) {
                if (agreement.length() > 0) {
                    a.pendingAgreements.add(agreement);
                }
            }
            accountsByUser.put(a.user, a);
        }
        for (String[] r : rows(dir, "exchanges.csv")) {
            Exchange e = new Exchange();
            e.code = r[0];
            e.name = r[1];
            e.ccy = r[2];
            e.orderTypes = r[3].trim().split("\\s+");
            e.disallowOrderInput = r[4];
            e.holidays = Integer.parseInt(r[5]);
            exchanges.put(e.code, e);
        }
        for (String[] r : rows(dir, "products.csv")) {
            Product p = new Product();
            p.exchange = r[0];
            p.code = r[1];
            p.group = r[2];
            p.lotSize = Integer.parseInt(r[3]);
            p.ccy = r[4];
            p.price = Double.parseDouble(r[5]);
            p.prevClose = Double.parseDouble(r[6]);
            p.status = r[7];
            p.names = r[8].split("\\|");
            products.put(p.exchange + ":" + p.code, p);
        }
        for (String[] r : rows(dir, "groups.csv")) {
            groups.put(r[0] + ":" + r[1], r[2].split("\\|"));
        }
        for (String[] r : rows(dir, "holdings.csv")) {
            Holding h = new Holding();
            h.exchange = r[1];
            h.code = r[2];
            h.qty = Long.parseLong(r[3]);
            h.avgCost = Double.parseDouble(r[4]);
            account(r[0]).holdings.put(h.exchange + ":" + h.code, h);
        }
        for (String[] r : rows(dir, "cash.csv")) {
            account(r[0]).cash.put(r[1], Double.parseDouble(r[2]));
        }
        for (String[] r : rows(dir, "cash_history.csv")) {
            CashMove m = new CashMove();
            m.id = String.valueOf(nextCashId++);
            m.account = r[0];
            m.time = dateTime(r[1]);
            m.type = r[2];
            m.ccy = r[3];
            m.amount = Double.parseDouble(r[4]);
            m.status = r[5];
            cashMoves.add(m);
        }
        for (String[] r : rows(dir, "trades.csv")) {
            Trade t = new Trade();
            t.tradeId = String.valueOf(nextTradeId++);
            t.account = r[0];
            t.time = dateTime(r[1]);
            t.orderNo = r[2];
            t.exchange = r[3];
            t.code = r[4];
            t.bs = r[5];
            t.qty = Long.parseLong(r[6]);
            t.price = Double.parseDouble(r[7]);
            Product p = products.get(t.exchange + ":" + t.code);
            t.ccy = p == null ? BASE_CCY : p.ccy;
            t.charge = charge(t.qty * t.price);
            trades.add(t);
        }
        for (String[] r : rows(dir, "ipos.csv")) {
            Ipo i = new Ipo();
            i.code = r[0];
            i.name = r[1];
            i.ccy = r[2];
            i.price = Double.parseDouble(r[3]);
            i.lotSize = Integer.parseInt(r[4]);
            i.start = r[5];
            i.close = r[6];
            i.listing = r[7];
            ipos.put(i.code, i);
        }
    }

    private static void load(Properties p, File f) throws IOException {
        Reader reader = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8);
        try {
            p.load(reader);
        } finally {
            reader.close();
        }
    }

    private static List<String[]> rows(File dir, String name) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split(",", -1);
            for (int i = 0; i < cells.length; i++) {
                cells[i] = cells[i].trim();
            }
            rows.add(cells);
        }
        return rows;
    }

    private static String cell(String[] row, int i) {
        return i < row.length ? row[i] : "";
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A data file's "yyyy-MM-dd HH:mm:ss", where "today-N" stands for the date N days before today. */
    static String dateTime(String text) {
        if (!text.startsWith("today")) {
            return text;
        }
        int space = text.indexOf(' ');
        Calendar c = Calendar.getInstance();
        String offset = text.substring(5, space < 0 ? text.length() : space);
        if (offset.length() > 0) {
            c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(offset));
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()) + (space < 0 ? "" : text.substring(space));
    }

    /** "yyyy-MM-dd" of a date given as yyyy-MM-dd or yyyyMMdd; null for null or blank. */
    static String day(String date) {
        if (date == null || date.trim().length() == 0) {
            return null;
        }
        String d = date.trim();
        if (d.length() >= 8 && d.indexOf('-') < 0) {
            return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8);
        }
        return d.length() >= 10 ? d.substring(0, 10) : d;
    }

    double rate(String ccy) {
        Double r = rates.get(ccy);
        return r == null ? 1.0 : r;
    }

    double charge(double value) {
        double rate = Double.parseDouble(settings.getProperty("charge_rate", "0"));
        double min = Double.parseDouble(settings.getProperty("min_charge", "0"));
        return Math.max(min, Math.round(value * rate * 100) / 100.0);
    }

    Account account(String code) {
        for (Account a : accountsByUser.values()) {
            if (a.code.equals(code)) {
                return a;
            }
        }
        throw new IllegalArgumentException("no account " + code);
    }

    Account findByUserOrAccount(String id) {
        if (id == null) {
            return null;
        }
        for (Account a : accountsByUser.values()) {
            if (a.user.equalsIgnoreCase(id) || a.code.equalsIgnoreCase(id)) {
                return a;
            }
        }
        return null;
    }

    Product product(String exchange, String code) throws Refused {
        Product p = products.get(exchange + ":" + code);
        if (p == null) {
            throw new Refused("Product " + exchange + ":" + code + " not found");
        }
        return p;
    }

    // ---- passwords ------------------------------------------------------------------------------

    /** The account of the user when the password is right; null when either is wrong. */
    /** The CME agreements the user has still to accept, e.g. [4A, 7]. */
    public synchronized List<String> pendingAgreementsOf(String user) {
        return new ArrayList<String>(findByUserOrAccount(user).pendingAgreements);
    }

    synchronized Account authenticate(String user, String password) {
        Account a = findByUserOrAccount(user);
        return a != null && a.password.equals(password) ? a : null;
    }

    synchronized void changePassword(Account a, String oldPassword, String newPassword) throws Refused {
        if (!a.password.equals(oldPassword)) {
            throw new Refused("The old password is incorrect");
        }
        if (newPassword == null || newPassword.length() < 6) {
            throw new Refused("The new password must have at least 6 characters");
        }
        if (newPassword.equals(oldPassword)) {
            throw new Refused("The new password must differ from the old one");
        }
        a.password = newPassword;
        a.firstLogin = false;
        a.forceChange = false;
    }

    synchronized void changeSecondPassword(Account a, String newPassword) throws Refused {
        if (newPassword == null || newPassword.length() < 8 || newPassword.length() > 16) {
            throw new Refused("The second password must have 8 to 16 characters");
        }
        a.secondPassword = newPassword;
    }

    // ---- orders -------------------------------------------------------------------------------

    /** Cash of the currency not yet spent nor held for outstanding buy orders. */
    synchronized double availableCash(Account a, String ccy) {
        double cash = a.cash.containsKey(ccy) ? a.cash.get(ccy) : 0;
        for (Order o : orders) {
            if (o.account.equals(a.code) && o.isOutstanding() && "B".equals(o.bs)) {
                Product p = products.get(o.exchange + ":" + o.code);
                if (p != null && p.ccy.equals(ccy)) {
                    cash -= o.remaining() * o.price;
                }
            }
        }
        return cash;
    }

    /** Holding not yet promised to outstanding sell orders. */
    synchronized long availableQty(Account a, String exchange, String code) {
        Holding h = a.holdings.get(exchange + ":" + code);
        long qty = h == null ? 0 : h.qty;
        for (Order o : orders) {
            if (o.account.equals(a.code) && o.isOutstanding() && "S".equals(o.bs)
                    && o.exchange.equals(exchange) && o.code.equals(code)) {
                qty -= o.remaining();
            }
        }
        return qty;
    }

    synchronized Order findOrder(Account a, String orderNo) throws Refused {
        for (Order o : orders) {
            if (o.account.equals(a.code) && o.orderNo.equals(orderNo)) {
                return o;
            }
        }
        throw new Refused("Order " + orderNo + " not found");
    }

    private static boolean isMarketOrder(String orderType) {
        return "MO".equals(orderType) || "AO".equals(orderType);
    }

    /**
     * Places an order; it fills at once when its price reaches the product's price (and a condition
     * order's trigger is reached, and it is not held), otherwise it stays outstanding. A refused
     * order is kept in the journal as REJ.
     */
    synchronized Order placeOrder(Account a, Map<String, String> f) throws Refused {
        Order o = new Order();
        o.orderNo = String.valueOf(nextOrderNo++);
        o.account = a.code;
        o.exchange = f.get("exchange_code");
        o.code = f.get("product_code");
        o.bs = f.get("bs_flag");
        o.orderType = f.get("order_type");
        o.validity = f.get("order_validity");
        o.expiry = f.get("order_expiry_date");
        o.condition = f.get("condition_code");
        o.trigger = f.get("trigger_price");
        o.stop = f.get("stop_price");
        o.hold = f.get("hold_release_condition");
        o.t1 = f.get("t1_session");
        o.createTime = now();
        o.updatedTime = o.createTime;
        o.status = "NEW";
        try {
            Exchange e = exchanges.get(o.exchange);
            if (e == null || "Y".equals(e.disallowOrderInput)) {
                throw new Refused("Orders are not accepted for exchange " + o.exchange);
            }
            Product p = product(o.exchange, o.code);
            if ("S".equals(p.status)) {
                throw new Refused("Product " + o.code + " is suspended");
            }
            if (!"B".equals(o.bs) && !"S".equals(o.bs)) {
                throw new Refused("Buy or sell must be given");
            }
            o.qty = parseQty(f.get("qty"));
            if (o.qty <= 0 || o.qty % p.lotSize != 0) {
                throw new Refused("Quantity must be a positive multiple of the lot size " + p.lotSize);
            }
            o.price = isMarketOrder(o.orderType) ? p.price : parsePrice(f.get("price"));
            if (o.price <= 0) {
                throw new Refused("Price must be positive");
            }
            checkLimits(p, o.price);
            if (isConditional(o)) {
                parsePrice(o.trigger);
            }
            checkFunds(a, o, p, o.qty);
        } catch (Refused r) {
            o.status = "REJ";
            orders.add(o);
            throw r;
        }
        orders.add(o);
        tryFill(o);
        return o;
    }

    /** Lower and upper price limit of a product: its previous close -/+ 10% (A-shares) or 50%. */
    static double[] priceLimits(Product p) {
        double band = p.exchange.equals("SHA") || p.exchange.equals("SZA") ? 0.10 : 0.50;
        return new double[] { p.prevClose * (1 - band), p.prevClose * (1 + band) };
    }

    private static void checkLimits(Product p, double price) throws Refused {
        double[] limits = priceLimits(p);
        if (price < limits[0] - 1e-9 || price > limits[1] + 1e-9) {
            throw new Refused(String.format(Locale.US, "Price must be between %.3f and %.3f", limits[0], limits[1]));
        }
    }

    private void checkFunds(Account a, Order o, Product p, long qty) throws Refused {
        if ("B".equals(o.bs)) {
            double cost = qty * o.price + charge(qty * o.price);
            if (availableCash(a, p.ccy) < cost) {
                throw new Refused(String.format(Locale.US, "Insufficient %s cash: %.2f needed", p.ccy, cost));
            }
        } else if (availableQty(a, o.exchange, o.code) < qty) {
            throw new Refused("Insufficient holding of " + o.code + " to sell");
        }
    }

    synchronized Order modifyOrder(Account a, Map<String, String> f) throws Refused {
        Order o = findOrder(a, f.get("order_no"));
        if (!o.isOutstanding()) {
            throw new Refused("Order " + o.orderNo + " can no longer be changed");
        }
        Product p = product(o.exchange, o.code);
        long qty = f.get("qty") == null ? o.qty : parseQty(f.get("qty"));
        double price = f.get("price") == null ? o.price : parsePrice(f.get("price"));
        if (qty < o.execQty || qty % p.lotSize != 0 || price <= 0) {
            throw new Refused("Invalid price or quantity");
        }
        checkLimits(p, price);
        long oldQty = o.qty;
        double oldPrice = o.price;
        o.qty = o.execQty;
        try {
            o.price = price;
            checkFunds(a, o, p, qty - o.execQty);
        } catch (Refused r) {
            o.qty = oldQty;
            o.price = oldPrice;
            throw r;
        }
        o.qty = qty;
        o.updatedTime = now();
        if (o.remaining() == 0) {
            o.status = "FEX";
        }
        tryFill(o);
        return o;
    }

    synchronized Order cancelOrder(Account a, String orderNo) throws Refused {
        Order o = findOrder(a, orderNo);
        if (!o.isOutstanding()) {
            throw new Refused("Order " + o.orderNo + " can no longer be cancelled");
        }
        o.status = "CAN";
        o.updatedTime = now();
        return o;
    }

    synchronized List<Order> cancelAll(Account a) {
        List<Order> cancelled = new ArrayList<Order>();
        for (Order o : orders) {
            if (o.account.equals(a.code) && o.isOutstanding()) {
                o.status = "CAN";
                o.updatedTime = now();
                cancelled.add(o);
            }
        }
        return cancelled;
    }

    /** Releases a held order, which may then fill. */
    synchronized Order releaseOrder(Account a, String orderNo) throws Refused {
        Order o = findOrder(a, orderNo);
        if (!o.isOutstanding()) {
            throw new Refused("Order " + o.orderNo + " is not outstanding");
        }
        o.hold = null;
        o.updatedTime = now();
        tryFill(o);
        return o;
    }

    /**
     * Fills the rest of an outstanding, not held order at the product price when its limit
     * reaches it: a trade is made and holding and cash move.
     */
    private void tryFill(Order o) {
        Product p = products.get(o.exchange + ":" + o.code);
        if (!o.isOutstanding() || "HOLD".equals(o.hold) || !triggered(o, p)) {
            return;
        }
        boolean crosses = "B".equals(o.bs) ? o.price >= p.price : o.price <= p.price;
        if (!crosses) {
            return;
        }
        Account a = account(o.account);
        Trade t = new Trade();
        t.tradeId = String.valueOf(nextTradeId++);
        t.orderNo = o.orderNo;
        t.account = o.account;
        t.exchange = o.exchange;
        t.code = o.code;
        t.bs = o.bs;
        t.qty = o.remaining();
        t.price = p.price;
        t.ccy = p.ccy;
        t.time = now();
        t.charge = charge(t.qty * t.price);
        trades.add(t);
        o.trades.add(t);
        o.execPrice = ((o.execPrice * o.execQty) + t.price * t.qty) / (o.execQty + t.qty);
        o.execQty += t.qty;
        o.status = "FEX";
        o.updatedTime = t.time;

        String key = o.exchange + ":" + o.code;
        Holding h = a.holdings.get(key);
        double value = t.qty * t.price;
        double cash = a.cash.containsKey(p.ccy) ? a.cash.get(p.ccy) : 0;
        if ("B".equals(o.bs)) {
            if (h == null) {
                h = new Holding();
                h.exchange = o.exchange;
                h.code = o.code;
                a.holdings.put(key, h);
            }
            h.avgCost = (h.avgCost * h.qty + value + t.charge) / (h.qty + t.qty);
            h.qty += t.qty;
            cash -= value + t.charge;
        } else {
            h.qty -= t.qty;
            if (h.qty == 0) {
                a.holdings.remove(key);
            }
            cash += value - t.charge;
        }
        a.cash.put(p.ccy, Math.round(cash * 100) / 100.0);
    }

    private static boolean isConditional(Order o) {
        return o.condition != null && o.condition.length() > 0 && !"N".equals(o.condition) && !"NONE".equals(o.condition);
    }

    /**
     * A condition order works once the price reaches its trigger: up trigger and a buy's stop
     * loss at or above it, down trigger and a sell's stop loss at or below it.
     */
    private static boolean triggered(Order o, Product p) {
        if (!isConditional(o)) {
            return true;
        }
        double trigger = Double.parseDouble(o.trigger.replace(",", "").trim());
        boolean up = "UT".equals(o.condition) || ("SL".equals(o.condition) && "B".equals(o.bs));
        boolean down = "DT".equals(o.condition) || ("SL".equals(o.condition) && "S".equals(o.bs));
        return up ? p.price >= trigger : !down || p.price <= trigger;
    }

    private static long parseQty(String text) throws Refused {
        try {
            return (long) Double.parseDouble(text.replace(",", "").trim());
        } catch (RuntimeException e) {
            throw new Refused("Invalid quantity");
        }
    }

    private static double parsePrice(String text) throws Refused {
        try {
            return Double.parseDouble(text.replace(",", "").trim());
        } catch (RuntimeException e) {
            throw new Refused("Invalid price");
        }
    }

    synchronized List<Order> ordersOf(Account a, boolean outstandingOnly, String fromDay) {
        List<Order> list = new ArrayList<Order>();
        for (Order o : orders) {
            if (o.account.equals(a.code) && (!outstandingOnly || o.isOutstanding())
                    && (fromDay == null || o.createTime.substring(0, 10).compareTo(fromDay) >= 0)) {
                list.add(o);
            }
        }
        return list;
    }

    /**
     * The account's orders as "no B|S EX:CODE qty@price execQty status", then "condition@trigger"
     * and "HOLD" where set, oldest first.
     */
    public synchronized List<String> orderBookOf(String account) {
        List<String> list = new ArrayList<String>();
        for (Order o : orders) {
            if (o.account.equals(account)) {
                list.add(String.format(Locale.US, "%s %s %s:%s %d@%.3f %d %s", o.orderNo, o.bs, o.exchange, o.code,
                        o.qty, o.price, o.execQty, o.status) + (isConditional(o) ? " " + o.condition + "@" + o.trigger : "")
                        + ("HOLD".equals(o.hold) ? " HOLD" : ""));
            }
        }
        return list;
    }

    /** The account's trades, of the days from..to when given. */
    synchronized List<Trade> tradesOf(String account, String fromDay, String toDay) {
        List<Trade> list = new ArrayList<Trade>();
        for (Trade t : trades) {
            String d = t.time.substring(0, 10);
            if (t.account.equals(account) && (fromDay == null || d.compareTo(fromDay) >= 0)
                    && (toDay == null || d.compareTo(toDay) <= 0)) {
                list.add(t);
            }
        }
        return list;
    }

    // ---- cash ---------------------------------------------------------------------------------

    synchronized CashMove cashIn(Account a, String ccy, double amount) throws Refused {
        if (amount <= 0) {
            throw new Refused("The amount must be positive");
        }
        a.cash.put(ccy, (a.cash.containsKey(ccy) ? a.cash.get(ccy) : 0) + amount);
        return record(a, "D", ccy, amount);
    }

    synchronized CashMove cashOut(Account a, String ccy, double amount) throws Refused {
        if (amount <= 0) {
            throw new Refused("The amount must be positive");
        }
        if (availableCash(a, ccy) < amount) {
            throw new Refused(String.format(Locale.US, "At most %.2f %s can be withdrawn", Math.max(0, availableCash(a, ccy)), ccy));
        }
        a.cash.put(ccy, a.cash.get(ccy) - amount);
        return record(a, "W", ccy, amount);
    }

    private CashMove record(Account a, String type, String ccy, double amount) {
        CashMove m = new CashMove();
        m.id = String.valueOf(nextCashId++);
        m.account = a.code;
        m.time = now();
        m.type = type;
        m.ccy = ccy;
        m.amount = amount;
        m.status = "C";
        cashMoves.add(m);
        return m;
    }

    /** The account's cash in the currency, as the server holds it now. */
    public synchronized double cashOf(String account, String ccy) {
        Double cash = account(account).cash.get(ccy);
        return cash == null ? 0 : cash;
    }

    synchronized List<CashMove> cashMovesOf(String account, String fromDay, String toDay) {
        List<CashMove> list = new ArrayList<CashMove>();
        for (CashMove m : cashMoves) {
            String d = m.time.substring(0, 10);
            if (m.account.equals(account) && (fromDay == null || d.compareTo(fromDay) >= 0)
                    && (toDay == null || d.compareTo(toDay) <= 0)) {
                list.add(m);
            }
        }
        return list;
    }

    // ---- IPO ----------------------------------------------------------------------------------

    synchronized IpoApplication applyIpo(Account a, String code, long qty) throws Refused {
        Ipo ipo = ipos.get(code);
        String today = now().substring(0, 10);
        if (ipo == null || today.compareTo(ipo.start) < 0 || today.compareTo(ipo.close) > 0) {
            throw new Refused("IPO " + code + " is not open for application");
        }
        if (qty <= 0 || qty % ipo.lotSize != 0) {
            throw new Refused("Quantity must be a positive multiple of the lot size " + ipo.lotSize);
        }
        for (IpoApplication app : ipoApplications) {
            if (app.account.equals(a.code) && app.code.equals(code) && "A".equals(app.status)) {
                throw new Refused("IPO " + code + " has been applied for already");
            }
        }
        double amount = qty * ipo.price;
        double fee = Math.round(amount * Double.parseDouble(settings.getProperty("ipo_charge_rate", "0")) * 100) / 100.0;
        if (availableCash(a, ipo.ccy) < amount + fee) {
            throw new Refused(String.format(Locale.US, "Insufficient %s cash: %.2f needed", ipo.ccy, amount + fee));
        }
        a.cash.put(ipo.ccy, a.cash.get(ipo.ccy) - amount - fee);
        IpoApplication app = new IpoApplication();
        app.id = String.valueOf(nextIpoAppId++);
        app.account = a.code;
        app.code = code;
        app.qty = qty;
        app.amount = amount;
        app.charge = fee;
        app.status = "A";
        app.createTime = now();
        ipoApplications.add(app);
        return app;
    }

    /** The account's IPO applications as "code qty status" (A applied, C cancelled), oldest first. */
    public synchronized List<String> ipoApplicationsOf(String account) {
        List<String> list = new ArrayList<String>();
        for (IpoApplication app : ipoApplications) {
            if (app.account.equals(account)) {
                list.add(app.code + " " + app.qty + " " + app.status);
            }
        }
        return list;
    }

    /** Withdraws an application while the IPO is open and refunds amount and fee. */
    synchronized IpoApplication cancelIpo(Account a, String id) throws Refused {
        for (IpoApplication app : ipoApplications) {
            if (app.account.equals(a.code) && app.id.equals(id)) {
                Ipo ipo = ipos.get(app.code);
                if (!"A".equals(app.status) || now().substring(0, 10).compareTo(ipo.close) > 0) {
                    throw new Refused("Application " + id + " can no longer be cancelled");
                }
                app.status = "C";
                a.cash.put(ipo.ccy, a.cash.get(ipo.ccy) + app.amount + app.charge);
                return app;
            }
        }
        throw new Refused("Application " + id + " not found");
    }

    // ---- statements ---------------------------------------------------------------------------

    /** Days (yyyyMMdd) with trades or cash movements, newest first. */
    synchronized List<String> statementDays(String account) {
        TreeSet<String> days = new TreeSet<String>();
        for (Trade t : tradesOf(account, null, null)) {
            days.add(t.time.substring(0, 10).replace("-", ""));
        }
        for (CashMove m : cashMovesOf(account, null, null)) {
            days.add(m.time.substring(0, 10).replace("-", ""));
        }
        return new ArrayList<String>(days.descendingSet());
    }

    /** Months (yyyyMM) with trades or cash movements, newest first. */
    synchronized List<String> statementMonths(String account) {
        TreeSet<String> months = new TreeSet<String>();
        for (String day : statementDays(account)) {
            months.add(day.substring(0, 6));
        }
        return new ArrayList<String>(months.descendingSet());
    }

}
