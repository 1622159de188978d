package hk.com.lanberel.xml.model;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The order being entered or acted on in the order ticket and the order action dialogs; passed
 * between screens as a Serializable extra.
 */
public class OrderInputOrderModel extends order_response_order {

    private static final long serialVersionUID = 1L;

    /**
     * Copies every field of the given order (its trades list is shared, not cloned).
     */
    public void copyFrom(order_response_order source) {
        if (source == null) {
            return;
        }
        for (Class<?> c = order_response_order.class; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(this, field.get(source));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
