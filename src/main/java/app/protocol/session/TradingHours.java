/*
 * Holds one trading session as a pair of short open and close times; getLength reports a 4-byte
 * encoded size, two bytes each.
 */
package app.protocol.session;

import java.io.Serializable;

/**
 * 交易时段
 */

public class TradingHours implements Serializable {
    private short openTime;
    private short closeTime;

    public TradingHours(short openTime, short closeTime) {
        // Both values are stored as given, with no ordering or range check.
        this.openTime = openTime;
        this.closeTime = closeTime;
    }

    public short getCloseTime() {
        return this.closeTime;
    }

    public short getOpenTime() {
        return this.openTime;
    }

    public int getLength() {
        return 4;
    }

    public void setCloseTime(short closeTime) {
        this.closeTime = closeTime;
    }

    public void setOpenTime(short openTime) {
        this.openTime = openTime;
    }
}
