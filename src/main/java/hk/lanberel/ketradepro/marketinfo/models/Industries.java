/*
 * Wraps the industries reply; getIndustries returns the held list itself, null until set.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import java.util.ArrayList;

/**
 * Reply of the industries request.
 */
public class Industries {
    private ArrayList<Industry> industries;

    public ArrayList<Industry> getIndustries() {
        return industries;
    }
}
