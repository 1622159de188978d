/*
 * Decodes option contract details from a buffer at an offset. The layout is a 2-byte length
 * prefix, four 4-byte dates and two 2-byte chars. Three length-prefixed strings follow, with the
 * exercise price before the third, and the record ends with unit, previous close and hand as ints.
 * Parsing stops silently at the first failed bounds check, so later fields keep their defaults, 0
 * or null. getLength returns the decoded prefix, not the number of bytes consumed.
 */
package app.protocol;

import app.theme.util.ThemeUtils;

/**
 * 期权信息
 */

public class OptionInfo implements app.protocol.SizedElement {
    /**
     * Length prefix from the first two bytes; it stays 0 when the buffer is null or too short.
     */
    public short length = 0;
    /** 权证行权日期*/
    private int optionExerciseDate;
    /** 权证到期日期*/
    private int optionExpireDate;
    /** 权证起始交易日期*/
    private int optionStartDate;
    /** 权证截止交易日期*/
    private int optionEndDate;
    /** 权证类型*/
    private char optionType;
    /** 认购/认沽标志*/
    private char callPut;
    /** 标的证券名称*/
    private String underlyingSecurityName;
    /** 标的证券代码*/
    private String underlyingSecurityCode;
    /** 行权价格*/
    private int exercisePrice;
    /** 证券状态*/
    private String securityStatus;
    /** 权证单位*/
    private int optionUnit;
    /** 昨收*/
    private int preClosePrice;
    private int hand;

    public OptionInfo(byte[] data, int index) {
        // With fewer than 39 bytes after the offset, nothing is read and every field stays
        // default.
        if (data != null && data.length >= index + 39) {
            this.length = ThemeUtils.readShort(data, index);
            index += 2;
            // A zero or negative prefix means no option body follows, so all remaining fields stay
            // default.
            if (this.length <= 0) {
                return;
            }

            this.optionExerciseDate = ThemeUtils.readInt(data, index);
            index += 4;
            this.optionExpireDate = ThemeUtils.readInt(data, index);
            index += 4;
            this.optionStartDate = ThemeUtils.readInt(data, index);
            index += 4;
            this.optionEndDate = ThemeUtils.readInt(data, index);
            index += 4;
            // Joins two bytes low byte first into a char; masking with 0xff00 drops the sign
            // extension, so bytes 0x34, 0x12 give char 0x1234.
            this.optionType = (char) (data[index] & 255 | data[index + 1] << 8 & '\uff00');
            index += 2;
            this.callPut = (char) (data[index] & 255 | data[index + 1] << 8 & '\uff00');
            index += 2;
            // Each string is a one-byte length followed by that many bytes in the platform default
            // charset. A negative length byte (raw value above 127), or a length that runs past
            // the buffer, ends parsing.
            byte len = data[index++];
            if (len < 0 || index + len > data.length) {
                return;
            }
            // A zero length leaves the string null rather than empty.
            if (len > 0) {
                this.underlyingSecurityName = new String(data, index, len);
            }

            index += len;
            // Stops when no byte remains for the code's length prefix.
            if (index >= data.length) {
                return;
            }
            len = data[index++];
            if (len < 0 || index + len > data.length) {
                return;
            }
            if (len > 0) {
                this.underlyingSecurityCode = new String(data, index, len);
            }

            index += len;
            // Five bytes are needed here: four for the exercise price and one for the status
            // length prefix.
            if (index + 5 > data.length) {
                return;
            }
            this.exercisePrice = ThemeUtils.readInt(data, index);
            index += 4;
            len = data[index++];
            if (len < 0 || index + len > data.length) {
                return;
            }
            if (len > 0) {
                this.securityStatus = new String(data, index, len);
            }

            index += len;
            // Twelve bytes cover the three trailing 4-byte ints.
            if (index + 12 > data.length) {
                return;
            }
            this.optionUnit = ThemeUtils.readInt(data, index);
            index += 4;
            this.preClosePrice = ThemeUtils.readInt(data, index);
            index += 4;
            this.hand = ThemeUtils.readInt(data, index);
        }

    }

    public char getCallPut() {
        return this.callPut;
    }

    public int getExercisePrice() {
        return this.exercisePrice;
    }

    public int getHand() {
        return this.hand;
    }

    public int getLength() {
        return this.length;
    }

    public int getOptionEndDate() {
        return this.optionEndDate;
    }

    public int getOptionExerciseDate() {
        return this.optionExerciseDate;
    }

    public int getOptionExpireDate() {
        return this.optionExpireDate;
    }

    public int getOptionStartDate() {
        return this.optionStartDate;
    }

    public char getOptionType() {
        return this.optionType;
    }

    public int getOptionUnit() {
        return this.optionUnit;
    }

    public int getPreClosePrice() {
        return this.preClosePrice;
    }

    public String getSecurityStatus() {
        return this.securityStatus;
    }

    public String getUnderlyingSecurityCode() {
        return this.underlyingSecurityCode;
    }

    public String getUnderlyingSecurityName() {
        return this.underlyingSecurityName;
    }
}
