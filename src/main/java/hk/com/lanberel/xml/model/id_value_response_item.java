package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One id / title / value row of an id_value_response.
 */
@Root(name = "item", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class id_value_response_item {
    public String id;
    public String title;
    public String value;
}
