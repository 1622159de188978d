/*
 * Plain holder for trade status values that callers fill through setters. It parses nothing
 * itself, and its encoded record size depends on the configured protocol type.
 */
package app.protocol;

import client.config.ClientConfig;

/**
 * 交易状态
 */

public class TradeStatus {
    /** 最新价*/
    private long current;
    /** 内盘*/
    private long inside;
    /** 外盘*/
    private long outside;
    private int data1;
    /** 交易状态*/
    private byte tradeState;
    private int data2;
    /** 交易时间*/
    private int time;
    private short second;

    /** 交易状态数据的长度，取决于协议类型*/
    public static int getLength() {
        // Protocol type 64 uses a 36-byte record and any other type 24 bytes; the ClientConfig
        // singleton is read on each call.
        return ClientConfig.getInstance().getProtocolType() == 64 ? 36 : 24;
    }

    public long getCurrent() {
        return this.current;
    }

    public int getData1() {
        return this.data1;
    }

    public int getData2() {
        return this.data2;
    }

    public long getInside() {
        return this.inside;
    }

    public long getOutside() {
        return this.outside;
    }

    public short getSecond() {
        return this.second;
    }

    public int getTime() {
        return this.time;
    }

    public byte getTradeState() {
        return this.tradeState;
    }

    /**
     * This setter and those for inside and outside take an int and widen it to long, so values
     * outside int range cannot be stored through them, although the getters return long.
     */
    public void setCurrent(int current) {
        this.current = (long) current;
    }

    public void setData1(int data1) {
        this.data1 = data1;
    }

    public void setData2(int data2) {
        this.data2 = data2;
    }

    public void setInside(int inside) {
        this.inside = (long) inside;
    }

    public void setOutside(int outside) {
        this.outside = (long) outside;
    }

    public void setSecond(short second) {
        this.second = second;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setTradeState(byte tradeState) {
        this.tradeState = tradeState;
    }
}
