package hk.com.lanberel.xml.model;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Filters option lists (order types, validities, conditions) by a rule that the user setting
 * supplies per exchange.
 */
public class ListFilter {

    public interface ListFilterInterface {
        /** True drops the item. */
        boolean shouldFilter(Object object);
    }

    private static final ListFilterInterface DEFAULT = new ListFilterInterface() {
        @Override
        public boolean shouldFilter(Object object) {
            return false;
        }
    };

    /** Keeps everything. */
    public static ListFilterInterface getDefault() {
        return DEFAULT;
    }

    /** A new list of the items the filter keeps, in their order. */
    public static <T> ArrayList<T> filterArray(T[] array, ListFilterInterface filter) {
        return filterArray(array == null ? null : new ArrayList<T>(Arrays.asList(array)), filter);
    }

    /** A new list of the items the filter keeps, in their order. */
    public static <T> ArrayList<T> filterArray(ArrayList<T> list, ListFilterInterface filter) {
        ArrayList<T> result = new ArrayList<T>();
        if (list == null) {
            return result;
        }
        for (T item : list) {
            if (filter == null || !filter.shouldFilter(item)) {
                result.add(item);
            }
        }
        return result;
    }

}
