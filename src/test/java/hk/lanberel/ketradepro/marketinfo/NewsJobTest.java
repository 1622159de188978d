/*
 * Logs in, searches 700 on the quote page and follows its action icon to the company news list. It
 * then switches to the Latest tab, pages through it with the loader row, opens a story in
 * CNNewsDetailActivity and follows its Disclaimer to SecWebViewActivity. The second test logs in
 * with CN mode, opens the News main tab and opens story N1019. With external storage removed, the
 * download only shows a toast; once storage is mounted, it downloads the file and sends a chooser
 * intent, and opening it again leaves the saved file's timestamp unchanged. choosers recounts the
 * host's outgoing intents on every poll until it finds the exact count asked for.
 */
package hk.lanberel.ketradepro.marketinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.SecWebViewActivity;
import hk.com.lanberel.ui.cn.activity.CNNewsDetailActivity;
import hk.com.lanberel.ui.marketinfo.NewsFragment;
import hk.com.lanberel.ui.marketinfo.NewsListFragment;
import hk.lanberel.ketradepro.config.MarketCategory;
import hk.lanberel.ketradepro.marketinfo.models.News;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBar;
import stubs.StandIns;

/**
 * News (job 24): a company's news from the quote screen, the latest news page by page, a story
 * with its disclaimer, and a story that is an office document.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {

    /**
     * Shared by both tests, from startStandIns to stopStandIns.
     */
    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        AppHost.useStandIns();
        standIns = new StandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        MarketInfoApp.endProcess();
        standIns.close();
    }

    /**
     * Collects the story ids in list order, so the assertions compare order as well as membership.
     */
    private static List<String> ids(List<News> news) {
        List<String> ids = new ArrayList<String>();
        for (News n : news) {
            ids.add(n.getId());
        }
        return ids;
    }

    @Test
    public void companyNewsFromTheQuoteThenLatestNewsPageByPageAndAStory() throws Exception {
        MarketInfoApp app = new MarketInfoApp();
        app.logIn(false);
        // Buy / Sell: the quote of 700, whose action icon opens its company news
        app.openDrawerPage(2);
        View centre = app.host.current().findViewById(R.id.fragmentContainerLayout);
        app.search((EditText) centre.findViewById(R.id.search_edittext), "700");
        app.waitForText(centre, "00700  TENCENT");
        centre.findViewById(R.id.action_imageview).performClick();

        NewsFragment news = app.fragment(NewsFragment.class);
        // Waits for both conditions: the selected list is the Company list, and it holds three
        // stories.
        app.host.runUntil(() -> ((NewsListFragment) news.getSelectedFragment()).getListType() == MarketCategory.Company
                && ((NewsListFragment) news.getSelectedFragment()).getNewsArrayList().size() == 3, 15000);
        NewsListFragment company = (NewsListFragment) news.getSelectedFragment();
        // The search box shows the code padded to five digits ("00700") even though "700" was
        // typed.
        assertEquals("00700", company.getSearchEditText().getText().toString());
        // newest first, only the stories naming 00700
        assertEquals(List.of("N1021", "N1013", "N1001"), ids(company.getNewsArrayList()));
        assertEquals(3, company.getListView().getAdapter().getCount());

        // Latest: 20 a page, then a row that loads the next page (the last 5)
        app.tap(MarketInfoApp.all(news.getView(), TabBar.class).get(0), "Latest");
        NewsListFragment latest = (NewsListFragment) news.getSelectedFragment();
        app.host.runUntil(() -> latest.getNewsArrayList().size() == 20, 15000);
        ListView list = latest.getListView();
        // The adapter count is 21: the 20 stories plus one extra row for loading more.
        assertEquals(21, list.getAdapter().getCount());
        assertEquals("N1025", latest.getNewsArrayList().get(0).getId());
        // Position 20 is the row right after the last story, which is the loader row.
        app.tapRow(list, 20);
        app.host.runUntil(() -> latest.getNewsArrayList().size() == 25, 15000);
        assertEquals(25, list.getAdapter().getCount());
        // With 25 stories listed newest first, index 24 holds the oldest, N1001.
        assertEquals("N1001", latest.getNewsArrayList().get(24).getId());

        // a story, with the disclaimer of its provider below it
        app.tapRow(list, 1);
        // runUntilShown returns the detail activity once it is showing, with a 15000 ms limit.
        CNNewsDetailActivity detail = app.host.runUntilShown(CNNewsDetailActivity.class, 15000);
        View screen = detail.getWindow().getDecorView();
        app.waitForText(screen, "Ping An completes bond issue");
        WebView story = detail.findViewById(R.id.webview);
        // The Robolectric shadow keeps the HTML last passed to loadDataWithBaseURL, so the story
        // text can be checked without rendering it.
        assertTrue(shadowOf(story).getLastLoadDataWithBaseURL().data.contains("US$3.5 billion convertible bond"));
        app.tap(screen, "Disclaimer");
        // Tapping Disclaimer must bring up SecWebViewActivity.
        app.host.runUntilShown(SecWebViewActivity.class, 15000);
    }

    /** Runs until the app has asked the user count times to pick an app to open a file with. */
    private static List<Intent> choosers(MarketInfoApp app, int count) {
        // The list is cleared on each poll so that the same intents are not counted twice. The
        // exact-equality check keeps waiting until the total is exactly count.
        List<Intent> choosers = new ArrayList<Intent>();
        app.host.runUntil(() -> {
            choosers.clear();
            for (Intent intent : app.host.outsideIntents()) {
                if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                    choosers.add(intent);
                }
            }
            return choosers.size() == count;
        }, 15000);
        return choosers;
    }

    /**
     * A story that is a PDF: without storage the user is told so; with it the file is downloaded
     * once, opened through the app's file provider, and opened again without a new download.
     */
    @Test
    public void attachmentIsDownloadedOnceThenOpened() throws Exception {
        MarketInfoApp app = new MarketInfoApp();
        // true saves the CN mode setting, which leads to the tab-bar main screen where the News
        // tab lives.
        app.logIn(true);
        app.openMainTab("News");
        NewsFragment news = app.fragment(NewsFragment.class);
        NewsListFragment latest = (NewsListFragment) news.getSelectedFragment();
        app.host.runUntil(() -> latest.getNewsArrayList().size() == 20, 15000);
        // Only stories fill the first 20 rows, so N1019's index in the news list is also its row
        // in the ListView.
        int report = ids(latest.getNewsArrayList()).indexOf("N1019");
        app.tapRow(latest.getListView(), report);
        CNNewsDetailActivity detail = app.host.runUntilShown(CNNewsDetailActivity.class, 15000);
        View screen = detail.getWindow().getDecorView();

        // not downloaded before
        File[] earlier = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".pdf"));
        // listFiles returns null when the directory cannot be listed, and in that case the loop
        // runs over an empty array.
        for (File file : earlier == null ? new File[0] : earlier) {
            file.delete();
        }
        // With storage reported as removed, the first tap only produces the toast checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        app.tap(screen, "Download attachment");
        assertEquals("No storage found.", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.tap(screen, "Download attachment");
        // Waits until exactly one chooser intent has been sent. The VIEW intent it wraps is
        // carried in EXTRA_INTENT.
        Intent chooser = choosers(app, 1).get(0);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("hk.com.lanberel.leegos.trade.provider", view.getData().getAuthority());
        // The saved file's name is taken from the last path segment of the provider URI and
        // resolved under external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), view.getData().getLastPathSegment());
        // ISO-8859-1 maps each byte to one character, so the file's first four bytes can be
        // compared with "%PDF".
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").startsWith("%PDF"));
        // This timestamp is kept so the second open can show whether the file was rewritten.
        long downloaded = saved.lastModified();

        app.tap(screen, "Open attachment");
        // The count is cumulative, so a second chooser means the open has happened.
        choosers(app, 2);
        // An unchanged modification time shows that the file was not downloaded again.
        assertEquals(downloaded, saved.lastModified());
    }
}
