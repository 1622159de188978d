package hk.com.lanberel;

/**
 * What the chart screen shows: the data URL format, the product key ("CODE.MARKET") and the delay
 * type ("0" delayed, "1" real time). AppUtils fills the shared default before opening the chart,
 * and the chart screen reads it when it starts.
 */
public class ChartConfig {

    private static final ChartConfig defaultConfig = new ChartConfig();

    private String urlFormat;
    private String productCode;
    private String delayType;

    public static ChartConfig getDefault() {
        return defaultConfig;
    }

    public String getURLFormat() {
        return urlFormat;
    }

    public void setURLFormat(String urlFormat) {
        this.urlFormat = urlFormat;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getDelayType() {
        return delayType;
    }

    public void setDelayType(String delayType) {
        this.delayType = delayType;
    }
}
