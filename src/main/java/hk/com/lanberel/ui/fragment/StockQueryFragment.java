package hk.com.lanberel.ui.fragment;

import android.os.Bundle;

import hk.com.lanberel.xml.model.client_trades_enq_response_trade;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

/**
 * Stock movements of one market over the last days (argument "stockdays", default 30): the
 * client's trades whose date falls in that period, listed as in TradeDetailFragment.
 */
public class StockQueryFragment extends TradeDetailFragment {

    private int days = 30;

    public static StockQueryFragment newInstance(int days, String market) {
        StockQueryFragment fragment = new StockQueryFragment();
        Bundle args = new Bundle();
        args.putInt("stockdays", days);
        args.putString("currentMarket", market);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        days = getArguments().getInt("stockdays", 30);
    }

    @Override
    public void notifyAllChildWillAppear() {
        // All trades are asked for; the period is applied to the reply.
        getArguments().putString("dataKind", "all");
        super.notifyAllChildWillAppear();
    }

    /**
     * Drops the trades dated before the first day of the period, then lists the rest.
     */
    @Override
    public void refreshListFromModel() {
        if (tradeResponse != null && tradeResponse.trades != null) {
            Calendar from = Calendar.getInstance();
            from.add(Calendar.DAY_OF_YEAR, -days);
            String fromDay = new SimpleDateFormat("yyyyMMdd", Locale.US).format(from.getTime());
            Iterator<client_trades_enq_response_trade> it = tradeResponse.trades.iterator();
            while (it.hasNext()) {
                client_trades_enq_response_trade trade = it.next();
                String day = trade.create_time == null ? "" : trade.create_time.replaceAll("[^0-9]", "");
                if (day.length() < 8 || day.substring(0, 8).compareTo(fromDay) < 0) {
                    it.remove();
                }
            }
        }
        super.refreshListFromModel();
    }
}
