package hk.com.lanberel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.AfterLoginMainActivity;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;
import hk.com.lanberel.ui.activity.DisclaimerActivity;
import hk.com.lanberel.ui.activity.LEEGOSAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.QuotePriceActivity;
import hk.com.lanberel.ui.activity.LEEGOSAfterLoginMainTabbarActivity;
import hk.com.lanberel.ui.activity.SecChangePasswordActivity;
import hk.com.lanberel.ui.activity.SecWebViewActivity;
import hk.com.lanberel.ui.adapter.ImageTextItem;
import hk.com.lanberel.ui.fragment.AccountSummaryFragment;
import hk.com.lanberel.ui.fragment.KimengHomeFragment;
import hk.com.lanberel.ui.fragment.OrderHistoryFragment2;
import hk.com.lanberel.ui.fragment.PortfolioFragment;
import hk.com.lanberel.ui.fragment.SettingFragment;
import hk.com.lanberel.ui.fragment.WatchListFragment;
import hk.com.lanberel.ui.fragment.OrderHistoryFragment;
import hk.com.lanberel.ui.fragment.PortfolioFragment2;
import hk.com.lanberel.ui.fragment.SecSettingFragment;
import hk.com.lanberel.ui.fragment.StatementFragment;
import hk.com.lanberel.ui.fragment.WatchListTabFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.QuoteFragment;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.DeviceInfo;
import stubs.StandIns;
import stubs.http.profile.ProfileHandler;

/** The main screens: the drawer screen's nine pages and home grid, the tab-bar screen, the fallback screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest {

    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        System.setProperty("LEEGOS_HOST", "127.0.0.1");
        standIns = new StandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.close();
    }

    @Before
    @After
    public void endProcess() {
        MainScreens.endProcess();
    }

    @Test
    public void drawerMainScreenOpensEachPage() throws Exception {
        AppHost.useStandIns();
        AppHost host = new AppHost().followLifecycle();
        host.start();
        LEEGOSAfterLoginMainActivity main = MainScreens.logIn(host, LEEGOSAfterLoginMainActivity.class);

        // Home: eight tiles with their landing images.
        assertTrue(MainScreens.shownPage(main) instanceof KimengHomeFragment);
        GridView grid = main.findViewById(R.id.kimengHomeGridView);
        assertEquals(8, grid.getAdapter().getCount());
        for (int i = 0; i < 8; i++) {
            assertNotNull("tile " + i, ((ImageTextItem) grid.getAdapter().getItem(i)).getImage());
        }

        // Each drawer row opens its page.
        Class<?>[] pages = { KimengHomeFragment.class, WatchListTabFragment.class, QuoteFragment.class, MarketInfoFragment.class,
                PortfolioFragment2.class, OrderHistoryFragment.class, OrderHistoryFragment.class, StatementFragment.class,
                SecSettingFragment.class };
        for (int row = 1; row < pages.length; row++) {
            MainScreens.tapDrawerRow(host, row);
            assertEquals("row " + row, pages[row], MainScreens.shownPage(main).getClass());
        }
        assertTrue(host.texts().contains("Settings"));

        // A home tile opens its page: tile 3 is the portfolio, with the account's holdings.
        MainScreens.tapDrawerRow(host, 0);
        grid.performItemClick(null, 3, 3);
        host.runUntil(() -> host.texts().contains("HSBC HOLDINGS"), 8000);
        assertTrue(MainScreens.shownPage(main) instanceof PortfolioFragment2);

        // The footer's disclaimer link: the provider's disclaimer page in the app's language.
        main.findViewById(R.id.leftFooterBarDisclaimerButton).performClick();
        SecWebViewActivity disclaimer = host.runUntilShown(SecWebViewActivity.class, 3000);
        assertTrue(disclaimer.getIntent().getStringExtra(SecWebViewActivity.contentUrlKey).contains("id=9999&lang=en&app_id="));
        assertTrue(MainScreens.webPage(disclaimer).contains("<h2>Information providers' disclaimer</h2>"));
    }

    @Test
    public void tabBarMainScreenInCnMode() throws Exception {
        AppHost.useStandIns();
        AppHost host = new AppHost().followLifecycle();
        host.start();
        MainScreens.logIn(host, LEEGOSAfterLoginMainActivity.class);
        int profiles = ProfileHandler.served.get();

        // CN mode in the settings; the next login opens the tab-bar screen.
        MainScreens.tapDrawerRow(host, 8);
        host.current().findViewById(R.id.CNNOButton).performClick();
        host.run(500);
        host.current().findViewById(R.id.logoutTextView).performClick();
        LEEGOSAfterLoginMainTabbarActivity tabs = MainScreens.logIn(host, LEEGOSAfterLoginMainTabbarActivity.class);

        // The CN home web page, the profile, and the tabs.
        WebView home = tabs.findViewById(R.id.contentWebView);
        assertEquals(ExtendedApplication.HomePageURL + "&app_id=" + tabs.getPackageName() + "&device_id=" + DeviceInfo.getDeviceId()
                + "&model=" + DeviceInfo.getModel(), shadowOf(home).getLastLoadedUrl());
        host.runUntil(() -> ProfileHandler.served.get() > profiles, 5000);
        ViewGroup bar = (ViewGroup) tabs.getFragmentManager().findFragmentByTag("page_200").getView();
        ViewPager pager = (ViewPager) bar.getChildAt(0);
        ViewGroup strip = (ViewGroup) ((ViewGroup) bar.getChildAt(2)).getChildAt(0);
        assertEquals(5, strip.getChildCount());
        // Each tab has room for its title under its icon.
        for (int i = 0; i < 5; i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            assertTrue(tab.getText() + " cut off", tab.getHeight() - tab.getTotalPaddingTop() - tab.getTotalPaddingBottom() >= tab.getLineHeight());
        }
        strip.getChildAt(4).performClick();
        host.run(300);
        assertEquals(4, pager.getCurrentItem());

        // The footer's disclaimer link: a page from this machine.
        tabs.findViewById(R.id.leftFooterBarDisclaimerButton).performClick();
        assertTrue(MainScreens.webPage(host.runUntilShown(SecWebViewActivity.class, 3000)).contains("</h2>"));
        host.current().onBackPressed();
        host.runUntilShown(LEEGOSAfterLoginMainTabbarActivity.class, 3000);

        // The drawer: language, market mode, theme, colours, password, and the quote meter's
        // total, balance and quota (quotemeter.csv: 500, 120 used).
        MainScreens.openDrawer(host);
        host.runUntil(() -> MainScreens.drawerTexts(host).contains("380"), 5000);
        List<String> drawer = MainScreens.drawerTexts(host);
        assertTrue(drawer.containsAll(Arrays.asList("Language", "English", "Market mode", "Theme", "Light", "Up/down colour",
                "Green up, red down", "Change password", "500", "380", "120")));

        // Change password opens its screen; Back returns.
        MainScreens.tapDrawerRow(host, 4);
        host.runUntilShown(SecChangePasswordActivity.class, 3000).onBackPressed();
        host.runUntilShown(LEEGOSAfterLoginMainTabbarActivity.class, 3000);
        // the drawer's rows share the one tab bar: still shown, on the tab chosen
        assertTrue(MainScreens.shownPage(tabs) == tabs.getFragmentManager().findFragmentByTag("page_200") && pager.getCurrentItem() == 4);
        // Resumed again, the screen still gets each title broadcast once.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver.getClass().getEnclosingClass() == LEEGOSAfterLoginMainTabbarActivity.class).count());

        // Dark theme: the screen is rebuilt in it.
        int lightBackground = background(host.current());
        MainScreens.tapDrawerRow(host, 2);
        MainScreens.chooseInDialog(host, 1);
        Activity dark = host.runUntil(
                () -> host.current() != tabs && host.current() instanceof LEEGOSAfterLoginMainTabbarActivity, 5000);
        assertNotEquals(lightBackground, background(dark));
        assertTrue(MainScreens.drawerTexts(host).contains("Dark"));

        // Traditional Chinese, then red up: each rebuilds the tab-bar screen.
        MainScreens.tapDrawerRow(host, 0);
        MainScreens.chooseInDialog(host, 1);
        host.runUntil(() -> host.current() instanceof LEEGOSAfterLoginMainTabbarActivity && MainScreens.drawerTexts(host).contains("語言"), 5000);
        MainScreens.tapDrawerRow(host, 3);
        MainScreens.chooseInDialog(host, 1);
        host.runUntil(() -> host.current() instanceof LEEGOSAfterLoginMainTabbarActivity && MainScreens.drawerTexts(host).contains("紅升綠跌"), 5000);

        // Leaving CN mode: the drawer screen.
        MainScreens.tapDrawerRow(host, 1);
        host.runUntilShown(LEEGOSAfterLoginMainActivity.class, 5000);
        assertEquals("N", AppSettings.getInstance().getHKCNModeSetting());
    }

    /**
     * The quote screen's way back to the drawer pages, also after the drawer screen was rebuilt
     * (one page change per broadcast, by the screen in front); the fallback screen's tabs.
     */
    @Test
    public void quoteScreenAndFallbackScreenReachTheirPages() {
        AppHost.useStandIns();
        AppHost host = new AppHost().followLifecycle();
        host.start();
        MainScreens.logIn(host, LEEGOSAfterLoginMainActivity.class);

        // A language change rebuilds the drawer screen; the old one answers no more broadcasts.
        MainScreens.tapDrawerRow(host, 8);
        host.current().findViewById(R.id.scSetButton).performClick();
        LEEGOSAfterLoginMainActivity main = (LEEGOSAfterLoginMainActivity) host.runUntil(
                () -> host.current() instanceof LEEGOSAfterLoginMainActivity && host.texts().contains("设置"), 5000);
        long pageReceivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof BeforeLoginMainActivity.Receiver).count();
        assertEquals(1, pageReceivers);

        // The quote screen's portfolio button closes it; outside Kimeng builds the drawer screen stays on its page.
        Fragment page = MainScreens.shownPage(main);
        QuotePriceActivity.openQuote(main, "HKEX", "00005", "HSBC HOLDINGS", "61.300");
        QuotePriceActivity quote = host.runUntilShown(QuotePriceActivity.class, 5000);
        host.run(500);
        quote.findViewById(R.id.goToPortfolioButton).performClick();
        host.runUntil(() -> host.current() == main, 3000);
        host.run(300);
        assertTrue(MainScreens.shownPage(main) == page);

        // The fallback main screen (the disclaimer's when it names none): its tabs.
        DisclaimerActivity.startLoginSuccessActivity(null, null, main);
        AfterLoginMainActivity fallback = host.runUntilShown(AfterLoginMainActivity.class, 5000);
        host.run(300);
        Class<?>[] tabs = { null, WatchListFragment.class, OrderHistoryFragment2.class, OrderHistoryFragment2.class,
                AccountSummaryFragment.class, PortfolioFragment.class, SettingFragment.class };
        for (int tab = 1; tab < tabs.length; tab++) {
            fallback.switchTab(tab);
            host.run(300);
            assertEquals("tab " + tab, tabs[tab], fallback.getFragmentManager().findFragmentById(R.id.fragmentContainerLayout).getClass());
        }
        // Tab 0 is the quote screen, empty until a product is chosen.
        fallback.switchTab(0);
        host.runUntilShown(QuotePriceActivity.class, 3000);
        host.run(300);
        assertTrue(host.current() instanceof QuotePriceActivity && !host.current().isFinishing());
    }

    /** The window background colour of the screen's theme. */
    private static int background(Activity screen) {
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        return value.data;
    }
}
