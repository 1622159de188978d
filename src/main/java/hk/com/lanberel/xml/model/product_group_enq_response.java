package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply to product_group_enq: the names of the product groups of each exchange in the three
 * languages.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class product_group_enq_response extends XMLApiResponseMessage {
    @ElementList(inline = false, required = false)
    public ArrayList<product_group_enq_response_group> product_group = new ArrayList<product_group_enq_response_group>();

    /**
     * The group's name in style 1 English, 2 Traditional or 3 Simplified Chinese; the group code
     * itself when the group is unknown or has no such name.
     */
    public String getLocalizedProductGroupName(String exchangeCode, String groupCode, int nameStyle) {
        for (product_group_enq_response_group g : product_group) {
            if (g.group_code != null && g.group_code.equals(groupCode)
                    && (g.exchange_code == null || g.exchange_code.equals(exchangeCode))) {
                String name = nameStyle == 2 ? g.name_cht : nameStyle == 3 ? g.name_chs : g.name;
                if (name != null) {
                    return name;
                }
            }
        }
        return groupCode == null ? "" : groupCode;
    }

}
