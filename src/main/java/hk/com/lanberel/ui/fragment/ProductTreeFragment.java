/*
 * Fetches the whole product master from the trade server and turns it into a three-level tree of
 * exchanges, product groups and products for a list picker. initContent first has the subclass
 * build its list view and adapter, then registers for replies and sends the request. onResponse2
 * passes only a full product master reply on to buildTree, which clears and refills the shared
 * nodes and items lists in place and then tells the list's adapter to redraw. Exchange names come
 * from the session's exchange master and group names from its product groups.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.example.androidtreeviewdemo.treeview.TreeElement;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.exchange_master_response_exchange;
import hk.com.lanberel.xml.model.product_master_response;
import hk.com.lanberel.xml.model.product_master_response_product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Product picker as a tree: exchanges, their product groups, then the products. Subclasses build
 * the list view and its adapter over nodes (rows shown) and items (every row) in initTreeView;
 * this class fills both from the trade server's product master.
 */
public abstract class ProductTreeFragment extends ExtendedFragment implements ConnectionListener {

    /** Enough for the whole product master in one reply. */
    static final int ALL_PRODUCTS = 100000;

    /**
     * Filled in place rather than reassigned, since the subclass's adapter works on these same
     * list objects; buildTree puts only the exchange rows here.
     */
    protected ArrayList<TreeElement> nodes = new ArrayList<TreeElement>();
    /**
     * Every row in tree order, each parent before its children.
     */
    protected ArrayList<TreeElement> items = new ArrayList<TreeElement>();

    protected abstract void initTreeView();

    @Override
    public void initContent(Bundle savedInstanceState) {
        // The subclass's view and adapter are set up before the request goes out, so they exist
        // when the reply is handled.
        initTreeView();
        SessionManager.getInstance().setCallback(this);
        // No exchange or product filter, and a limit large enough for the whole master.
        ApiClient.getInstance().requestProductMaster(null, null, ALL_PRODUCTS);
    }

    @Override
    public void onResponse2(XmlRequestMessage request, XMLApiResponseMessage response, int tag) {
        // Only a reply to a request without a product code rebuilds the tree; replies to
        // single-product lookups leave it as it was.
        if (response instanceof product_master_response && request != null
                && request.getRequestMessage().product_code == null
                && ((product_master_response) response).products != null) {
            buildTree(((product_master_response) response).products);
        }
    }

    private String exchangeName(String exchangeCode) {
        try {
            for (exchange_master_response_exchange e : SessionManager.getInstance().getExchangeMaster().exchange) {
                // The first exchange with this code and a non-null name gives the name.
                if (exchangeCode.equals(e.exchange_code) && e.name != null) {
                    return e.name;
                }
            }
        } catch (Throwable t) {
            // no exchange master yet: the code stands for the name
        }
        return exchangeCode;
    }

    /**
     * One row per exchange (shown at first), per product group of an exchange, and per product,
     * the products ordered by group name and then code.
     */
    void buildTree(ArrayList<product_master_response_product> products) {
        int nameStyle = AppLanguage.getInstance().getCurrentAppLangauge();
        ArrayList<product_master_response_product> sorted = new ArrayList<product_master_response_product>(products);
        // Rows for exchanges and groups are created the first time one of their products is met,
        // so their order follows this sorted product order.
        Collections.sort(sorted, new ProductNameComparator(this, nameStyle));

        nodes.clear();
        items.clear();
        // Insertion-ordered maps keyed by exchange code, and by exchange plus group, so group "1"
        // on exchanges "A" and "B" gets two separate rows ("A|1" and "B|1").
        LinkedHashMap<String, TreeElement> exchanges = new LinkedHashMap<String, TreeElement>();
        LinkedHashMap<String, TreeElement> groups = new LinkedHashMap<String, TreeElement>();
        // Ids run from zero in the order rows join items; each child row stores its parent's id.
        int nextId = 0;
        for (product_master_response_product p : sorted) {
            TreeElement exchange = exchanges.get(p.exchange_code);
            if (exchange == null) {
                // Exchange rows are level 0 with no parent and are the only rows also added to
                // nodes.
                exchange = new TreeElement(nextId++, TreeElement.NO_PARENT, 0, exchangeName(p.exchange_code));
                exchanges.put(p.exchange_code, exchange);
                items.add(exchange);
                nodes.add(exchange);
            }
            String groupKey = p.exchange_code + "|" + p.product_group;
            TreeElement group = groups.get(groupKey);
            if (group == null) {
                String groupName = SessionManager.getInstance().getProductGroup()
                        .getLocalizedProductGroupName(p.exchange_code, p.product_group, nameStyle);
                // Group rows are level 1 under their exchange.
                group = new TreeElement(nextId++, exchange.id, 1, groupName);
                groups.put(groupKey, group);
                items.add(group);
            }
            // With style 1, or no name_chi, the row uses name, otherwise name_chi; a product "5"
            // with neither name shows as "5 " (code and a space).
            String name = nameStyle == 1 || p.name_chi == null ? p.name : p.name_chi;
            items.add(TreeElement.product(nextId++, group.id, 2, p.product_code + " " + (name == null ? "" : name),
                    p.exchange_code, p.product_code, p.counter_id));
        }
        // If the view does not exist yet, the lists are still filled and no redraw is asked for.
        if (getView() != null) {
            ListView listView = (ListView) getView().findViewById(R.id.productSelectListView);
            if (listView != null && listView.getAdapter() instanceof BaseAdapter) {
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onMessageProgress(PriceMessage message, int current, int total) {
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
    }
}
