package hk.lanberel.ketradepro.marketinfo.models;

import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.price.PriceStreamingManager;

import java.util.HashMap;

/**
 * One company listed both as an H share (HKEX, HKD) and an A share (Shanghai or Shenzhen, RMB).
 * premium is the H price over the A price converted to HKD, in percent.
 */
public class AHStock {
    private String hCode = "";
    private String aCode = "";
    private String name = "";

    public double hNominal;
    public double aNominal;
    public double hChangePer;
    public double aChangePer;
    public double premium;
    /**
     * Market-info server answer for the row: "OK"/"OK1" real time, anything else delayed.
     */
    public String response;

    /**
     * HKD for one RMB; negative until set or derived.
     */
    private double rateRMBToHKD = -1;

    public String gethCode() {
        return hCode;
    }

    public String getaCode() {
        return aCode;
    }

    /**
     * Name with the two codes, e.g. "PING AN\n02318 / 601318".
     */
    public String getFormatedNameString() {
        return String.format("%s\n%s / %s", name, hCode, aCode);
    }

    /**
     * The exchange rate implied by the row as loaded: premium = (H - A x rate) / (A x rate) x 100,
     * so rate = H / (A x (1 + premium / 100)). Gives -1 when the prices cannot give a rate.
     */
    public double deriveRMBToHKD() {
        if (aNominal <= 0 || hNominal <= 0 || premium <= -100) {
            return -1;
        }
        return hNominal / (aNominal * (1 + premium / 100.0));
    }

    public void setRateRMBToHKD(double rate) {
        this.rateRMBToHKD = rate;
    }

    /**
     * Takes both nominal prices from streamed quote maps and recomputes the premium at the rate
     * set with setRateRMBToHKD. A map without a price leaves that side as it was.
     */
    public void updateQuoteFromPriceDictLiteWithHPrice(HashMap<Integer, String> hDict, HashMap<Integer, String> aDict) {
        String h = hDict.get(PriceStreamingManager.nominalTag);
        String a = aDict.get(PriceStreamingManager.nominalTag);
        if (h != null) {
            hNominal = NumberFormatter.parseDouble(h);
        }
        if (a != null) {
            aNominal = NumberFormatter.parseDouble(a);
        }
        if (rateRMBToHKD > 0 && aNominal > 0) {
            double aInHKD = aNominal * rateRMBToHKD;
            premium = (hNominal - aInHKD) / aInHKD * 100.0;
        }
    }
}
