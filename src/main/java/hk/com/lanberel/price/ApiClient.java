package hk.com.lanberel.price;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.auth.AuthSessionManager;
import hk.com.lanberel.xml.XMLRequestMessage;
import hk.com.lanberel.xml.model.OrderInputOrderModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The app's requests: each trade-server request is an XMLRequestMessage of one type with its
 * fields, sent through SessionManager (the reply comes back to the ConnectionListeners); quote
 * subscriptions go to the price feed of PriceStreamingManager.
 */
public class ApiClient {

    /** A product to stream: exchange and product code. */
    public static class QuoteSubscription {
        private final String exchangeCode;
        private final String productCode;

        public QuoteSubscription(String exchangeCode, String productCode) {
            this.exchangeCode = exchangeCode;
            this.productCode = productCode;
        }

        public String getExchangeCode() {
            return exchangeCode;
        }

        public String getProductCode() {
            return productCode;
        }
    }

    private static ApiClient instance;

    /** "EX:CODE" of the products registered at the price feed. */
    private final LinkedHashSet<String> subscribed = new LinkedHashSet<String>();
    /** "EX:CODE" of the products last registered with delayed prices. */
    private final Set<String> delayedCodes = new HashSet<String>();
    /** Registrations waiting for runResolver to send them. */
    private final List<DelayedPriceMessage> pendingRegistrations = new ArrayList<DelayedPriceMessage>();
    /** Trade requests held back until sendPendingRequests. */
    private final List<XmlRequestMessage> pendingRequests = new ArrayList<XmlRequestMessage>();
    /** The last order list asked for, repeated by refresh. */
    private XmlRequestMessage lastOrderEnquiry;
    private String lastLoginUser;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private static XmlRequestMessage create(String type) {
        XmlRequestMessage message = new XmlRequestMessage();
        XMLRequestMessage request = message.getRequestMessage();
        request.a_type = type;
        request.client_acc_code = SessionManager.getInstance().getClientAccCode();
        return message;
    }

    private static XMLRequestMessage fieldsOf(XmlRequestMessage message) {
        return message.getRequestMessage();
    }

    private static void send(XmlRequestMessage message) {
        SessionManager.getInstance().sendRequest(message);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime());
    }

    // ---- login and second factor ------------------------------------------------------------

    /** Logs in (client_auth); the reply is a client_auth_response. */
    public void requestLogin(String userCode, String password) {
        lastLoginUser = userCode;
        AuthSessionManager.getInstance().setLoginPwd(password);
        XmlRequestMessage message = create("client_auth");
        fieldsOf(message).user_code = userCode;
        fieldsOf(message).login_id = userCode;
        fieldsOf(message).password = password;
        send(message);
    }

    /**
     * A fingerprint match stands for the stored credential of the account kept for fingerprint
     * login (the last one used, or the only one).
     */
    public void onFingerprintVerified() {
        Map<String, String> accounts = ExtendedApplication.fingerPrintClientList;
        if (accounts == null || accounts.isEmpty()) {
            return;
        }
        String user = lastLoginUser != null && accounts.containsKey(lastLoginUser) ? lastLoginUser
                : accounts.size() == 1 ? accounts.keySet().iterator().next() : null;
        if (user != null) {
            requestLogin(user, accounts.get(user));
        }
    }

    /** Sends the second-factor code of the pending login; msgTag identifies the challenge. */
    public void submitVerification(String code, int msgTag) {
        requestSecondAuth(code, msgTag);
    }

    public void requestSecondAuth(String otp, int msgTag) {
        XmlRequestMessage message = create("client_2nd_auth");
        fieldsOf(message).otp = otp;
        fieldsOf(message).msg_tag = String.valueOf(msgTag);
        fieldsOf(message).random_code = AuthSessionManager.getInstance().getRandom_code();
        send(message);
    }

    public void requestSecondAuth(String otp, String randomCode) {
        XmlRequestMessage message = create("client_2nd_auth");
        fieldsOf(message).otp = otp;
        fieldsOf(message).random_code = randomCode;
        send(message);
    }

    /** Second OTP of a client not yet logged in (first login, forgotten password). */
    public void requestClientSecondAuth(String otp, String randomCode, String ignoreOtp, String clientAccCode) {
        XmlRequestMessage message = create("client_2nd_auth");
        fieldsOf(message).otp = otp;
        fieldsOf(message).random_code = randomCode;
        fieldsOf(message).ignore_otp = ignoreOtp;
        fieldsOf(message).client_acc_code = clientAccCode;
        send(message);
    }

    /** Asks for the OTP of the pending login to be sent again (to otpDestination if given). */
    public void requestVerification(String otpDestination, String clientAccCode) {
        XmlRequestMessage message = create("resend_otp");
        fieldsOf(message).otpDestination = otpDestination;
        fieldsOf(message).client_acc_code = clientAccCode;
        send(message);
    }

    public void requestResendOtp(String type, String clientAccCode) {
        XmlRequestMessage message = create("resend_otp");
        fieldsOf(message).type = type;
        fieldsOf(message).client_acc_code = clientAccCode;
        send(message);
    }

    /** Starts an end-to-end encrypted PIN exchange (pre_auth_response). */
    public void requestPreAuth(String clientAccCode) {
        XmlRequestMessage message = create("pre_auth");
        fieldsOf(message).client_acc_code = clientAccCode;
        send(message);
    }

    /** First-login identity check (client_info_auth_response). */
    public void requestClientInfoAuth(String type, String clientAccCode, String language, String clientName,
            String mobile, String firstLogin) {
        XmlRequestMessage message = create("client_info_auth");
        fieldsOf(message).type = type;
        fieldsOf(message).client_acc_code = clientAccCode;
        fieldsOf(message).name_lang = language;
        fieldsOf(message).client_name = clientName;
        fieldsOf(message).mobile = mobile;
        fieldsOf(message).log_login = firstLogin;
        send(message);
    }

    // ---- passwords --------------------------------------------------------------------------

    public void requestChangePassword(String oldPassword, String newPassword) {
        XmlRequestMessage message = create("change_password");
        fieldsOf(message).old_pwd = oldPassword;
        fieldsOf(message).new_pwd = newPassword;
        send(message);
    }

    /** Password change with the PINs encrypted under the pre-auth key. */
    public void requestChangePasswordEncrypted(String encryptedOldAndNew, String encryptedConfirm, String clientAccCode) {
        XmlRequestMessage message = create("change_password_e2ee");
        fieldsOf(message).ay_e2e_session_id = AuthSessionManager.getInstance().getE2ee_sid();
        fieldsOf(message).encrypted_pin = encryptedOldAndNew;
        fieldsOf(message).pwd = encryptedConfirm;
        fieldsOf(message).client_acc_code = clientAccCode;
        send(message);
    }

    public void requestEncryptedChangePassword(String encryptedOldAndNew, String encryptedConfirm, String clientAccCode) {
        requestChangePasswordEncrypted(encryptedOldAndNew, encryptedConfirm, clientAccCode);
    }

    public void requestChangePinForAM(String encryptedOldAndNew, String encryptedConfirm, String clientAccCode) {
        requestChangePasswordEncrypted(encryptedOldAndNew, encryptedConfirm, clientAccCode);
    }

    public void requestChangeSecondPassword(String newSecondPassword) {
        XmlRequestMessage message = create("change_second_password");
        fieldsOf(message).new_pwd = newSecondPassword;
        send(message);
    }

    /** Sets the second password the first time (registration). */
    public void submitSecondPassword(String secondPassword) {
        XmlRequestMessage message = create("set_second_password");
        fieldsOf(message).new_pwd = secondPassword;
        send(message);
    }

    public void requestResetPassword(String userCode, String email) {
        XmlRequestMessage message = create("reset_password");
        fieldsOf(message).user_code = userCode;
        fieldsOf(message).email = email;
        send(message);
    }

    /** Logs that the software token app was opened from the app. */
    public void notifyTokenLaunch() {
        send(create("token_launch_log"));
    }

    // ---- session ----------------------------------------------------------------------------

    /** Records the agreement to a CME agreement version; sent by sendPendingRequests. */
    public void postDisclaimerVersionAgree(String version) {
        XmlRequestMessage message = create("disclaimer_agree");
        fieldsOf(message).agreement_code = version;
        synchronized (pendingRequests) {
            pendingRequests.add(message);
        }
    }

    public void sendPendingRequests() {
        List<XmlRequestMessage> toSend;
        synchronized (pendingRequests) {
            toSend = new ArrayList<XmlRequestMessage>(pendingRequests);
            pendingRequests.clear();
        }
        for (XmlRequestMessage message : toSend) {
            send(message);
        }
    }

    /** Logs leaving the trade screens for the main page (logout_log_enq_response). */
    public void requestMainPage() {
        send(create("logout_log_enq"));
    }

    public void registerPush() {
        XmlRequestMessage message = create("push_register");
        fieldsOf(message).push_token = ExtendedApplication.pushToken;
        fieldsOf(message).mode = "Y";
        send(message);
    }

    public void unregisterPush() {
        XmlRequestMessage message = create("push_register");
        fieldsOf(message).push_token = ExtendedApplication.pushToken;
        fieldsOf(message).mode = "N";
        send(message);
    }

    /** Searches the accounts the user manages (id_value_response, managed_client_acc_enq_response). */
    public void sendSearchRequest(String keyword) {
        XmlRequestMessage message = create("managed_client_acc_enq");
        fieldsOf(message).search_keyword = keyword;
        send(message);
    }

    // ---- products and quotes (trade server) -------------------------------------------------

    public void requestProductMaster(String exchangeCode, String productCode, int count) {
        XmlRequestMessage message = create("product_master");
        fieldsOf(message).exchange_code = exchangeCode;
        fieldsOf(message).product_code = productCode;
        fieldsOf(message).qty = String.valueOf(count);
        send(message);
    }

    /** A snapshot quote with the product's trading limits and currencies (quote_enq_response). */
    public void requestQuote(String exchangeCode, String productCode) {
        XmlRequestMessage message = create("quote_enq");
        fieldsOf(message).exchange_code = exchangeCode;
        fieldsOf(message).product_code = productCode;
        send(message);
    }

    /** Whether the product is suspended (product_info_enq_response). */
    public void checkProductSuspended(String exchangeCode, String productCode) {
        XmlRequestMessage message = create("product_info_enq");
        fieldsOf(message).exchange_code = exchangeCode;
        fieldsOf(message).product_code = productCode;
        send(message);
    }

    /** Whether the exchange is in its T+1 session (hkf_t1_session_enq_response). */
    public void requestSessionInfo(String exchangeCode) {
        XmlRequestMessage message = create("hkf_t1_session_enq");
        fieldsOf(message).exchange_code = exchangeCode;
        send(message);
    }

    // ---- account ----------------------------------------------------------------------------

    public void requestPortfolio() {
        send(create("portfolio_enq"));
    }

    /** Outstanding orders (order_response, os_order_response). */
    public void requestOsOrders() {
        sendOrderEnquiry(create("os_order_enq"));
    }

    public void requestOsOrders(String loginId, String sessionId) {
        sendOrderEnquiry(withLogin(create("os_order_enq"), loginId, sessionId));
    }

    /** Today's order journal (order_response, client_order_response). */
    public void requestClientOrders() {
        sendOrderEnquiry(create("client_order_enq"));
    }

    public void requestClientOrders(String loginId, String sessionId) {
        sendOrderEnquiry(withLogin(create("client_order_enq"), loginId, sessionId));
    }

    /** The journal of the earlier days (order_response, client_order_other_response). */
    public void requestClientOtherOrders() {
        sendOrderEnquiry(create("client_order_other_enq"));
    }

    public void requestClientOtherOrders(String loginId, String sessionId) {
        sendOrderEnquiry(withLogin(create("client_order_other_enq"), loginId, sessionId));
    }

    /** The order journal from a date (yyyyMMdd), or today's when null. */
    public void requestData(String fromDate) {
        XmlRequestMessage message = create("client_order_enq");
        fieldsOf(message).from_trade_date = fromDate;
        sendOrderEnquiry(message);
    }

    /** The entrusted orders from a date (yyyyMMdd), or today's when null. */
    public void requestEntrusts(String fromDate) {
        requestData(fromDate);
    }

    /** Asks again for the last order list. */
    public void refresh() {
        XmlRequestMessage last = lastOrderEnquiry;
        if (last != null) {
            XmlRequestMessage again = create(fieldsOf(last).a_type);
            fieldsOf(again).from_trade_date = fieldsOf(last).from_trade_date;
            fieldsOf(again).login_id = fieldsOf(last).login_id;
            fieldsOf(again).session_id = fieldsOf(last).session_id;
            sendOrderEnquiry(again);
        }
    }

    private static XmlRequestMessage withLogin(XmlRequestMessage message, String loginId, String sessionId) {
        fieldsOf(message).login_id = loginId;
        fieldsOf(message).session_id = sessionId;
        return message;
    }

    private void sendOrderEnquiry(XmlRequestMessage message) {
        lastOrderEnquiry = message;
        send(message);
    }

    /**
     * An order action from the order ticket or the order action dialog: "0" new order, "1"
     * modify, "2" cancel, "14" release a held order. The reply is a response whose information
     * carries "order_no=".
     */
    public void requestOrderAction(OrderInputOrderModel order, String action) {
        String type = "1".equals(action) ? "modify_order" : "2".equals(action) ? "cancel_order"
                : "14".equals(action) ? "release_order" : "add_order";
        XmlRequestMessage message = create(type);
        XMLRequestMessage fields = fieldsOf(message);
        fields.order_no = order.order_no;
        fields.exchange_code = order.exchange_code;
        fields.product_code = order.product_code;
        fields.bs_flag = order.bs_flag;
        fields.qty = order.qty;
        fields.price = order.price;
        fields.order_type = order.order_type;
        fields.order_validity = order.order_validity;
        fields.order_expiry_date = order.order_expiry_date;
        fields.condition_code = order.condition_code;
        fields.trigger_price = order.trigger_price;
        fields.stop_price = order.stop_price;
        fields.t1_session = order.t1_session;
        fields.hold_release_condition = order.hold_release_condition;
        fields.settle_ccy = order.ccy;
        fields.counter_id = order.counter_id;
        fields.input_channel = "M";
        send(message);
    }

    public void cancelAllOrders() {
        send(create("cancel_all_order"));
    }

    /** Today's trades (yyyyMMdd) or all recent ones when null (client_trades_enq_response). */
    public void requestTrades(String date) {
        XmlRequestMessage message = create("client_trades_enq");
        fieldsOf(message).from_trade_date = date;
        fieldsOf(message).to_trade_date = date;
        send(message);
    }

    /** Cash movements of the last days (cash_io_enq_response). */
    public void requestCashHistory(int days) {
        XmlRequestMessage message = create("cash_io_enq");
        fieldsOf(message).day_offset = String.valueOf(days);
        fieldsOf(message).to_trade_date = today();
        send(message);
    }

    /** Cash in: amount in ccy from the bank account (response). */
    public void requestDeposit(String amount, String ccy, String bankCode, String bankAccount) {
        XmlRequestMessage message = create("cash_in");
        fieldsOf(message).amount = amount;
        fieldsOf(message).ccy = ccy;
        fieldsOf(message).bank_code = bankCode;
        fieldsOf(message).bank_acc = bankAccount;
        send(message);
    }

    /** Cash out: amount in ccy to the bank account (response). */
    public void requestWithdrawal(String amount, String ccy, String bankAccount) {
        XmlRequestMessage message = create("cash_out");
        fieldsOf(message).amount = amount;
        fieldsOf(message).ccy = ccy;
        fieldsOf(message).bank_acc = bankAccount;
        send(message);
    }

    public void requestDailyStatementList() {
        send(create("mobile_daily_statement_enq"));
    }

    public void requestDailyStatementFile(String path) {
        XmlRequestMessage message = create("gen_mobile_daily_statement_enq");
        fieldsOf(message).statement_file_path = path;
        send(message);
    }

    public void requestStatementList() {
        send(create("mobile_monthly_statement_enq"));
    }

    public void requestStatement(String path) {
        XmlRequestMessage message = create("gen_mobile_monthly_statement_enq");
        fieldsOf(message).statement_file_path = path;
        send(message);
    }

    /** IPOs open for application (ipo_master_enq_response). */
    public void requestIpoMaster() {
        send(create("ipo_master_enq"));
    }

    /** The client's IPO applications (client_ipo_enq_response). */
    public void requestIpoApplications() {
        send(create("client_ipo_enq"));
    }

    public void requestIpoApply(String productCode, String qty) {
        XmlRequestMessage message = create("ipo_apply");
        fieldsOf(message).product_code = productCode;
        fieldsOf(message).qty = qty;
        send(message);
    }

    public void requestIpoCancel(String applicationId) {
        XmlRequestMessage message = create("ipo_cancel");
        fieldsOf(message).id = applicationId;
        send(message);
    }

    // ---- price feed -------------------------------------------------------------------------

    private static PriceStreamingManager feed() {
        return PriceStreamingManager.getInstance();
    }

    /**
     * Queues a registration; lite asks for the list fields only, delayed for delayed prices
     * (always so without a realtime entitlement for the exchange).
     */
    private void register(String exchangeCode, String productCode, boolean lite, boolean delayed) {
        if (exchangeCode == null || productCode == null || productCode.length() == 0) {
            return;
        }
        DelayedPriceMessage message = new DelayedPriceMessage();
        message.setCodeString(exchangeCode + ":" + productCode);
        message.setUseLE(lite);
        boolean isDelayed = delayed || !SessionManager.getInstance().isRealTimeExchange(exchangeCode);
        message.setDelayed(isDelayed);
        synchronized (delayedCodes) {
            if (isDelayed) {
                delayedCodes.add(message.getCodeString());
            } else {
                delayedCodes.remove(message.getCodeString());
            }
        }
        synchronized (pendingRegistrations) {
            pendingRegistrations.add(message);
        }
    }

    /** Sends the queued registrations to the price feed. */
    public void runResolver() {
        List<DelayedPriceMessage> toSend;
        synchronized (pendingRegistrations) {
            toSend = new ArrayList<DelayedPriceMessage>(pendingRegistrations);
            pendingRegistrations.clear();
        }
        boolean gateway = SessionManager.getInstance().getUserSetting().MobileGatewayPricefeedEnabled();
        for (DelayedPriceMessage message : toSend) {
            if (message.isValid()) {
                feed().queueMessage(message);
                if (gateway) {
                    // The mobile gateway feed has no socket (connect refuses): the PMP subscriber
                    // of the code's exchange streams it back to the feed (DataCallback).
                    PriceSubscriber.getInstance(message.getCodeString(), false, false).queueRequest(message);
                }
                synchronized (subscribed) {
                    subscribed.add(message.getCodeString());
                }
            }
        }
    }

    /**
     * Streams the products. lite: list fields only; delayed: delayed prices; replace: drop the
     * earlier subscriptions first.
     */
    public void subscribeQuotes(ArrayList<QuoteSubscription> list, boolean lite, boolean delayed, boolean replace) {
        if (replace) {
            unsubscribeAll();
        }
        if (list != null) {
            for (QuoteSubscription subscription : list) {
                register(subscription.getExchangeCode(), subscription.getProductCode(), lite, delayed);
            }
        }
        runResolver();
    }

    public void subscribeQuotes(ArrayList<QuoteSubscription> list, boolean lite) {
        subscribeQuotes(list, lite, false, false);
    }

    public void subscribe(ArrayList<QuoteSubscription> list, boolean lite) {
        subscribeQuotes(list, lite, false, false);
    }

    public void subscribe(ArrayList<QuoteSubscription> list, boolean lite, boolean delayed, boolean replace) {
        subscribeQuotes(list, lite, delayed, replace);
    }

    public void subscribeWithOptions(ArrayList<QuoteSubscription> list, boolean lite, boolean delayed, boolean replace) {
        subscribeQuotes(list, lite, delayed, replace);
    }

    public void subscribeAll(ArrayList<QuoteSubscription> list, boolean lite) {
        subscribeQuotes(list, lite, false, false);
    }

    public void subscribeAllWithOptions(ArrayList<QuoteSubscription> list, boolean lite, boolean delayed, boolean replace) {
        subscribeQuotes(list, lite, delayed, replace);
    }

    public void subscribeList(ArrayList<QuoteSubscription> list, boolean lite) {
        subscribeQuotes(list, lite, false, false);
    }

    public void subscribeQuote(String exchangeCode, String productCode, boolean lite) {
        register(exchangeCode, productCode, lite, false);
        runResolver();
    }

    public void subscribeQuote(String exchangeCode, String productCode) {
        subscribeQuote(exchangeCode, productCode, false);
    }

    /**
     * Streams one product "EX:CODE" for the shared quote screen; unless only the subscription is
     * updated, the earlier ones are dropped.
     */
    public boolean subscribeProduct(String product, boolean justUpdateSubscription, boolean isRealTime) {
        if (product == null || !product.contains(":")) {
            return false;
        }
        if (!justUpdateSubscription) {
            unsubscribeAll();
        }
        String[] parts = product.split(":", 2);
        register(parts[0], parts[1], false, !isRealTime);
        runResolver();
        return true;
    }

    /** Subscribes a PMP topic of the exchange through its topic subscriber. */
    public void subscribe(String exchangeCode, String pmpTopic, boolean initiator) {
        DelayedPriceMessage message = new DelayedPriceMessage();
        message.setCodeString(exchangeCode + ":" + pmpTopic);
        if (message.isValid()) {
            PriceSubscriber.getInstance(exchangeCode, initiator, false).queueRequest(message);
        }
    }

    /** A one-off query of a product for the given login (alternate price service). */
    public void subscribeWithLogin(String productCode, String loginId, String sessionId) {
        QueryMessage message = new QueryMessage();
        message.setCodeString(productCode);
        message.setUserCode(loginId);
        message.setUsageType(1);
        if (message.isValid()) {
            feed().queueMessage(message);
        }
    }

    /** Registers a ranking list at the price feed (delayed when asked). */
    public void subscribeRanking(String rankingCode, boolean delayed) {
        DelayedPriceMessage message = new DelayedPriceMessage();
        message.setCodeString(rankingCode);
        message.setRankingRequestMessage(true);
        message.setDelayed(delayed);
        if (message.isValid()) {
            feed().queueMessage(message);
        }
    }

    public void requestRanking(String rankingCode, boolean delayed) {
        subscribeRanking(rankingCode, delayed);
    }

    /** Drops every product registration at the price feed. */
    public void unsubscribeAll() {
        List<String> codes;
        synchronized (subscribed) {
            codes = new ArrayList<String>(subscribed);
            subscribed.clear();
        }
        synchronized (pendingRegistrations) {
            pendingRegistrations.clear();
        }
        for (String code : codes) {
            UnregisterMessage message = new UnregisterMessage();
            message.setCodeString(code);
            boolean isDelayed;
            synchronized (delayedCodes) {
                isDelayed = delayedCodes.remove(code);
            }
            message.setDelayed(isDelayed);
            if (message.isValid()) {
                feed().queueMessage(message);
            }
        }
    }

    public void unsubscribeQuotes() {
        unsubscribeAll();
    }

    public void clearSubscriptions() {
        unsubscribeAll();
    }

    public void resetSubscriptions() {
        unsubscribeAll();
    }

    /** A fresh start for a trade screen: no subscriptions, no held-back requests. */
    public void reset() {
        unsubscribeAll();
        synchronized (pendingRequests) {
            pendingRequests.clear();
        }
    }

    public void sendPriceKeepAliveMessage() {
        KeepAliveMessage message = new KeepAliveMessage();
        if (message.isValid()) {
            feed().queueMessage(message);
        }
    }

    /** Reconnects the price feed and registers its products again. */
    public void reconnect() {
        reconnect(false, true);
    }

    /** Reconnects the trade connection and/or the price feed. */
    public void reconnect(boolean trade, boolean price) {
        if (trade) {
            SessionManager.getInstance().reconnect();
        }
        if (price) {
            List<String> codes;
            synchronized (subscribed) {
                codes = new ArrayList<String>(subscribed);
                subscribed.clear();
            }
            feed().stop();
            for (String code : codes) {
                String[] parts = code.split(":", 2);
                if (parts.length == 2) {
                    register(parts[0], parts[1], false, false);
                }
            }
            runResolver();
        }
    }

}
