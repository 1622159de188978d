/*
 * Keeps each setting as the server's raw text and answers typed questions through four private
 * parsers shared by the accessors: yes for Y/true flags, toInt for numbers with a fallback, split
 * and contains for comma lists, and forExchange for per-exchange lists. Most accessors parse on
 * each call, so a field changed later is seen at once. The two filter factories instead parse when
 * they are built. Accessors named like a field, and the getXxx methods, just return that field.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.OrderTypeRegistry.ConditionType;
import hk.com.lanberel.OrderTypeRegistry.OrderValidity;

import java.util.Arrays;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * The settings the trade server sends after login (reply to user_setting). Each setting is an
 * element named as the field; absent ones keep the defaults below, which also serve before login.
 * Lists are comma-separated; per-exchange lists are "EX:a,b;EX2:c".
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class user_setting_response extends XMLApiResponseMessage {

    /**
     * Used by getMobileDisclaimerURL only while MobileDisclaimerURL is null.
     */
    private static final String DEFAULT_MOBILE_DISCLAIMER_URL =
            "https://ws.vendor.example:9443/r/rd?platform=Android&id=7&lang=";

    /** "S" securities account, "D" derivatives account. */
    public String AccountMode = "S";
    public String DefaultExchange = "HKEX";
    public String SessionID;
    public String LoginDisclaimerAgreeButtonRight = "Y";
    public String SkipAgreedMobDisclaimer = "N";
    public String MobDisclaimerVersion = "0";
    public String MobileDisclaimerURL;
    public String MobileDisclaimerURLExtra;
    public String MobileCMEAgreement4AURL;
    public String MobileCMEAgreement7URL;
    /** Milliseconds; 0 turns the portfolio auto refresh off. */
    public String PortfolioAutoRefreshTimeInterval = "0";
    public String DefaultComfirmationTimeout = "0";
    /**
     * Read through OrderExpiryDateOffset(), whose own fallback is 0, not 30: text such as "abc"
     * gives 0, and " 45 " gives 45 after trimming.
     */
    public String OrderExpiryDateOffset = "30";
    public String OrderExpiryDateOffsetIncHoliday = "0";
    /** Order validity codes not offered, per exchange. */
    public String SeOrderValidityFilter = "";
    /** Condition codes not offered. */
    public String ConditionOrderTypesFilter = "";
    public String CreditLimitCode = "TRADING-LIMIT";
    public String SettingConditionDisabled = "N";
    public String SecOrderInputShowTotalAmount = "Y";
    public String FUTURES_CONDITION_ORDER_SUPPORT = "N";
    /**
     * A single switch for all exchanges; ConditionOrderEnabledForExchange reads only
     * ConditionOrderEnabledExchanges, and the two are not combined here.
     */
    public String ExchangeConditionOrderEnabled = "Y";
    public String ConditionOrderEnabledExchanges = "HKEX";
    public String ConditionSLVisible = "Y";
    public String LotCalcuationEnabled = "Y";
    public String CCOGPriceEnabled = "N";
    public String QuoteCheckProductSuspend = "N";
    public String SecQuoteZoomSupported = "N";
    /**
     * Matched by shouldChartSupported item by item after trimming and case-sensitively, so "HKEX,
     * US" matches US but not us.
     */
    public String ChartSupportedExchanges = "HKEX,SHA,SZA,US";
    public String PriceFilterAfterSearchExchanges = "";

    public String PriceAPIHost = "price-server.example";
    public String PriceAPIPort = "18011";
    public String PriceToken = "";
    public String PriceQuoteDefaultEmptyString = "-";
    /** Quote tags shown, per exchange; an exchange not listed shows every tag. */
    public String PriceQuoteTagFilter = "";
    public String PriceConnectionErrorPromptEnabled = "Y";
    public String MobileGatewayPricefeedEnabled = "N";
    public String AlternatePriceAPIInfoSupported = "N";
    public String AlternatePriceAPIInfoToken = "";
    public String OptionMasterRetryConnection = "N";
    /** The PMP quote server the topic subscriber connects to. */
    public String PmpServerURL;
    public String DZHSSOEnabled = "N";
    public String DZHIQuoteMeterBaseURL;
    public String QuoteMeterSiteCode;
    public String QuoteMeterSecretKey;
    public String WebAPIDataServerDomain = "https://webapi.vendor.example";
    public String FDURLFormatCfg;
    public String LanberelFDServiceV2Token = "";
    public String LanberelPQV2DefaultUsername;
    public String LanberelReutersMarketDataEnabledExchanges = "";
    /** Per exchange: entitlement code. */
    public String LanberelReutersExchangeEntitlement = "";
    /** Per exchange: market depth levels. */
    public String LanberelReutersMarketDepth = "";
    public String IndexBarUseLanberelPriceServer = "N";
    public String IndexBarUseLanberelForceToUseRealTime = "N";
    public String IndexBarHiddenStreamingLanberelProductID = "";
    /** "code=url format" pairs joined by ";", "*" for every other code. */
    public String NVChartURLMapping;
    public String POSANGFileUploadReferer;
    public String POSANGFileUploadTrustAllEnabledAndroid = "N";
    public String SoftwareTokenTokenStoreURLAndroid;
    public String SoftwareTokenTokenAppIdAndroid;
    public String SoftwareTokenEncryptionKeyAndroid;
    public String SoftwareTokenHelpPageLink;

    public static String getDefaultMobileDisclaimerURL() {
        return DEFAULT_MOBILE_DISCLAIMER_URL;
    }

    /**
     * Any value other than "D", null included, counts as securities, so exactly one of this and
     * isDerivativesMode is true.
     */
    public boolean isSecuritiesMode() {
        return !"D".equals(AccountMode);
    }

    public boolean isDerivativesMode() {
        return "D".equals(AccountMode);
    }

    public boolean SkipAgreedMobDisclaimer() {
        return yes(SkipAgreedMobDisclaimer);
    }

    /**
     * Non-numeric text such as "1.2" gives 0.
     */
    public int MobDisclaimerVersion() {
        return toInt(MobDisclaimerVersion, 0);
    }

    /**
     * A null field falls back to the built-in URL; an empty string sent by the server is returned
     * as it is.
     */
    public String getMobileDisclaimerURL() {
        return MobileDisclaimerURL != null ? MobileDisclaimerURL : DEFAULT_MOBILE_DISCLAIMER_URL;
    }

    public String getMobileDisclaimerURLExtra() {
        return MobileDisclaimerURLExtra;
    }

    public String getMobileCMEAgreement4AURL() {
        return MobileCMEAgreement4AURL;
    }

    public String getMobileCMEAgreement7URL() {
        return MobileCMEAgreement7URL;
    }

    /**
     * Non-numeric text also gives 0, which has the same effect as turning refresh off.
     */
    public int getPortfolioAutoRefreshTimeInterval() {
        return toInt(PortfolioAutoRefreshTimeInterval, 0);
    }

    public String getDefaultComfirmationTimeout() {
        return DefaultComfirmationTimeout;
    }

    public int OrderExpiryDateOffset() {
        return toInt(OrderExpiryDateOffset, 0);
    }

    public int OrderExpiryDateOffsetIncHoliday() {
        return toInt(OrderExpiryDateOffsetIncHoliday, 0);
    }

    /** Drops the validities listed for the exchange. */
    public ListFilter.ListFilterInterface getSeOrderValidityFilter(String exchangeCode) {
        // Parsed once here, so a later change to SeOrderValidityFilter does not reach a filter
        // already handed out.
        final String[] dropped = forExchange(SeOrderValidityFilter, exchangeCode);
        return new ListFilter.ListFilterInterface() {
            @Override
            public boolean shouldFilter(Object object) {
                // Null means the exchange has no entry, so nothing is dropped; with "HKEX:X,Y" and
                // HKEX, a validity whose code is Y is filtered out.
                return dropped != null && object instanceof OrderValidity
                        && Arrays.asList(dropped).contains(((OrderValidity) object).code);
            }
        };
    }

    /** Drops the condition types listed. */
    public ListFilter.ListFilterInterface getConditionOrderTypesFilter() {
        // split returns an empty array for blank text, never null, so no null check is needed
        // below.
        final String[] dropped = split(ConditionOrderTypesFilter);
        return new ListFilter.ListFilterInterface() {
            @Override
            public boolean shouldFilter(Object object) {
                // Objects that are not a ConditionType are never filtered.
                return object instanceof ConditionType
                        && Arrays.asList(dropped).contains(((ConditionType) object).value);
            }
        };
    }

    public String CreditLimitCode() {
        return CreditLimitCode;
    }

    public String SettingConditionDisabled() {
        return SettingConditionDisabled;
    }

    public boolean SecOrderInputShowTotalAmount() {
        return yes(SecOrderInputShowTotalAmount);
    }

    public boolean FUTURES_CONDITION_ORDER_SUPPORT() {
        return yes(FUTURES_CONDITION_ORDER_SUPPORT);
    }

    public boolean ExchangeConditionOrderEnabled() {
        return yes(ExchangeConditionOrderEnabled);
    }

    /**
     * An exact, case-sensitive match against one whole comma-separated item; a null code gives
     * false.
     */
    public boolean ConditionOrderEnabledForExchange(String exchangeCode) {
        return contains(ConditionOrderEnabledExchanges, exchangeCode);
    }

    public boolean ConditionSLVisible() {
        return yes(ConditionSLVisible);
    }

    public boolean LotCalcuationEnabled() {
        return yes(LotCalcuationEnabled);
    }

    public boolean CCOGPriceEnabled() {
        return yes(CCOGPriceEnabled);
    }

    public boolean QuoteCheckProductSuspend() {
        return yes(QuoteCheckProductSuspend);
    }

    public boolean SecQuoteZoomSupported() {
        return yes(SecQuoteZoomSupported);
    }

    public boolean shouldChartSupported(String exchangeCode) {
        return contains(ChartSupportedExchanges, exchangeCode);
    }

    public boolean shouldApplyPriceFilterAfterSearch(String exchangeCode) {
        return contains(PriceFilterAfterSearchExchanges, exchangeCode);
    }

    public String PriceQuoteDefaultEmptyString() {
        return PriceQuoteDefaultEmptyString;
    }

    /** True when the exchange has a tag filter at all. */
    public boolean PriceQuoteTagFilteredForExchange(String exchangeCode) {
        // Non-null even for an empty list, so "HKEX:" makes HKEX count as filtered.
        return forExchange(PriceQuoteTagFilter, exchangeCode) != null;
    }

    /** True when the tag is to be shown for the exchange. */
    public boolean PriceQuoteTagFilteredForExchange(String exchangeCode, String tag) {
        // With "HKEX:A,B", tag B is shown and tag C is not; an exchange with no entry shows every
        // tag; "HKEX:" shows none.
        String[] shown = forExchange(PriceQuoteTagFilter, exchangeCode);
        return shown == null || Arrays.asList(shown).contains(tag);
    }

    public boolean PriceConnectionErrorPromptEnabled() {
        return yes(PriceConnectionErrorPromptEnabled);
    }

    public boolean MobileGatewayPricefeedEnabled() {
        return yes(MobileGatewayPricefeedEnabled);
    }

    public boolean AlternatePriceAPIInfoSupported() {
        return yes(AlternatePriceAPIInfoSupported);
    }

    public String AlternatePriceAPIInfoToken() {
        return AlternatePriceAPIInfoToken;
    }

    /**
     * Never returns null; unlike the other getters it falls back to "N".
     */
    public String optionMasterRetryConnection() {
        return OptionMasterRetryConnection == null ? "N" : OptionMasterRetryConnection;
    }

    public boolean DZHSSOEnabled() {
        return yes(DZHSSOEnabled);
    }

    public String DZHIQuoteMeterBaseURL() {
        return DZHIQuoteMeterBaseURL;
    }

    public String WebAPIDataServerDomain() {
        return WebAPIDataServerDomain;
    }

    public String FDURLFormatCfg() {
        return FDURLFormatCfg;
    }

    public String LanberelFDServiceV2Token() {
        return LanberelFDServiceV2Token;
    }

    /** The price feed hands a fresh fundamentals token on its system channel. */
    public void updateLanberelFDServiceV2TokenFromPriceFeed(String token) {
        // A null or empty token is ignored, so a push without a token keeps the one already held.
        if (token != null && token.length() > 0) {
            LanberelFDServiceV2Token = token;
        }
    }

    public String LanberelPQV2DefaultUsername() {
        return LanberelPQV2DefaultUsername;
    }

    public boolean LanberelReutersMarketDataEnabledForExchange(String exchangeCode) {
        return contains(LanberelReutersMarketDataEnabledExchanges, exchangeCode);
    }

    public String LanberelReutersEntitlementForExchange(String exchangeCode) {
        String[] values = forExchange(LanberelReutersExchangeEntitlement, exchangeCode);
        // Only the first value is used: "HKEX:E1,E2" gives E1, and an unlisted exchange or an
        // empty list gives null.
        return values == null || values.length == 0 ? null : values[0];
    }

    public String LanberelReutersMarketDepthForExchange(String exchangeCode) {
        String[] values = forExchange(LanberelReutersMarketDepth, exchangeCode);
        return values == null || values.length == 0 ? null : values[0];
    }

    public boolean IndexBarUseLanberelPriceServer() {
        return yes(IndexBarUseLanberelPriceServer);
    }

    public boolean IndexBarUseLanberelForceToUseRealTime() {
        return yes(IndexBarUseLanberelForceToUseRealTime);
    }

    public String IndexBarHiddenStreamingLanberelProductID() {
        return IndexBarHiddenStreamingLanberelProductID;
    }

    public boolean IsIndexBarHiddenStreamingLanberelProductID(String productId) {
        // The product id must equal one whole comma-separated item; part of an item does not
        // match.
        return contains(IndexBarHiddenStreamingLanberelProductID, productId);
    }

    /**
     * Looks up the product's URL format in "code=fmt" pairs: with "A=f1;*=f2", code A gives f1,
     * code B gives f2, and a setting without "*" gives null for B.
     */
    public String NVChartURLMapping(String productCode) {
        if (NVChartURLMapping == null) {
            return null;
        }
        String fallback = null;
        // An exact match returns at once, whether it comes before or after the "*" pair; if
        // several "*" pairs appear, the last one wins.
        for (String pair : NVChartURLMapping.split(";")) {
            // The first '=' splits the pair, so the format part may itself contain '='.
            int eq = pair.indexOf('=');
            // Pairs without '=' are skipped rather than treated as a code.
            if (eq < 0) {
                continue;
            }
            String code = pair.substring(0, eq).trim();
            if (code.equals(productCode)) {
                return pair.substring(eq + 1).trim();
            }
            if (code.equals("*")) {
                fallback = pair.substring(eq + 1).trim();
            }
        }
        return fallback;
    }

    public String POSANGFileUploadReferer() {
        return POSANGFileUploadReferer;
    }

    public boolean POSANGFileUploadTrustAllEnabledAndroid() {
        return yes(POSANGFileUploadTrustAllEnabledAndroid);
    }

    public String getSoftwareTokenTokenStoreURLAndroid() {
        return SoftwareTokenTokenStoreURLAndroid;
    }

    public String getSoftwareTokenTokenAppIdAndroid() {
        return SoftwareTokenTokenAppIdAndroid;
    }

    public String getSoftwareTokenEncryptionKeyAndroid() {
        return SoftwareTokenEncryptionKeyAndroid;
    }

    public String getSoftwareTokenHelpPageLink() {
        return SoftwareTokenHelpPageLink;
    }

    /**
     * Y or true in any case turns the flag on; anything else, null included, turns it off, so a
     * field defaulting to "Y" is switched off by the server sending "N" or "1".
     */
    private static boolean yes(String value) {
        return "Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * A null value throws inside the try, so null, "" and "1.5" all give the fallback, while " 30
     * " gives 30.
     */
    private static int toInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Throwable e) {
            return fallback;
        }
    }

    /**
     * Returns a fresh empty array rather than null for null or blank text, so callers can pass the
     * result straight to Arrays.asList.
     */
    private static String[] split(String list) {
        if (list == null || list.trim().length() == 0) {
            return new String[0];
        }
        // Items are trimmed, but empty items are kept: "A,,B" gives three entries.
        String[] items = list.split(",");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
        }
        return items;
    }

    /**
     * A null item never matches, even if the list has blank entries.
     */
    private static boolean contains(String list, String item) {
        return item != null && Arrays.asList(split(list)).contains(item);
    }

    /** The list given for the exchange in a "EX:a,b;EX2:c" setting, or null when none is. */
    private static String[] forExchange(String perExchange, String exchangeCode) {
        // A null setting or exchange gives null, which callers read as "no entry".
        if (perExchange == null || exchangeCode == null) {
            return null;
        }
        for (String part : perExchange.split(";")) {
            int colon = part.indexOf(':');
            // colon > 0 skips entries with no name before the colon; names are trimmed and matched
            // case-sensitively, and the first match wins.
            if (colon > 0 && part.substring(0, colon).trim().equals(exchangeCode)) {
                return split(part.substring(colon + 1));
            }
        }
        return null;
    }

}
