package hk.lanberel.ketradepro.marketinfo.models;

/**
 * One row of the related warrants / CBBCs list: three call (bull) codes and three put (bear)
 * codes.
 */
public class CoInfoRelatedItem {
    public final String[] leftItems;
    public final String[] rightItems;

    public CoInfoRelatedItem(String left0, String left1, String left2, String right0, String right1, String right2) {
        leftItems = new String[]{left0, left1, left2};
        rightItems = new String[]{right0, right1, right2};
    }
}
