package hk.lanberel.ketradepro.marketinfo.models;

import java.io.Serializable;

/**
 * One listed product: code, name, exchange and kind. type is 1 for an index, 2 for a stock or
 * ETF, 3 for a warrant and 4 for a CBBC.
 */
public class Stock implements Serializable {

    private String code = "";
    private String name = "";
    private String exchangeCode;
    protected String status = "";
    private boolean aShare;
    private boolean hShare;

    public int type;
    public String market;
    public boolean isSHHK;
    public boolean isSZHK;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public void setExchangeCode(String exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Status "S" is the trade server's mark for a suspended product.
     */
    public boolean isSuspended() {
        return "S".equals(status);
    }

    /**
     * True for an A share that has an H-share counterpart in the AH mapping.
     */
    public boolean isAShare() {
        return aShare;
    }

    public void setAShare(boolean aShare) {
        this.aShare = aShare;
    }

    /**
     * True for an H share that has an A-share counterpart in the AH mapping.
     */
    public boolean isHShare() {
        return hShare;
    }

    public void setHShare(boolean hShare) {
        this.hShare = hShare;
    }
}
