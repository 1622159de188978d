/*
 * Carries one record's day, period, period count, size, begin position and security code, and
 * reports a fixed length of 20 through SizedElement.
 */
package app.quote.bar;

import app.protocol.SecurityCode;
import app.protocol.SizedElement;

public class PeriodRecord implements SizedElement {

    private short day;
    private int beginPosition;
    private short period;
    private short periodNum;
    private short size;

    private SecurityCode codeInfo;

    /**
     * beginPosition is stored as int and widened to long here, so the value stays within the int
     * range that the setter accepts.
     */
    public long getBeginPosition() {
        return beginPosition;
    }

    public SecurityCode getCodeInfo() {
        return codeInfo;
    }

    public short getDay() {
        return day;
    }

    public short getPeriod() {
        return period;
    }

    public short getPeriodNum() {
        return periodNum;
    }

    public short getSize() {
        return size;
    }

    public void setBeginPosition(int beginPosition) {
        this.beginPosition = beginPosition;
    }

    public void setCodeInfo(SecurityCode codeInfo) {
        this.codeInfo = codeInfo;
    }

    public void setDay(short day) {
        this.day = day;
    }

    public void setPeriod(short period) {
        this.period = period;
    }

    public void setPeriodNum(short periodNum) {
        this.periodNum = periodNum;
    }

    public void setSize(short size) {
        this.size = size;
    }

    /**
     * Constant 20, whatever the field values are and whether codeInfo is set or not.
     */
    @Override
    public int getLength() {
        return 20;
    }

}
