package hk.lanberel.ketradepro.marketinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import hk.com.lanberel.leegos.trade.R;
import hk.lanberel.ketradepro.config.MarketCategory;
import hk.lanberel.ketradepro.marketinfo.activities.NewsDetailActivity;
import hk.lanberel.ketradepro.marketinfo.models.Newses;
import hk.lanberel.ketradepro.marketinfo.network.MarketInfoService;
import hk.lanberel.ketradepro.marketinfo.network.NewsListRequest;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseSpiceManager;

/**
 * News through the app's RoboSpice service against the market-info stand-in: the latest-news list
 * page by page, a company's news, and the news detail screen showing one item.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsStandInTest {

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

    private Newses load(NewsListRequest request) throws Exception {
        final Newses[] result = new Newses[1];
        final SpiceException[] failure = new SpiceException[1];
        spiceManager.execute(request, new RequestListener<Newses>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                failure[0] = e;
            }

            @Override
            public void onRequestSuccess(Newses newses) {
                result[0] = newses;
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
        return result[0];
    }

    @Test
    public void latestNewsComesPageByPage() throws Exception {
        NewsListRequest first = new NewsListRequest();
        first.setRequest(1, 20);
        first.setQueryLatestNews(MarketCategory.Latest, null);
        Newses page1 = load(first);
        assertEquals(20, page1.size());
        // newest first
        assertEquals("N1025", page1.get(0).getId());
        assertEquals("Towngas raises tariff", page1.get(0).getTitle());
        assertEquals("2024-06-04 10:45", page1.get(0).getDate());

        NewsListRequest second = new NewsListRequest();
        second.setRequest(2, 20);
        second.setQueryLatestNews(MarketCategory.Latest, null);
        Newses page2 = load(second);
        assertEquals(5, page2.size());
        assertEquals("N1005", page2.get(0).getId());
    }

    @Test
    public void companyNewsHasOnlyThatCompany() throws Exception {
        NewsListRequest request = new NewsListRequest();
        request.setRequest(1, 20);
        request.setQueryCompanyNews("700", 1);
        Newses newses = load(request);
        assertEquals(3, newses.size());
        assertEquals("N1021", newses.get(0).getId());
        assertEquals("N1001", newses.get(2).getId());
    }

    @Test
    public void newsDetailScreenShowsTheItem() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        intent.putExtra("newsID", "N1004");
        intent.putExtra("newsTitle", "");
        ActivityController<NewsDetailActivity> controller = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
        final NewsDetailActivity activity = controller.get();
        final TextView title = (TextView) activity.findViewById(R.id.title_textview);
        assertTrue("title not shown", MarketInfoStandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.getText().toString().contains("Ping An first-quarter new business value");
            }
        }));
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.content_layout).getVisibility());
        controller.pause().stop().destroy();
    }
}
