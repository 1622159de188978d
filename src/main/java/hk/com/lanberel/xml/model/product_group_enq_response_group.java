/*
 * One entry searched by product_group_enq_response.getLocalizedProductGroupName, which matches
 * group_code and exchange_code and then picks name, name_cht or name_chs.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One product group and its names.
 */
@Root(name = "group", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class product_group_enq_response_group {
    /**
     * Null here matches any exchange in that lookup.
     */
    public String exchange_code;
    public String group_code;
    public String name;
    public String name_cht;
    public String name_chs;
}
