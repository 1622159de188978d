package hk.com.lanberel.price;

/**
 * Quote-map keys (format 101 tags) that PriceSubscriber writes for the PMP stream's field ids:
 * 1 name, 18/9 nominal, 7 high, 8 low, 13 open, 10 turnover in thousands, 5/6 bid/ask,
 * 15/16 bid/ask volume, 9 minus 11 (previous close) the change, and the two depth lists.
 */
public class PriceFieldIds {
    public static final Integer FIELD_1 = PriceStreamingManager.KEY_MESSAGE;
    public static final Integer FIELD_18_9 = PriceStreamingManager.KEY_PLACEHOLDER;
    public static final Integer FIELD_7 = PriceStreamingManager.FIELD_5;
    public static final Integer FIELD_8 = PriceStreamingManager.FIELD_6;
    public static final Integer FIELD_13 = PriceStreamingManager.FIELD_4;
    public static final Integer FIELD_10 = PriceStreamingManager.FIELD_11;
    public static final Integer FIELD_5 = PriceStreamingManager.FIELD_7;
    public static final Integer FIELD_6 = PriceStreamingManager.FIELD_8;
    public static final Integer FIELD_15 = PriceStreamingManager.FIELD_12;
    public static final Integer FIELD_16 = PriceStreamingManager.FIELD_13;
    public static final Integer FIELD_SPREAD = PriceStreamingManager.FIELD_15;
    /** The stream topic the line came from, e.g. "\\00005". */
    public static final Integer SYMBOL = PriceStreamingManager.FIELD_93;
    public static final Integer FIELD_RANGE_A = PriceStreamingManager.KEY_BID;
    public static final Integer FIELD_RANGE_B = PriceStreamingManager.KEY_ASK;
}
