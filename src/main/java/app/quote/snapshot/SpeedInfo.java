/*
 * Holds a float speedUp value and two long fields, res1 and res2, and reports a fixed length of
 * 12.
 */
package app.quote.snapshot;

public class SpeedInfo {
    private float speedUp;
    private long res1;
    private long res2;

    public long getRes1() {
        return res1;
    }

    public long getRes2() {
        return res2;
    }

    public float getSpeedUp() {
        return speedUp;
    }

    public int getLength() {
        return 12;
    }

}
