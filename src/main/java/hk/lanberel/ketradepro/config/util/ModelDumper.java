/*
 * Builds a one-line text of an object for logging by walking it recursively. Plain values are
 * appended as they are, collections item by item in brackets, and other objects as their simple
 * class name with each public instance field as name=value. Past depth 3 the value's own toString
 * is used instead.
 */
package hk.lanberel.ketradepro.config.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Text of a model for the debug logs: its class and public field values, "Name{a=1, b=x}";
 * lists and maps item by item.
 */
public class ModelDumper {

    private ModelDumper() {
    }

    public static String dump(Object model) {
        StringBuilder out = new StringBuilder();
        dump(model, out, 0);
        return out.toString();
    }

    /**
     * Depth counts levels below the top object; a value at depth 4 is written with toString rather
     * than walked, which ends long or looping chains.
     */
    private static void dump(Object value, StringBuilder out, int depth) {
        if (value == null || value instanceof CharSequence || value instanceof Number
                || value instanceof Boolean || value instanceof Enum || value instanceof Character
                || depth > 3) {
            out.append(value);
            return;
        }
        if (value instanceof Collection) {
            out.append('[');
            boolean first = true;
            for (Object item : (Collection<?>) value) {
                if (!first) {
                    out.append(", ");
                }
                first = false;
                dump(item, out, depth + 1);
            }
            out.append(']');
            return;
        }
        // A map is written with its own toString, not entry by entry.
        if (value instanceof Map) {
            out.append(value);
            return;
        }
        out.append(value.getClass().getSimpleName()).append('{');
        boolean first = true;
        for (Field field : value.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            if (!first) {
                out.append(", ");
            }
            first = false;
            out.append(field.getName()).append('=');
            try {
                dump(field.get(value), out, depth + 1);
            } catch (IllegalAccessException e) {
                // A field that cannot be read shows as '?', and the dump goes on with the next
                // field.
                out.append('?');
            }
        }
        out.append('}');
    }
}
