/*
 * Holds one candlestick bar: open, high, low and close prices, money, total and a date that is
 * either a plain YYYYMMDD day or an intraday stamp. Every date getter splits the stored long the
 * same way. Values below 100000000 are read as YYYYMMDD. Larger values are turned back into
 * YYYYMMDD by date / 10000 + 19900000, and their last four digits hold HHMM.
 */
package app.quote.bar;

/**
 * The date is either YYYYMMDD or, for intraday bars,
 * (YYYYMMDD - 19900000) * 10000 + HHMM.
 */
public class KlineBar {

    /**
     * Example intraday value 3403150930: date / 10000 = 340315, and adding 19900000 gives
     * 20240315, while date % 10000 = 930 gives hour 9 and minute 30.
     */
    private long date;

    /**
     * Prices are kept as long but set only through int setters, so the int casts in the getters
     * return the value that was set.
     */
    private long closePrice;

    private long maxPrice;

    private Number money = 0L;

    private long minPrice;

    private int nationalDebtRatio;

    private long openPrice;

    private Number total;

    private boolean extended = false;

    public int getClosePrice() {
        return (int) closePrice;
    }

    public long getDate() {
        return date;
    }

    /**
     * For 20240315 the plain branch gives 20240315 % 100 = 15; the intraday branch first rebuilds
     * YYYYMMDD, keeps its last six digits and then the last two.
     */
    public int getDateOfDay() {
        if (date < 100000000L) {
            long longDate = date;
            return (int) (longDate % 100);
        } else {
            long longDate = (date / 10000) + 19900000L;
            int dateDayInYear = (int) (longDate % 1000000);
            return dateDayInYear % 100;
        }
    }

    /**
     * Plain day bars carry no time of day, so hour and minute read 0 for them.
     */
    public int getDateOfHour() {
        if (date < 100000000L) {
            return 0;
        }
        long longDate = date;
        int dateMinute = (int) (longDate % 10000);
        return dateMinute / 100;
    }

    public int getDateOfMonth() {
        if (date < 100000000L) {
            long longDate = date;
            return (int) (longDate % 10000) / 100;
        } else {
            long longDate = (date / 10000) + 19900000L;
            int dateDayInYear = (int) (longDate % 10000);
            return dateDayInYear / 100;
        }
    }

    public int getDateOfYear() {
        if (date < 100000000L) {
            return (int) (date / 10000);
        } else {
            return (int) (((date / 10000) + 19900000L) / 10000);
        }
    }

    public int getDateOfminute() {
        if (date < 100000000L) {
            return 0;
        } else {
            long longDate = date;
            return (int) (longDate % 100);
        }
    }

    public int getDate_YYYYMMDD() {
        if (date < 100000000L) {
            return (int) date;
        } else {
            return (int) ((date / 10000) + 19900000L);
        }
    }

    /**
     * Byte length of the bar: 40 when extended is set, otherwise 32.
     */
    public int getLength() {
        return this.extended ? 40 : 32;
    }

    public int getMaxPrice() {
        return (int) maxPrice;
    }

    public int getMinPrice() {
        return (int) minPrice;
    }

    /**
     * total stays null until setTotal runs, and getTotal unboxes it; money reads 0 until setMoney
     * runs. Money is multiplied by 1000 on read, so a stored 5 reads as 5000.
     */
    public long getMoney() {
        return money.longValue() * 1000;
    }

    public int getNationalDebtRatio() {
        return nationalDebtRatio;
    }

    public int getOpenPrice() {
        return (int) openPrice;
    }

    public long getTotal() {
        return total.longValue();
    }

    public void setClosePrice(int closePrice) {
        this.closePrice = closePrice;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public void setOpenPrice(int openPrice) {
        this.openPrice = openPrice;
    }

    public void setTotal(long total) {
        this.total = total;
    }

}
