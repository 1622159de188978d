package hk.lanberel.ketradepro.marketinfo.models;

import java.util.ArrayList;

/**
 * Rows of the A/H shares table.
 */
public class AHShares extends ArrayList<AHStock> {
}
