/*
 * Holds a screen's order rows and produces filtered, sorted copies of them. The setters record a
 * status filter and three sort choices. applySortingAndFiltering copies the rows whose
 * order_status matches the filter, sorts the copy with a single comparator and passes the settings
 * on to it. The copy holds the same order objects as this list.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The rows of an order list screen, with the status filter and the one active sort the screen
 * chose; applySortingAndFiltering gives the rows to show.
 */
public class order_history extends ArrayList<order_response_order> {

    private static final long serialVersionUID = 1L;

    /** Time sort: newest first (Descending, down arrow) or oldest first (Ascending, up arrow). */
    public static class OrderTimeSorting {
        public static final int None = 0;
        public static final int Descending = 1;
        public static final int Ascending = 2;
    }

    /** Status sort: grouped by order status in OrderFilterType order. */
    public static class OrderStatusSorting {
        public static final int None = 0;
        public static final int ByStatus = 1;
    }

    /** Buy/sell sort: buys first or sells first. */
    public static class OrderBuySellSorting {
        public static final int None = 0;
        public static final int BuyFirst = 1;
        public static final int SellFirst = 2;
    }

    /** Order status codes as the server sends them; ALL keeps every row. */
    public static class OrderFilterType {
        public static final String ALL = "ALL";
        public static final String NEW = "NEW";
        public static final String WA = "WA";
        public static final String PRO = "PRO";
        public static final String Q = "Q";
        public static final String PEX = "PEX";
        public static final String FEX = "FEX";
        public static final String CAN = "CAN";
        public static final String REJ = "REJ";

        /**
         * Rank order for status sorting: a status's index here is its rank, and any code not
         * listed ranks after all of them.
         */
        static final String[] ORDER = { NEW, WA, PRO, Q, PEX, FEX, CAN, REJ };
    }

    private String statusFilter = OrderFilterType.ALL;
    private int timeSorting = OrderTimeSorting.None;
    private int statusSorting = OrderStatusSorting.None;
    private int buySellSorting = OrderBuySellSorting.None;

    public static order_history orderHistoryFrom_order_response_order(ArrayList<order_response_order> orders) {
        order_history history = new order_history();
        if (orders != null) {
            history.addAll(orders);
        }
        return history;
    }

    public void setOrderStatusFilter(String filter) {
        // Null resets the filter to ALL, so the filter check below never calls equals on a null
        // filter.
        statusFilter = filter == null ? OrderFilterType.ALL : filter;
    }

    public void setOrderTimeSorting(int sorting) {
        timeSorting = sorting;
    }

    public void setOrderStatusSorting(int sorting) {
        statusSorting = sorting;
    }

    public void setOrderBuySellSorting(int sorting) {
        buySellSorting = sorting;
    }

    /**
     * A new history of the rows that pass the status filter, sorted by the chosen order; rows
     * that compare equal keep the server's order.
     */
    public order_history applySortingAndFiltering() {
        order_history result = new order_history();
        for (order_response_order order : this) {
            // An order with a null status passes only under ALL, because equals is called on the
            // filter string and not on the order's field.
            if (OrderFilterType.ALL.equals(statusFilter) || statusFilter.equals(order.order_status)) {
                result.add(order);
            }
        }
        Comparator<order_response_order> comparator = null;
        // Only one sort applies. Time wins over status and status wins over buy/sell, so a later
        // choice has no effect while an earlier one is set.
        if (timeSorting != OrderTimeSorting.None) {
            // Descending gives -1, which reverses the plain string comparison so that larger time
            // strings come first.
            final int sign = timeSorting == OrderTimeSorting.Ascending ? 1 : -1;
            comparator = new Comparator<order_response_order>() {
                @Override
                public int compare(order_response_order a, order_response_order b) {
                    // A missing time compares as the empty string, so those rows sort first when
                    // ascending and last when descending.
                    return sign * text(timeOf(a)).compareTo(text(timeOf(b)));
                }
            };
        } else if (statusSorting != OrderStatusSorting.None) {
            comparator = new Comparator<order_response_order>() {
                @Override
                public int compare(order_response_order a, order_response_order b) {
                    // Example: NEW ranks 0 and CAN ranks 6, so a NEW row sorts before a CAN row;
                    // unknown or null statuses rank 8 and go last.
                    return statusRank(a.order_status) - statusRank(b.order_status);
                }
            };
        } else if (buySellSorting != OrderBuySellSorting.None) {
            final String first = buySellSorting == OrderBuySellSorting.BuyFirst ? "B" : "S";
            comparator = new Comparator<order_response_order>() {
                @Override
                public int compare(order_response_order a, order_response_order b) {
                    // Rows with the chosen flag score 0 and all others score 1. Under SellFirst,
                    // for example, an S row sorts ahead of B, null or unknown flags, and those
                    // rows keep their relative order.
                    return (first.equals(a.bs_flag) ? 0 : 1) - (first.equals(b.bs_flag) ? 0 : 1);
                }
            };
        }
        if (comparator != null) {
            // Collections.sort is stable and does not reorder equal elements, which is what keeps
            // tied rows in their filtered server order.
            Collections.sort(result, comparator);
        }
        result.statusFilter = statusFilter;
        result.timeSorting = timeSorting;
        result.statusSorting = statusSorting;
        result.buySellSorting = buySellSorting;
        return result;
    }

    private static String timeOf(order_response_order order) {
        // An order that was never updated is timed by its creation time.
        return order.updated_time != null ? order.updated_time : order.create_time;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static int statusRank(String status) {
        for (int i = 0; i < OrderFilterType.ORDER.length; i++) {
            if (OrderFilterType.ORDER[i].equals(status)) {
                return i;
            }
        }
        return OrderFilterType.ORDER.length;
    }

}
