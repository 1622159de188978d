/*
 * Groups ext1, a stop flag and a SpeedInfo, and reports a fixed length of 20 bytes.
 */
package app.quote.snapshot;

public class ExtInfo {

    private long ext1;

    private long stopFlag;

    private SpeedInfo speed;

    public long getExt1() {
        return ext1;
    }

    public SpeedInfo getSpeed() {
        return speed;
    }

    public long getStopFlag() {
        return stopFlag;
    }

    public int getLength() {
        return 20;
    }

}
