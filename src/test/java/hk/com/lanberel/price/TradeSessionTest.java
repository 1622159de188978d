/*
 * Runs the app's SessionManager and ApiClient singletons against a local trade server and checks
 * login, the second factor and an order's life. The server starts once per class with port 0, and
 * the port it then reports is the one each test's session connects to. Before each test the shared
 * session is cleared, pointed at that server and given a listener that appends every reply to a
 * list. Tests send requests through ApiClient, then call await, which pumps the main looper and
 * takes the first matching reply out of the list.
 */
package hk.com.lanberel.price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hk.com.lanberel.xml.model.OrderInputOrderModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_2nd_auth_response;
import hk.com.lanberel.xml.model.client_auth_response;
import hk.com.lanberel.xml.model.order_response;
import hk.com.lanberel.xml.model.order_response_order;
import hk.com.lanberel.xml.model.response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.trade.TradeServer;

/**
 * The app's own SessionManager and ApiClient against the trade-server stand-in: login (right and
 * wrong password, OTP second factor), then an order placed, seen outstanding and cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeSessionTest {

    /**
     * Shared by every test in the class, so order books and logins on the server side can carry
     * over between tests.
     */
    private static TradeServer server;

    /**
     * JUnit builds a new instance for each test, so this list starts empty per test; await removes
     * what it returns, and replies nobody asks for just stay.
     */
    private final List<XMLApiResponseMessage> replies = new ArrayList<XMLApiResponseMessage>();

    /**
     * Only onResponse2 does anything; readiness and progress callbacks are ignored, since tests
     * wait on replies or on isInitCompleted instead.
     */
    private final ConnectionListener listener = new ConnectionListener() {
        @Override
        public void onReady() {
        }

        @Override
        public void onResponse2(XmlRequestMessage requestMessage, XMLApiResponseMessage responseMessage, int currentRetry) {
            replies.add(responseMessage);
        }

        @Override
        public void onMessageProgress(PriceMessage messageBase, int currentSuccess, int total) {
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = new TradeServer(0, new File("stubs/data/trade"));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * SessionManager is a singleton, so clearing first keeps a login from an earlier test from
     * leaking in; the server and callback are set before any request is made.
     */
    @Before
    public void connect() {
        SessionManager session = SessionManager.getInstance();
        session.clearSession();
        session.setAppKey("YOUR_SECRET_KEY");
        session.setServer("localhost", server.getPort());
        session.setCallback(listener);
    }

    @After
    public void disconnect() {
        // Detaching the listener first means replies that arrive after the test are no longer
        // added to this instance's list.
        SessionManager.getInstance().setCallback(null);
        SessionManager.getInstance().clearSession();
    }

    /** Runs the main looper until a reply of the class (and type, when given) has arrived. */
    private <T extends XMLApiResponseMessage> T await(Class<T> kind, String type) throws InterruptedException {
        // A ten-second deadline; a reply still missing by then fails the test with the class name
        // in the message.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs tasks waiting on the main looper so callbacks posted there are delivered before
            // the list is scanned.
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < replies.size(); i++) {
                XMLApiResponseMessage reply = replies.get(i);
                // A null type accepts any reply of the class; otherwise the type must match, so
                // await(order_response.class, "os_order_response") skips a client_order_response
                // of the same class.
                if (kind.isInstance(reply) && (type == null || type.equals(reply.type))) {
                    // Removing by index is fine inside the loop because the method returns right
                    // away.
                    replies.remove(i);
                    return kind.cast(reply);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + kind.getSimpleName() + " arrived");
    }

    private void awaitInit() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!SessionManager.getInstance().isInitCompleted() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("session set-up completed", SessionManager.getInstance().isInitCompleted());
    }

    /**
     * Status "0" means the password was accepted, as the wrong-password test expects "1"; waiting
     * for set-up as well means the caller can read the user setting, exchanges and rates.
     */
    private void login(String user, String password) throws InterruptedException {
        ApiClient.getInstance().requestLogin(user, password);
        assertEquals("0", await(client_auth_response.class, null).status);
        awaitInit();
    }

    @Test
    public void rightPasswordLogsInWithTheUserSetting() throws Exception {
        login("demo", "demo123");
        SessionManager session = SessionManager.getInstance();
        assertTrue(session.isLoggedIn());
        assertEquals("C000123", session.getClientAccCode());
        assertEquals("CHAN TAI MAN", session.getClientAccName());
        assertEquals("DEMOTOKEN", session.getUserSetting().PriceToken);
        assertEquals(30000, session.getUserSetting().getPortfolioAutoRefreshTimeInterval());
        assertTrue(session.getExchangeMaster().getExchange().contains("HKEX"));
        assertTrue(session.isRealTimeExchange("HKEX"));
        assertEquals(7.8, session.getExchangeRate("USD"), 0.0001);
        assertFalse(session.getEncryptionKey().isEmpty());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // No awaitInit here, since set-up is not expected to finish for a refused login.
        ApiClient.getInstance().requestLogin("demo", "not-the-password");
        client_auth_response reply = await(client_auth_response.class, null);
        assertEquals("1", reply.status);
        assertNotNull(reply.error);
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void lockedSecondFactorAsksForTheOtp() throws Exception {
        // This user's status is "0" yet a second factor is required, and the session stays logged
        // out until a code is accepted.
        ApiClient.getInstance().requestLogin("otpuser", "otp12345");
        client_auth_response reply = await(client_auth_response.class, null);
        assertEquals("0", reply.status);
        assertTrue(reply.isSecondAuthRequired());
        assertFalse(SessionManager.getInstance().isLoggedIn());

        // "000000" is refused and the session stays logged out; the later "246810" is accepted,
        // set-up runs and the account code of this user is loaded.
        ApiClient.getInstance().submitVerification("000000", 1008);
        assertFalse(await(client_2nd_auth_response.class, null).is2ndAuthSuccess());
        assertFalse(SessionManager.getInstance().isLoggedIn());

        ApiClient.getInstance().submitVerification("246810", 1008);
        assertTrue(await(client_2nd_auth_response.class, null).is2ndAuthSuccess());
        awaitInit();
        assertEquals("C000456", SessionManager.getInstance().getClientAccCode());
    }

    @Test
    public void orderIsOutstandingUntilCancelled() throws Exception {
        login("demo", "demo123");

        OrderInputOrderModel order = new OrderInputOrderModel();
        order.exchange_code = "HKEX";
        order.product_code = "00005";
        order.bs_flag = "B";
        order.qty = "400";
        // below the product's price, so the order waits in the book
        order.price = "55.000";
        order.order_type = "L";
        // Action "0" places the order here, and later "2" cancels it.
        ApiClient.getInstance().requestOrderAction(order, "0");
        response placed = await(response.class, null);
        assertEquals("0", placed.status);
        assertTrue(placed.information.startsWith("order_no="));
        // The reply's information reads "order_no=<n>"; for "order_no=123" this yields "123".
        String orderNo = placed.information.substring("order_no=".length());

        ApiClient.getInstance().requestOsOrders();
        order_response outstanding = await(order_response.class, "os_order_response");
        order_response_order listed = find(outstanding, orderNo);
        assertNotNull("placed order is outstanding", listed);
        assertEquals("NEW", listed.order_status);
        assertEquals("400", listed.qty);

        OrderInputOrderModel cancel = new OrderInputOrderModel();
        // The cancel request is built from the listed order's fields, so it names the same order
        // the server reported.
        cancel.copyFrom(listed);
        ApiClient.getInstance().requestOrderAction(cancel, "2");
        assertEquals("0", await(response.class, null).status);

        ApiClient.getInstance().requestOsOrders();
        // Once cancelled, the order leaves the outstanding list but stays in the client's order
        // list with status "CAN".
        assertNull(find(await(order_response.class, "os_order_response"), orderNo));
        ApiClient.getInstance().requestClientOrders();
        assertEquals("CAN", find(await(order_response.class, "client_order_response"), orderNo).order_status);
    }

    /**
     * Returns the first order whose number matches, or null when the list has no orders; calling
     * equals on orderNo keeps an order with a null number from throwing.
     */
    private static order_response_order find(order_response list, String orderNo) {
        if (list.order != null) {
            for (order_response_order o : list.order) {
                if (orderNo.equals(o.order_no)) {
                    return o;
                }
            }
        }
        return null;
    }

}
