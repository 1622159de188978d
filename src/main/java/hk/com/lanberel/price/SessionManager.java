package hk.com.lanberel.price;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.auth.AuthSessionManager;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.util.DzhiEntitlementManager;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_2nd_auth_response;
import hk.com.lanberel.xml.model.client_auth_response;
import hk.com.lanberel.xml.model.cme_agreement_enq_response;
import hk.com.lanberel.xml.model.exchange_holiday_enq_response;
import hk.com.lanberel.xml.model.exchange_master_response;
import hk.com.lanberel.xml.model.exchange_rate_enq_response;
import hk.com.lanberel.xml.model.exchange_rate_enq_response_rate;
import hk.com.lanberel.xml.model.id_value_response;
import hk.com.lanberel.xml.model.order_response;
import hk.com.lanberel.xml.model.price_quote_info_enq_response;
import hk.com.lanberel.xml.model.product_group_enq_response;
import hk.com.lanberel.xml.model.response;
import hk.com.lanberel.xml.model.user_setting_response;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.core.Persister;

/**
 * The session with the trade server: one TCP connection carrying XmlRequestMessages out and XML
 * replies back (4-byte little-endian length, body in 8-byte cipher blocks once the login gave a
 * session key). Each reply is read into its *_response class by its type and handed to the
 * registered ConnectionListeners on the main thread. It also holds what the login established.
 */
public class SessionManager extends TcpConnection {

    /** Gives the PMP quote server URL for a product serial. */
    public interface TargetUrlProvider {
        String getTargetURLString(String serial, boolean initiator, boolean forceUDP);
    }

    /** The connection's site settings, as the login reply gives them. */
    public static class ConnectionSessionSetting {
        public String SiteID;
    }

    private static final Pattern TYPE_ATTRIBUTE = Pattern.compile("<message\\b[^>]*\\btype=\"([^\"]*)\"");
    private static final Pattern MSGNUM_ATTRIBUTE = Pattern.compile("<message\\b[^>]*\\bmsgnum=\"([^\"]*)\"");
    /** Reply types read into a class not named after them. */
    private static final Map<String, Class<? extends XMLApiResponseMessage>> TYPE_ALIASES =
            new HashMap<String, Class<? extends XMLApiResponseMessage>>();
    /** Requests sent right after login; the session is ready when all have answered. */
    private static final String[] INIT_REQUESTS = { "user_setting", "exchange_master", "exchange_rate_enq",
            "cme_agreement_enq", "exchange_holiday_enq", "product_group_enq", "price_quote_info_enq" };

    static {
        TYPE_ALIASES.put("os_order_response", order_response.class);
        TYPE_ALIASES.put("client_order_response", order_response.class);
        TYPE_ALIASES.put("client_order_other_response", order_response.class);
        TYPE_ALIASES.put("managed_client_acc_enq_response", id_value_response.class);
    }

    private static SessionManager instance;

    private final Persister persister = new Persister();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, XmlRequestMessage> inFlight = new ConcurrentHashMap<String, XmlRequestMessage>();
    private final Set<String> initPending = new HashSet<String>();
    private final Object stateLock = new Object();
    private final Object connectLock = new Object();

    private ConnectionListener callback;
    private ConnectionListener secondCallback;
    private ConnectionListener thirdCallback;
    private ConnectionListener logoutCallback;
    private Context uiContext;

    private String appKey = "";
    private String encryptionKey = "";
    private volatile boolean closing = false;

    private boolean loggedIn = false;
    private boolean initCompleted = false;
    private boolean reloadNeeded = false;
    private String userCode;
    private String clientAccCode;
    private String clientAccName;
    private String phillipLoginId;
    private String phillipSessionId;
    private String uid;
    private long sessionTimeoutMillis = 0;
    private long expireTime = Long.MAX_VALUE;
    private client_auth_response clientAuthResponse;
    /** A login that still waits for its second factor. */
    private client_auth_response pendingAuth;
    private user_setting_response userSetting = new user_setting_response();
    private cme_agreement_enq_response userCMEInfo = new cme_agreement_enq_response();
    private exchange_master_response exchangeMaster = new exchange_master_response();
    private exchange_holiday_enq_response exchangeHolidayCount = new exchange_holiday_enq_response();
    private product_group_enq_response productGroup = new product_group_enq_response();
    private final ConnectionSessionSetting connectionSessionSetting = new ConnectionSessionSetting();
    private String baseCCY = "HKD";
    private final LinkedHashMap<String, Double> exchangeRates = new LinkedHashMap<String, Double>();
    private final List<String> entitlements = new ArrayList<String>();

    public final TargetUrlProvider targetUrlProvider = new TargetUrlProvider() {
        @Override
        public String getTargetURLString(String serial, boolean initiator, boolean forceUDP) {
            return userSetting.PmpServerURL;
        }
    };

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public static SessionManager getSession() {
        return getInstance();
    }

    protected SessionManager() {
        super();
        setThreadSleepTime(50);
        exchangeRates.put(baseCCY, 1.0);
    }

    // ---- connection -------------------------------------------------------------------------

    /** The trade server; the app's host override (LEEGOS_HOST) may point the host elsewhere. */
    public void setServer(String host, int port) {
        setConnectionInfo(ExtendedApplication.resolveHost(host), port);
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey == null ? "" : appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    /** Key of the body cipher; empty while the session has none (before login). */
    public String getEncryptionKey() {
        return encryptionKey;
    }

    /**
     * One connect thread at a time; queued requests wait for it. (The connection thread holds
     * this object's monitor while connected, so the session guards its state with its own locks.)
     */
    @Override
    public void connectInBackground() {
        synchronized (connectLock) {
            if (worker != null && worker.isAlive()) {
                return;
            }
            closing = false;
            super.connectInBackground();
        }
    }

    /**
     * Packs the request (Simple XML body, encrypted when the session has a key) and queues it;
     * the connection is opened if needed.
     */
    public void sendRequest(XmlRequestMessage request) {
        // requests built in the same millisecond share a number, and replies are matched by it
        String base = request.getRequestMessage().a_msgnum;
        String msgnum = base;
        for (int n = 2; msgnum != null && inFlight.putIfAbsent(msgnum, request) != null; n++) {
            msgnum = base + "-" + n;
        }
        request.getRequestMessage().a_msgnum = msgnum;
        if (!request.isValid()) {
            if (msgnum != null) {
                inFlight.remove(msgnum);
            }
            return;
        }
        queueMessage(request);
    }

    /**
     * Closes the connection on purpose: no error prompt follows. The connection thread is waited
     * for, so a request queued next starts a fresh connection.
     */
    private void closeConnection() {
        synchronized (connectLock) {
            closing = true;
            inFlight.clear();
            // the key belongs to the connection: a new one starts in plain text
            encryptionKey = "";
            Thread connection = worker;
            if (connection == null) {
                return;
            }
            disconnect();
            if (connection != null && connection != Thread.currentThread()) {
                try {
                    connection.join(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Override
    protected void onConnectionError(int error) {
        inFlight.clear();
        encryptionKey = "";
        if (closing) {
            return;
        }
        final boolean wasLoggedIn = loggedIn;
        if (wasLoggedIn) {
            reloadNeeded = true;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showConnectionError();
            }
        });
    }

    private void showConnectionError() {
        if (!(uiContext instanceof Activity) || ((Activity) uiContext).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(uiContext)
                .setMessage(R.string.alert_trade_connectionerror)
                .setPositiveButton(R.string.alert_reconnect_title, new ReconnectClickListener(this))
                .setNeutralButton(R.string.alert_reconnect_all_title, new ReconnectAllClickListener(this))
                .setNegativeButton(R.string.alert_cancel_title, null)
                .show();
    }

    /**
     * Opens the connection again; a session that was logged in logs in again with the same
     * credentials, and its screens are told to reload.
     */
    void reconnect() {
        closeConnection();
        if (loggedIn && userCode != null) {
            String password = AuthSessionManager.getInstance().getLoginPwd();
            loggedIn = false;
            initCompleted = false;
            reloadNeeded = true;
            ApiClient.getInstance().requestLogin(userCode, password);
        } else {
            connectInBackground();
        }
    }

    /** Tells the server the user is still there (KeepAliveTimerTask). */
    public void keepAlive() {
        if (loggedIn && isConnected()) {
            XmlRequestMessage message = new XmlRequestMessage();
            message.getRequestMessage().a_type = "keep_alive";
            sendRequest(message);
        }
    }

    // ---- replies ----------------------------------------------------------------------------

    @Override
    protected void onMessageReceived(byte[] buffer, int offset, int length) {
        byte[] body = Arrays.copyOfRange(buffer, offset, offset + length);
        // once the session has a key the server encrypts every reply; a plain one still passes
        if (encryptionKey.length() > 0 && !new String(body, 0, Math.min(8, body.length),
                StandardCharsets.ISO_8859_1).equals("<message")) {
            body = NumberFormatter.decrypt(body);
        }
        String xml = new String(body, StandardCharsets.UTF_8).trim();
        XMLApiResponseMessage reply = parse(xml);
        if (reply == null) {
            return;
        }
        reply.__lastUpdated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        reply.validate();
        if ("force_logout".equals(reply.type)) {
            forceLogout(reply.message_prompt);
            return;
        }
        XmlRequestMessage request = reply.msgnum == null ? null : inFlight.remove(reply.msgnum);
        if (loggedIn && sessionTimeoutMillis > 0) {
            expireTime = System.currentTimeMillis() + sessionTimeoutMillis;
        }
        String requestType = request == null ? null : request.getRequestMessage().a_type;
        handleSessionReply(requestType, reply);
        deliver(request, reply);
    }

    /**
     * The server ended the session (the account logged in elsewhere): it is forgotten and the
     * screens are told by the "ForceLogout" broadcast, whose receiver shows the prompt and logs out.
     */
    private void forceLogout(String prompt) {
        clearState();
        closeConnection();
        Context context = ExtendedApplication.getAppContext();
        if (context != null) {
            Intent intent = new Intent("ForceLogout");
            intent.setPackage(context.getPackageName());
            intent.putExtra("message_prompt", prompt);
            context.sendBroadcast(intent);
        }
    }

    /** Reads a reply into the class its type names; null for text that is not a reply. */
    XMLApiResponseMessage parse(String xml) {
        Matcher typeMatcher = TYPE_ATTRIBUTE.matcher(xml);
        String type = typeMatcher.find() ? typeMatcher.group(1) : "response";
        try {
            XMLApiResponseMessage reply = persister.read(replyClass(type), xml, false);
            // A refusal reaches the screens as the plain response with its status and error, as
            // they read one (firstLoginActivity, secondOTPActivity go on for any typed reply); the
            // login's replies keep their type, whose status the session and the login screens read.
            if (reply.error != null && !reply.isSuccess() && !(reply instanceof client_auth_response)) {
                reply = persister.read(response.class, xml, false);
            }
            if (reply.msgnum == null) {
                Matcher msgnum = MSGNUM_ATTRIBUTE.matcher(xml);
                reply.msgnum = msgnum.find() ? msgnum.group(1) : null;
            }
            return reply;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends XMLApiResponseMessage> replyClass(String type) {
        Class<? extends XMLApiResponseMessage> alias = TYPE_ALIASES.get(type);
        if (alias != null) {
            return alias;
        }
        try {
            Class<?> c = Class.forName("hk.com.lanberel.xml.model." + type);
            if (XMLApiResponseMessage.class.isAssignableFrom(c)) {
                return (Class<? extends XMLApiResponseMessage>) c;
            }
        } catch (ClassNotFoundException e) {
            // an unknown type still carries status and prompts
        }
        return response.class;
    }

    /** Applies the replies that change the session itself (login, settings, logout). */
    private void handleSessionReply(String requestType, XMLApiResponseMessage reply) {
        synchronized (stateLock) {
            if (reply instanceof client_2nd_auth_response) {
                client_2nd_auth_response second = (client_2nd_auth_response) reply;
                if (second.is2ndAuthSuccess() && pendingAuth != null) {
                    // the accepted second factor brings the session fields of the login
                    completeLogin(second.user_code != null ? second : pendingAuth);
                    pendingAuth = null;
                }
            } else if (reply instanceof client_auth_response) {
                client_auth_response auth = (client_auth_response) reply;
                if (!auth.isSuccess()) {
                    pendingAuth = null;
                } else if (auth.isSecondAuthRequired()) {
                    pendingAuth = auth;
                    // the account the second factor is for (the passcode screen's token names it)
                    clientAccCode = auth.client_acc_code;
                    if (auth.random_code != null) {
                        AuthSessionManager.getInstance().setRandom_code(auth.random_code);
                    }
                } else {
                    completeLogin(auth);
                }
            } else if (reply instanceof user_setting_response) {
                userSetting = (user_setting_response) reply;
                applySettings();
            } else if (reply instanceof price_quote_info_enq_response) {
                // The price-vendor access of this session: a new entitlement check and login.
                DzhiEntitlementManager.getInstance().reset();
                DzhiEntitlementManager.getInstance().setDZHIPriceQuoteInfoFromArray((price_quote_info_enq_response) reply);
                DzhiEntitlementManager.getInstance().startLogin();
            } else if (reply instanceof exchange_master_response) {
                exchangeMaster = (exchange_master_response) reply;
                // The market-info quote screen offers buy and sell only with an exchange to trade.
                hk.lanberel.ketradepro.config.AppSettings.getInstance().setAvailExchange(getAvailExchange());
            } else if (reply instanceof cme_agreement_enq_response) {
                userCMEInfo = (cme_agreement_enq_response) reply;
            } else if (reply instanceof exchange_holiday_enq_response) {
                exchangeHolidayCount = (exchange_holiday_enq_response) reply;
            } else if (reply instanceof product_group_enq_response) {
                productGroup = (product_group_enq_response) reply;
            } else if (reply instanceof exchange_rate_enq_response) {
                applyExchangeRates((exchange_rate_enq_response) reply);
            } else if ("logout".equals(requestType)) {
                closeConnection();
            }
            if (requestType != null && initPending.remove(requestType) && initPending.isEmpty() && loggedIn) {
                initCompleted = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ConnectionListener listener : listeners()) {
                            listener.onReady();
                        }
                    }
                });
            }
        }
    }

    /** The login is accepted: takes the session data and asks for the rest of the set-up. */
    private void completeLogin(client_auth_response auth) {
        clientAuthResponse = auth;
        userCode = auth.user_code;
        clientAccCode = auth.client_acc_code;
        clientAccName = auth.client_acc_name;
        phillipLoginId = auth.user_code;
        phillipSessionId = auth.session_id;
        connectionSessionSetting.SiteID = auth.site_id;
        encryptionKey = auth.session_key == null ? "" : auth.session_key;
        if (auth.base_ccy != null) {
            baseCCY = auth.base_ccy;
        }
        sessionTimeoutMillis = parseLong(auth.session_timeout) * 1000L;
        expireTime = sessionTimeoutMillis > 0 ? System.currentTimeMillis() + sessionTimeoutMillis : Long.MAX_VALUE;
        synchronized (entitlements) {
            entitlements.clear();
            if (auth.price_entitlement != null && auth.price_entitlement.length() > 0) {
                entitlements.addAll(Arrays.asList(auth.price_entitlement.split(";")));
            }
        }
        AuthSessionManager.getInstance().setPosang_client_acc_code(clientAccCode);
        AuthSessionManager.getInstance().setIsFirstLogin(auth.first_login);
        loggedIn = true;
        initCompleted = false;
        initPending.clear();
        initPending.addAll(Arrays.asList(INIT_REQUESTS));
        for (String type : INIT_REQUESTS) {
            XmlRequestMessage message = new XmlRequestMessage();
            message.getRequestMessage().a_type = type;
            message.getRequestMessage().user_code = userCode;
            message.getRequestMessage().client_acc_code = clientAccCode;
            sendRequest(message);
        }
    }

    private void applyExchangeRates(exchange_rate_enq_response rates) {
        synchronized (exchangeRates) {
            exchangeRates.clear();
            if (rates.base_ccy != null) {
                baseCCY = rates.base_ccy;
            }
            exchangeRates.put(baseCCY, 1.0);
            if (rates.rates != null) {
                for (exchange_rate_enq_response_rate rate : rates.rates) {
                    try {
                        exchangeRates.put(rate.ccy, Double.parseDouble(rate.rate));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /** Hands the reply to every registered listener on the main thread, and shows its prompt. */
    private void deliver(final XmlRequestMessage request, final XMLApiResponseMessage reply) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showPrompt(reply);
                for (ConnectionListener listener : listeners()) {
                    try {
                        listener.onResponse2(request, reply, 0);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private List<ConnectionListener> listeners() {
        List<ConnectionListener> list = new ArrayList<ConnectionListener>(4);
        for (ConnectionListener listener : new ConnectionListener[] { callback, secondCallback, thirdCallback, logoutCallback }) {
            if (listener != null && !list.contains(listener)) {
                list.add(listener);
            }
        }
        return list;
    }

    /**
     * A reply's message_prompt (or error, on failure) is shown on the screen that set the UI
     * context; a prompt that names a string resource shows that string. A success prompt is also
     * broadcast as "receiveCorrectMessage" when OK is pressed.
     */
    private void showPrompt(XMLApiResponseMessage reply) {
        String text = reply.message_prompt;
        if ((text == null || text.length() == 0) && !reply.isSuccess()) {
            text = reply.error;
        }
        if (text == null || text.length() == 0 || !(uiContext instanceof Activity)) {
            return;
        }
        if (text.matches("[a-z0-9_]+")) {
            text = AppLanguage.getInstance().getStringByName(text);
        }
        if (reply.isSuccess()) {
            AppUtils.getInstance().showAlertAndBroadcast((Activity) uiContext, text, 0);
        } else {
            // the refusal ends the screen's wait: the password screens show a loading dialog
            // before their request and leave it to the reply
            if (uiContext instanceof ExtendedActivity) {
                ((ExtendedActivity) uiContext).hideProgress();
            }
            AppUtils.getInstance().showAlert((Activity) uiContext, text);
        }
    }

    // ---- listeners --------------------------------------------------------------------------

    public void setCallback(ConnectionListener callback) {
        this.callback = callback;
    }

    public void setSecondCallback(ConnectionListener callback) {
        this.secondCallback = callback;
    }

    public void setThirdCallback(ConnectionListener callback) {
        this.thirdCallback = callback;
    }

    public void setLogoutCallback(ConnectionListener callback) {
        this.logoutCallback = callback;
    }

    /** The screen on which prompts and connection errors are shown. */
    public void setUIContext(Context context) {
        this.uiContext = context;
    }

    // ---- session ----------------------------------------------------------------------------

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** True once every set-up request after login has been answered. */
    public boolean isInitCompleted() {
        return initCompleted;
    }

    /** True while a request waits for its reply. */
    public boolean isBusy() {
        return !inFlight.isEmpty();
    }

    /** True once after the session was re-established, so the screen reloads its data. */
    public boolean needsReload() {
        boolean reload = reloadNeeded && initCompleted;
        if (reload) {
            reloadNeeded = false;
        }
        return reload;
    }

    /**
     * Logs out at the server and forgets the session; the connection closes when the server has
     * answered.
     */
    public void logout() {
        if (loggedIn && isConnected()) {
            XmlRequestMessage message = new XmlRequestMessage();
            message.getRequestMessage().a_type = "logout";
            sendRequest(message);
            clearState();
        } else {
            clearSession();
        }
    }

    /** Forgets the session and closes the connection. */
    public void clearSession() {
        clearState();
        closeConnection();
    }

    private void clearState() {
        synchronized (stateLock) {
            loggedIn = false;
            initCompleted = false;
            reloadNeeded = false;
            pendingAuth = null;
            clientAuthResponse = null;
            userCode = null;
            clientAccCode = null;
            clientAccName = null;
            phillipLoginId = null;
            phillipSessionId = null;
            uid = null;
            sessionTimeoutMillis = 0;
            expireTime = Long.MAX_VALUE;
            initPending.clear();
            synchronized (entitlements) {
                entitlements.clear();
            }
            userSetting = new user_setting_response();
            userCMEInfo = new cme_agreement_enq_response();
            exchangeMaster = new exchange_master_response();
            exchangeHolidayCount = new exchange_holiday_enq_response();
            productGroup = new product_group_enq_response();
            connectionSessionSetting.SiteID = null;
            synchronized (exchangeRates) {
                exchangeRates.clear();
                baseCCY = "HKD";
                exchangeRates.put(baseCCY, 1.0);
            }
            AuthSessionManager.getInstance().reset();
        }
    }

    public long getExpire_time() {
        return expireTime;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getClientAccCode() {
        return clientAccCode;
    }

    public String getClientAccName() {
        return clientAccName;
    }

    public String get__phillip_login_id() {
        return phillipLoginId;
    }

    public String get__phillip_session_id() {
        return phillipSessionId;
    }

    /** The price feed's user id, given by its login reply. */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public client_auth_response getClientAuthResponse() {
        return clientAuthResponse;
    }

    /** The user setting: defaults until the server's arrives after login. */
    public user_setting_response getUserSetting() {
        return userSetting;
    }

    /** Re-applies the user setting to the price feed, whose host, port and token it gives. */
    public void applySettings() {
        try {
            PriceStreamingManager.getInstance().setConnectionInfo(ExtendedApplication.resolveHost(userSetting.PriceAPIHost),
                    Integer.parseInt(userSetting.PriceAPIPort));
            PriceStreamingManager.getInstance().setPriceLoginToken(userSetting.PriceToken);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public cme_agreement_enq_response getUserCMEInfo() {
        return userCMEInfo;
    }

    public exchange_master_response getExchangeMaster() {
        return exchangeMaster;
    }

    public exchange_holiday_enq_response getExchangeHolidayCount() {
        return exchangeHolidayCount;
    }

    public product_group_enq_response getProductGroup() {
        return productGroup;
    }

    public ConnectionSessionSetting getConnectionSessionSetting() {
        return connectionSessionSetting;
    }

    /** How many exchanges the client may trade. */
    public int getAvailExchange() {
        return exchangeMaster.exchange == null ? 0 : exchangeMaster.exchange.size();
    }

    public String getBaseCCY() {
        return baseCCY;
    }

    /** The currencies amounts can be shown in, base currency first. */
    public String[] getCurrencyTitleArray() {
        synchronized (exchangeRates) {
            return exchangeRates.keySet().toArray(new String[exchangeRates.size()]);
        }
    }

    /** Base-currency units per unit of the currency (NumberFormatter.format divides by it); 1 for an unknown one. */
    public double getExchangeRate(String ccy) {
        Double rate;
        synchronized (exchangeRates) {
            rate = ccy == null ? null : exchangeRates.get(ccy);
        }
        return rate == null ? 1.0 : rate;
    }

    // ---- price entitlements -----------------------------------------------------------------

    /** Adds a price entitlement "EXCH|R|..." (R realtime, D delayed, S snapshot). */
    public void addEntitlement(String entitlement) {
        synchronized (entitlements) {
            if (entitlement != null && !entitlements.contains(entitlement)) {
                entitlements.add(entitlement);
            }
        }
    }

    private String entitlementType(String exchangeCode) {
        synchronized (entitlements) {
            String found = null;
            for (String entitlement : entitlements) {
                String[] parts = entitlement.split("\\|");
                if (parts.length > 1 && parts[0].equals(exchangeCode)) {
                    // a realtime entitlement outranks any other for the same exchange
                    if ("R".equals(parts[1])) {
                        return "R";
                    }
                    found = parts[1];
                }
            }
            return found;
        }
    }

    public boolean isRealTimeExchange(String exchangeCode) {
        return "R".equals(entitlementType(exchangeCode));
    }

    public boolean isRealtime(String exchangeCode) {
        return isRealTimeExchange(exchangeCode);
    }

    public boolean isRealtimeMarket(String exchangeCode) {
        return isRealTimeExchange(exchangeCode);
    }

    public boolean hasRealtimeQuote(String exchangeCode) {
        return isRealTimeExchange(exchangeCode);
    }

    public boolean hasRealtimeEntitlement(String exchangeCode) {
        return isRealTimeExchange(exchangeCode);
    }

    public boolean isRealtimeOnly(String exchangeCode) {
        return isRealTimeExchange(exchangeCode);
    }

    public boolean isFeedEnabled(String exchangeCode) {
        return isRealTimeExchange(exchangeCode);
    }

    public boolean isDelayedExchange(String exchangeCode) {
        return "D".equals(entitlementType(exchangeCode));
    }

    public boolean isDelayed(String exchangeCode) {
        return isDelayedExchange(exchangeCode);
    }

    /** Quotes stream (realtime); snapshot and delayed markets are refreshed by hand. */
    public boolean isStreamingMarket(String exchangeCode) {
        return isRealTimeExchange(exchangeCode);
    }

    public boolean needsManualRefresh(String exchangeCode) {
        return !isStreamingMarket(exchangeCode);
    }

    public boolean isPriceAvailable(String exchangeCode) {
        return entitlementType(exchangeCode) != null;
    }

    /** Market depth beyond the first level needs a realtime entitlement. */
    public boolean isMarketEnabled(String market) {
        return isRealTimeExchange(market);
    }

    /** True for a realtime product code "EX:CODE" (a bare code is an HKEX one): chart delay type 0. */
    public boolean getPriceDelayType(String productCode) {
        String exchange = productCode != null && productCode.contains(":") ? productCode.substring(0, productCode.indexOf(':')) : "HKEX";
        return isRealTimeExchange(exchange);
    }

    // ---- exchanges and markets --------------------------------------------------------------

    /** The client may trade on the exchange (it is in the exchange master). */
    public boolean isExchangeEnabled(String exchangeCode) {
        return exchangeMaster.findExchange(exchangeCode) != null;
    }

    public boolean isExchangeAllowed(String exchangeCode) {
        return isExchangeEnabled(exchangeCode);
    }

    /** The client may trade in the market (any of its exchanges is in the exchange master). */
    public boolean isMarketAvailable(String market) {
        for (String exchange : exchangeMaster.getExchange()) {
            if (isExchangeInMarket(market, exchange)) {
                return true;
            }
        }
        return false;
    }

    /** The market an exchange belongs to: HKEX, SHA (Shanghai and Shenzhen), US or OTHER. */
    private static String marketOf(String exchangeCode) {
        if ("HKEX".equals(exchangeCode)) {
            return "HKEX";
        }
        if ("SHA".equals(exchangeCode) || "SZA".equals(exchangeCode)) {
            return "SHA";
        }
        if ("US".equals(exchangeCode) || "NASD".equals(exchangeCode) || "NYSE".equals(exchangeCode)
                || "AMEX".equals(exchangeCode)) {
            return "US";
        }
        return "OTHER";
    }

    public boolean isExchangeInMarket(String market, String exchangeCode) {
        return market != null && market.equals(marketOf(exchangeCode));
    }

    public boolean isExchangeMatch(String market, String exchangeCode) {
        return isExchangeInMarket(market, exchangeCode);
    }

    public boolean matchesExchange(String market, String exchangeCode) {
        return isExchangeInMarket(market, exchangeCode);
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Throwable e) {
            return 0;
        }
    }

}
