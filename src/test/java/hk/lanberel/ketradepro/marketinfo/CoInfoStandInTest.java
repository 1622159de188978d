package hk.lanberel.ketradepro.marketinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hk.lanberel.ketradepro.config.CoInfoPeriod;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoBalances;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoCashflows;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoRelates;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoBalancesRequest;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoCashflowsRequest;
import hk.lanberel.ketradepro.marketinfo.network.CoInfoRelatesRequest;
import hk.lanberel.ketradepro.marketinfo.network.MarketInfoService;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseSpiceManager;

/**
 * Company info through the app's RoboSpice service against the market-info stand-in: a bank's
 * balance sheets, cash-flow figures with growth computed against the year before, and the
 * warrants on a stock.
 */
@RunWith(RobolectricTestRunner.class)
public class CoInfoStandInTest {

    private MarketInfoStandIn standIn;
    private BaseSpiceManager spiceManager;

    @Before
    public void setUp() throws Exception {
        standIn = new MarketInfoStandIn();
        spiceManager = new BaseSpiceManager(MarketInfoService.class);
        spiceManager.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        spiceManager.shouldStop();
        standIn.stop();
    }

    private <T> T load(SpiceRequest<T> request) throws Exception {
        final Object[] result = new Object[1];
        final SpiceException[] failure = new SpiceException[1];
        spiceManager.execute(request, new RequestListener<T>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                failure[0] = e;
            }

            @Override
            public void onRequestSuccess(T value) {
                result[0] = value;
            }
        });
        assertTrue("no reply", MarketInfoStandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null || failure[0] != null;
            }
        }));
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    @Test
    public void bankBalanceSheets() throws Exception {
        CoInfoBalances balances = load(new CoInfoBalancesRequest("00005", CoInfoPeriod.FullYear));
        assertEquals("HSBC HOLDINGS", balances.getStock().getName());
        assertTrue(balances.isBank());
        assertEquals(2, balances.getList().size());
        assertEquals("20231231", balances.getList().get(0).getDate());
        // total assets = fixed + current assets; equity = total assets less the liabilities
        assertEquals("2,970,000.00", balances.getList().get(0).totalAssets);
        assertEquals("270,000.00", balances.getList().get(0).equity);
        assertEquals("USD", balances.getList().get(0).getCurrency());
    }

    @Test
    public void cashflowGrowthAgainstYearBefore() throws Exception {
        CoInfoCashflows cashflows = load(new CoInfoCashflowsRequest("700", CoInfoPeriod.FullYear));
        assertEquals("00700", cashflows.getStock().getCode());
        assertEquals(3, cashflows.getList().size());
        // 115216 against 188243 the year before
        assertEquals(-38.79, cashflows.getList().get(0).netProfitGrowth, 0.001);
        assertEquals(12.19, cashflows.getList().get(0).earningsPerShare, 0.001);
    }

    @Test
    public void warrantsOnAStock() throws Exception {
        CoInfoRelates relates = load(new CoInfoRelatesRequest(3, "00700"));
        assertEquals(Arrays.asList("21001", "21002"), relates.arr0);
        assertEquals(Arrays.asList("21003"), relates.arr1);
        // rows are filled three at a time, so reads past the end give ""
        assertEquals("", relates.getRight(1));
    }
}
