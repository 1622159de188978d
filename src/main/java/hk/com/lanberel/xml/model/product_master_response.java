/*
 * Maps a "message" reply holding a wrapped list of product_master_response_product entries; strict
 * = false ignores unknown elements, and a missing wrapper leaves products null.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class product_master_response extends XMLApiResponseMessage {

	@ElementList(inline = false, required = false)
	public ArrayList<product_master_response_product> products;

	public product_master_response() {
		super();

		if (products != null) {
			String message = "XMLApiResponseMessage " + product_master_response.class + " : " + products;
		}
	}

	@Override
	public void validate() {

		if (products != null) {
			String message = "XMLApiResponseMessage " + product_master_response.class + " : " + products;
		}
	}

}
