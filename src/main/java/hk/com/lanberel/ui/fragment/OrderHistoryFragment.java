/*
 * Order history list that uses the OrderHistoryFragment2 base with its own row layout and adapter,
 * and turns row events into screens. createAdapter registers this fragment as the adapter's
 * callback, so handleEvent receives each row event along with that row's order_response_order. The
 * order is copied into an OrderInputOrderModel, and the event id decides whether to open the order
 * trades activity or an OrderActionDialog with an action code.
 */
package hk.com.lanberel.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.SecOrderTradesActivity;
import hk.com.lanberel.ui.adapter.OrderCellBinder;
import hk.com.lanberel.ui.adapter.OrderHistoryAdapter;
import hk.com.lanberel.ui.fragment.order.OrderActionDialog;
import hk.com.lanberel.xml.model.OrderInputOrderModel;
import hk.com.lanberel.xml.model.order_response_order;

public class OrderHistoryFragment extends OrderHistoryFragment2 {

    @Override
    public boolean handleEvent(int eventId, int cellID, Object data) {
        // data is cast and copied for every event, before the id is checked, so each event must
        // carry an order_response_order.
        order_response_order model = (order_response_order)data;
        OrderInputOrderModel orderInputOrderModel = new OrderInputOrderModel();
        orderInputOrderModel.copyFrom(model);
        // Id 5 opens the trades screen. Ids 6, 7 and 11 open the action dialog with codes "1", "2"
        // and "14". Any other id opens nothing.
        if (eventId == 5) {

            Intent intent = new Intent(getActivity(), SecOrderTradesActivity.class);
            intent.putExtra(ActionBarFragment.EXTRA_SHOW_TITLE, true);
            intent.putExtra(ActionBarFragment.EXTRA_SHOW_BACK, true);
            intent.putExtra(ActionBarFragment.EXTRA_SHOW_MENU, false);
            intent.putExtra(SecOrderTradesActivity.orderModelExtraKey, orderInputOrderModel);
            getActivity().startActivity(intent);
        }
        else if (eventId == 6) {

            OrderActionDialog.newInstance(orderInputOrderModel, "1").show(getFragmentManager(), "");
        }
        else if (eventId == 7) {

            OrderActionDialog.newInstance(orderInputOrderModel, "2").show(getFragmentManager(), "");
        }
        else if (eventId == 11) {

            OrderActionDialog.newInstance(orderInputOrderModel, "14").show(getFragmentManager(), "");
        }

        // Returns true for every event id, including ids that open nothing.
        return true;
    }

    @Override
    protected OrderCellBinder createAdapter() {
        OrderCellBinder adapter = new OrderHistoryAdapter();
        adapter.setCellLayoutResourceId(R.layout.cell_sec_order_history);
        // Setting this fragment as the callback is what routes row events to handleEvent.
        adapter.setCallback(this);
        return adapter;
    }

    @Override
    public void onFragmentAttached(Fragment childFragment){

    }

    @Override
    public void initContent(Bundle savedInstanceState){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.view_sec_orderhistory, container, false);
    }

}
