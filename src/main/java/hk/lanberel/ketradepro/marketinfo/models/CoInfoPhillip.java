package hk.lanberel.ketradepro.marketinfo.models;

/**
 * Reply of the data API's company enquiry (coinfo_enq). coinfo_type 8 carries the long
 * description; the index types 1 to 6 carry rows of caption and two values.
 */
public class CoInfoPhillip {
    public String counter_id;
    public int coinfo_type;
    public String long_desc;
    public String[][] rows;

    public String getLong_desc() {
        return long_desc;
    }
}
