package hk.com.lanberel;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.xml.model.WatchlistEntryModel;
import hk.com.lanberel.xml.model.order_response_order;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Order types, validities and condition types with their labels, the order actions an order
 * allows, and the product code rules: which exchange and market a typed code belongs to, how it
 * is normalised, and the products last picked from a search.
 */
public class OrderTypeRegistry {

    private static final OrderTypeRegistry instance = new OrderTypeRegistry();

    /** Order type code, its label, and whether the order carries a price the user sets. */
    private static final Object[][] ORDER_TYPES = {
            {"LO", R.string.ordertype_lo, true},
            {"ELO", R.string.ordertype_elo, true},
            {"SLO", R.string.ordertype_slo, true},
            {"ALO", R.string.ordertype_alo, true},
            {"AO", R.string.ordertype_ao, false},
            {"MO", R.string.ordertype_mo, false},
    };

    /** Order statuses that are still working in the market, so can change or be cancelled. */
    private static final String[] OPEN_STATUSES = {"NEW", "WA", "PRO", "Q", "PEX"};

    /** Code to exchange of the products last chosen from a search or a quote. */
    private final HashMap<String, String> rememberedProducts = new HashMap<String, String>();

    private HashMap<String, String> orderTypeNames;

    public static OrderTypeRegistry getInstance() {
        return instance;
    }

    private OrderTypeRegistry() {
    }

    // ---- order types

    /** The label of an order type in the app language; an unknown code is shown as it is. */
    public synchronized String getOrderTypeName(String orderType) {
        if (orderTypeNames == null) {
            orderTypeNames = new HashMap<String, String>();
            for (Object[] type : ORDER_TYPES) {
                orderTypeNames.put((String) type[0], ExtendedApplication.getAppContext().getString((Integer) type[1]));
            }
        }
        String name = orderTypeNames.get(orderType);
        return name == null ? (orderType == null ? "" : orderType) : name;
    }

    /** Labels are read again on next use, after a language change. */
    synchronized void clearLabels() {
        orderTypeNames = null;
    }

    /** Whether the order type takes a price from the user (not at-auction or market orders). */
    public boolean isPriceEditable(String orderType) {
        for (Object[] type : ORDER_TYPES) {
            if (type[0].equals(orderType)) {
                return (Boolean) type[2];
            }
        }
        return orderType != null && orderType.length() > 0;
    }

    /** An order still working in the market can be amended when its type carries a price. */
    public boolean canUpdate(order_response_order order) {
        return order != null && isOpen(order.order_status) && isPriceEditable(order.order_type);
    }

    /** An order still working in the market can be cancelled. */
    public boolean canCancel(order_response_order order) {
        return order != null && isOpen(order.order_status);
    }

    private static boolean isOpen(String status) {
        for (String open : OPEN_STATUSES) {
            if (open.equals(status)) {
                return true;
            }
        }
        return false;
    }

    /** The ask price rounded up to the market's tick, as shown; 0 or less unchanged. */
    public Double toDisplayAskPrice(String market, double price) {
        if (price <= 0) {
            return price;
        }
        double tick = AppRefresher.getInstance().getHigherTick(market, price);
        return roundToTick(Math.ceil(price / tick - 1e-9) * tick, tick);
    }

    /** The bid price rounded down to the market's tick, as shown; 0 or less unchanged. */
    public Double toDisplayBidPrice(String market, double price) {
        if (price <= 0) {
            return price;
        }
        double tick = AppRefresher.getInstance().getHigherTick(market, price);
        return roundToTick(Math.floor(price / tick + 1e-9) * tick, tick);
    }

    private static double roundToTick(double value, double tick) {
        int decimals = Math.max(0, (int) Math.ceil(-Math.log10(tick) - 1e-9));
        return new java.math.BigDecimal(value).setScale(decimals, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    // ---- product codes

    /**
     * The exchange of a code: a remembered product first, then a market prefix or suffix ("SH",
     * "SZ", "HK"), then the form: up to 5 digits HKEX, 6 digits starting 5, 6 or 9 SHA, other 6
     * digits SZA, letters US. "" for an empty code.
     */
    public String getExchangeCode(String code) {
        if (code == null || code.trim().length() == 0) {
            return "";
        }
        String upper = code.trim().toUpperCase(Locale.US);
        synchronized (rememberedProducts) {
            String remembered = rememberedProducts.get(normalizeCode(upper));
            if (remembered != null) {
                return remembered;
            }
        }
        if (upper.matches("SH\\d+") || upper.endsWith(".SH")) {
            return "SHA";
        } else if (upper.matches("SZ\\d+") || upper.endsWith(".SZ")) {
            return "SZA";
        } else if (upper.matches("HK\\d+") || upper.endsWith(".HK")) {
            return "HKEX";
        }
        if (upper.matches("\\d+")) {
            if (upper.length() == 6) {
                char first = upper.charAt(0);
                return (first == '5' || first == '6' || first == '9') ? "SHA" : "SZA";
            }
            return "HKEX";
        }
        return "US";
    }

    public String getExchangeCodeFor(String code) {
        return getExchangeCode(code);
    }

    public String resolveExchangeCode(String code) {
        return getExchangeCode(code);
    }

    /**
     * A code in the app's form: trimmed, upper case, market prefix or suffix dropped, HK codes
     * zero-padded to 5 digits ("700" gives "00700"); 6-digit A-share codes unchanged.
     */
    public String normalizeCode(String code) {
        if (code == null) {
            return null;
        }
        String upper = stripMarket(code.trim().toUpperCase(Locale.US));
        if (upper.matches("\\d{1,5}")) {
            return String.format(Locale.US, "%05d", Integer.parseInt(upper));
        }
        return upper;
    }

    public String resolveProductCode(String code) {
        return normalizeCode(code);
    }

    public String convertStockCode(String code) {
        return normalizeCode(code);
    }

    /** A code in the form of the given exchange: 5 digits for HKEX, 6 for SHA and SZA. */
    public String normalizeCodeForExchange(String code, String exchangeCode) {
        if (code == null) {
            return null;
        }
        String upper = stripMarket(code.trim().toUpperCase(Locale.US));
        if (upper.matches("\\d+") && upper.length() < 9) {
            if ("HKEX".equals(exchangeCode)) {
                return String.format(Locale.US, "%05d", Integer.parseInt(upper));
            } else if ("SHA".equals(exchangeCode) || "SZA".equals(exchangeCode)) {
                return String.format(Locale.US, "%06d", Integer.parseInt(upper));
            }
        }
        return upper;
    }

    public String resolveProductCode(String code, String exchangeCode) {
        return normalizeCodeForExchange(code, exchangeCode);
    }

    private static String stripMarket(String code) {
        if (code.matches("(SH|SZ|HK)\\d+")) {
            return code.substring(2);
        }
        if (code.matches("\\d+\\.(SH|SZ|HK)")) {
            return code.substring(0, code.length() - 3);
        }
        return code;
    }

    /** Remembers the exchange a product was chosen under, so its code maps back to it. */
    public void rememberProduct(String exchangeCode, String code) {
        if (exchangeCode == null || exchangeCode.length() == 0 || code == null) {
            return;
        }
        synchronized (rememberedProducts) {
            rememberedProducts.put(normalizeCode(code), exchangeCode);
        }
    }

    public void recordProductSearch(String exchangeCode, String code) {
        rememberProduct(exchangeCode, code);
    }

    /**
     * Whether the code was remembered under this exchange and that exchange has no price feed for
     * the user, so the quote screen shows the product without prices.
     */
    public boolean isCodeMatch(String exchangeCode, String code) {
        if (exchangeCode == null || code == null) {
            return false;
        }
        synchronized (rememberedProducts) {
            return exchangeCode.equals(rememberedProducts.get(normalizeCode(code)))
                    && !SessionManager.getInstance().isPriceAvailable(exchangeCode);
        }
    }

    /** The chart market of an exchange: HK, SH, SZ or US; other exchanges as they are. */
    public String getMarketCode(String exchangeCode) {
        if ("HKEX".equals(exchangeCode)) {
            return "HK";
        } else if ("SHA".equals(exchangeCode)) {
            return "SH";
        } else if ("SZA".equals(exchangeCode)) {
            return "SZ";
        }
        return exchangeCode == null ? "" : exchangeCode;
    }

    /** The chart market of a code, the suffix of its "CODE.MARKET" key. */
    public String getMarketCodeFor(String code) {
        return getMarketCode(getExchangeCode(code));
    }

    /** The trading market of a code: HKEX, SHA (both A-share exchanges), US, else OTHER. */
    public String getMarketFor(String code) {
        String exchange = getExchangeCode(code);
        if ("HKEX".equals(exchange) || "US".equals(exchange)) {
            return exchange;
        } else if ("SHA".equals(exchange) || "SZA".equals(exchange)) {
            return "SHA";
        }
        return "OTHER";
    }

    /**
     * The exchanges outside HKEX in a watchlist, comma-separated ("SHA, SZA"), whose quotes come
     * from another provider; "" when there are none.
     */
    public String getProviderNotice(List<WatchlistEntryModel> entries) {
        if (entries == null) {
            return "";
        }
        Set<String> exchanges = new LinkedHashSet<String>();
        for (WatchlistEntryModel entry : entries) {
            if (entry != null && entry.exchange_code != null && entry.exchange_code.length() > 0
                    && !"HKEX".equals(entry.exchange_code)) {
                exchanges.add(entry.exchange_code);
            }
        }
        StringBuilder notice = new StringBuilder();
        for (String exchange : exchanges) {
            if (notice.length() > 0) {
                notice.append(", ");
            }
            notice.append(exchange);
        }
        return notice.toString();
    }

    public double getSpreadForFeed(String feed, double price) {
        return AppRefresher.getInstance().getHigherTickForProduct(feed, price);
    }

    public double getSpreadForExchange(String exchangeCode, double price) {
        return AppRefresher.getInstance().getHigherTick(exchangeCode, price);
    }

    // ---- validities and conditions

    /** An order validity: code filtered by the user setting, value sent, label shown. */
    public static class OrderValidity {
        public final String code;
        public final String value;
        public final String label;

        OrderValidity(String code, String value, int labelId) {
            this.code = code;
            this.value = value;
            this.label = ExtendedApplication.getAppContext().getString(labelId);
        }

        /** Today (sent as ""), FAK, FOK, GTD and GTW. */
        public static OrderValidity[] getDefault() {
            return new OrderValidity[]{
                    new OrderValidity("DAY", "", R.string.orderhistory_order_validity_today),
                    new OrderValidity("FAK", "FAK", R.string.orderhistory_order_validity_fak),
                    new OrderValidity("FOK", "FOK", R.string.orderhistory_order_validity_fok),
                    new OrderValidity("GTD", "GTD", R.string.orderhistory_order_validity_gtd),
                    new OrderValidity("GTW", "GTW", R.string.orderhistory_order_validity_gtw),
            };
        }

        /** The default list followed by good-till-cancelled. */
        public static OrderValidity[] getDefaultWithGTC() {
            OrderValidity[] base = getDefault();
            OrderValidity[] all = new OrderValidity[base.length + 1];
            System.arraycopy(base, 0, all, 0, base.length);
            all[base.length] = new OrderValidity("GTC", "GTC", R.string.orderhistory_order_validity_gtc);
            return all;
        }

        /** The label of a validity value; null or "" is today. */
        public static String getLabel(String value) {
            String wanted = value == null ? "" : value;
            for (OrderValidity validity : getDefaultWithGTC()) {
                if (validity.value.equals(wanted)) {
                    return validity.label;
                }
            }
            return wanted;
        }
    }

    /** A condition on an order: value sent (condition_code) and label shown. */
    public static class ConditionType {
        public final String value;
        public final String label;

        ConditionType(String value, int labelId) {
            this.value = value;
            this.label = ExtendedApplication.getAppContext().getString(labelId);
        }

        /** None (sent as ""), stop-limit, up-trigger, down-trigger and one-cancels-other. */
        public static ConditionType[] getDefault() {
            return new ConditionType[]{
                    new ConditionType("", R.string.orderhistory_type_now),
                    new ConditionType("SL", R.string.orderhistory_type_sl),
                    new ConditionType("UT", R.string.orderhistory_type_ut),
                    new ConditionType("DT", R.string.orderhistory_type_dt),
                    new ConditionType("OCO", R.string.orderhistory_type_oco),
            };
        }

        /** The label of a condition value; null or "" is none. */
        public static String getLabel(String value) {
            String wanted = value == null ? "" : value;
            for (ConditionType type : getDefault()) {
                if (type.value.equals(wanted)) {
                    return type.label;
                }
            }
            return wanted;
        }
    }
}
