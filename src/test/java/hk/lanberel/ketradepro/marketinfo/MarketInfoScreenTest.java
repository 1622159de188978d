package hk.lanberel.ketradepro.marketinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.fragment.CoInfoBalanceFragment;
import hk.lanberel.ketradepro.config.MarketCategory;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.NewsListFragment;

/**
 * The market-info screens against the stand-in: the company-info tab host with a stock code
 * typed in (header, balance sheet tab, related warrants tab) and the news list with its
 * load-more row.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketInfoScreenTest {

    /** Plain activity with one container, as the app's main screens host these fragments. */
    public static class Host extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme1);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(0x7f7f0001);
            setContentView(container);
        }
    }

    private MarketInfoStandIn standIn;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        standIn = new MarketInfoStandIn();
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void companyInfoTabs() throws Exception {
        final MarketInfoFragment screen = MarketInfoFragment.newInstance();
        host.getFragmentManager().beginTransaction().add(0x7f7f0001, screen).commitNow();
        layout(screen.getView());
        assertEquals(7, screen.getTabBar().getItems().size());

        screen.setStockCode("00700");
        final TextView name = screen.getNameTextView();
        assertTrue(MarketInfoStandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.getText().toString().equals("00700  TENCENT");
            }
        }));

        screen.selectTab(2);
        final CoInfoBalanceFragment balance = (CoInfoBalanceFragment) screen.getSelectedFragment();
        assertTrue(MarketInfoStandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return balance.getListItems().size() == 10;
            }
        }));
        assertEquals("2023/12", balance.getCol1TitleTextView().getText().toString());
        assertEquals("1,223,456.00", balance.getListItems().get(0).getCol1_Text());

        screen.selectTab(5);
        final ListView warrants = (ListView) screen.getSelectedFragment().getView().findViewById(R.id.listview);
        assertTrue(MarketInfoStandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return warrants.getAdapter().getCount() == 1;
            }
        }));
    }

    @Test
    public void newsListLoadsMore() throws Exception {
        final NewsListFragment list = NewsListFragment.newInstance();
        list.setListType(MarketCategory.Latest);
        host.getFragmentManager().beginTransaction().add(0x7f7f0001, list).commitNow();
        list.onVisible();
        assertTrue(MarketInfoStandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getNewsArrayList().size() == 20;
            }
        }));
        layout(list.getListView());
        // 20 headlines and the load-more row
        assertEquals(21, list.getListView().getAdapter().getCount());
        list.loadNextPage();
        assertTrue(MarketInfoStandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getNewsArrayList().size() == 25;
            }
        }));
    }
}
