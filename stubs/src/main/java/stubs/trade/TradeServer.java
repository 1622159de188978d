package stubs.trade;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the trade server that SessionManager talks to: each message in either direction
 * is a 4-byte little-endian length and an XML body <message type=".." msgnum="..">; after a
 * login succeeds, bodies are space-padded to 8 bytes and Blowfish-encrypted with the app key.
 * Every request type ApiClient sends gets its *_response, computed by TradeBook from the data in
 * stubs/data/trade; order changes are also pushed as order_trade_notification_response, and a
 * login ends the account's other sessions with a pushed force_logout.
 * Start: java stubs.trade.TradeServer [port] (default 981; data from -Dstubs.data=stubs/data).
 */
public class TradeServer {

    private static final Map<String, String> REPLY_TYPES = new HashMap<String, String>();

    static {
        String[] own = { "client_auth", "client_2nd_auth", "resend_otp", "pre_auth", "client_info_auth",
                "user_setting", "exchange_master", "exchange_rate_enq", "cme_agreement_enq", "exchange_holiday_enq",
                "product_group_enq", "managed_client_acc_enq", "product_master", "quote_enq",
                "mg_quote_enq", "product_info_enq", "hkf_t1_session_enq", "client_trades_enq", "cash_io_enq",
                "mobile_daily_statement_enq", "mobile_monthly_statement_enq", "gen_mobile_daily_statement_enq",
                "gen_mobile_monthly_statement_enq", "ipo_master_enq", "client_ipo_enq", "logout_log_enq", "price_quote_info_enq" };
        for (String type : own) {
            REPLY_TYPES.put(type, type + "_response");
        }
        REPLY_TYPES.put("portfolio_enq", "portfolio_response");
        REPLY_TYPES.put("os_order_enq", "os_order_response");
        REPLY_TYPES.put("client_order_enq", "client_order_response");
        REPLY_TYPES.put("client_order_other_enq", "client_order_other_response");
    }

    private final TradeBook book;
    private final ServerSocket serverSocket;
    private final Set<Connection> connections = new CopyOnWriteArraySet<Connection>();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean running;

    public TradeServer(int port, File dataDir) throws IOException {
        this.book = new TradeBook(dataDir);
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("0.0.0.0"));
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public TradeBook getBook() {
        return book;
    }

    /** Whether a session is logged in to the user's account now. */
    public boolean isLoggedIn(String user) {
        for (Connection c : connections) {
            TradeBook.Account a = c.account;
            if (a != null && a.user.equalsIgnoreCase(user)) {
                return true;
            }
        }
        return false;
    }

    public void start() {
        running = true;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        Connection c = new Connection(serverSocket.accept());
                        connections.add(c);
                        Thread t = new Thread(c, "trade-connection");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        if (running) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, "trade-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Connection c : connections) {
            c.close();
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 981;
        TradeServer server = new TradeServer(port, new File(System.getProperty("stubs.data", "stubs/data"), "trade"));
        server.start();
        System.out.println("Trade server stand-in listening on port " + server.getPort());
        // the threads are daemons, so main keeps the process up until it is killed
        new java.util.concurrent.CountDownLatch(1).await();
    }

    private String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** A request: its type, number and the text of each child element. */
    static class Request {
        String type, msgnum;
        /** The message's language attribute: eng, big5 or gb. */
        String language;
        final Map<String, String> fields = new HashMap<String, String>();

        /** The product's name in the language of the request (products.csv: EN|TC|SC). */
        String name(TradeBook.Product p) {
            int i = "big5".equals(language) ? 1 : "gb".equals(language) ? 2 : 0;
            return p.names[i < p.names.length ? i : 0];
        }

        String get(String name) {
            String v = fields.get(name);
            return v == null || v.length() == 0 ? null : v;
        }
    }

    /** Writes one reply message. */
    static class Reply {
        private final StringBuilder sb = new StringBuilder();

        Reply(String type, String msgnum) {
            sb.append("<message type=\"").append(type).append('"');
            if (msgnum != null) {
                sb.append(" msgnum=\"").append(escape(msgnum)).append('"');
            }
            sb.append('>');
        }

        Reply el(String name, Object value) {
            if (value != null) {
                sb.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
            }
            return this;
        }

        Reply open(String name) {
            sb.append('<').append(name).append('>');
            return this;
        }

        Reply close(String name) {
            sb.append("</").append(name).append('>');
            return this;
        }

        String xml() {
            return sb + "</message>";
        }

        private static String escape(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static String price(double v) {
        return String.format(Locale.US, "%.3f", v);
    }

    /** One client connection and its session. */
    class Connection implements Runnable {
        final Socket socket;
        OutputStream out;
        TradeBook.Account account;
        /** Logged in with the right password, waiting for the second factor. */
        TradeBook.Account pending;
        /** Passed an identity or OTP check without a login (first login, second OTP). */
        TradeBook.Account verified;
        /** The verified client also gave the OTP sent to the mobile: a password may be set without a login. */
        boolean otpVerified;
        /** Second-password digits the pending login asks for (second factor 3). */
        String passwordPositions;
        String randomCode;
        String sessionId;
        KeyPair e2eeKeys;
        boolean encrypting;

        Connection(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                out = socket.getOutputStream();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] header = new byte[4];
                while (true) {
                    in.readFully(header);
                    int length = (header[0] & 0xff) | (header[1] & 0xff) << 8 | (header[2] & 0xff) << 16 | (header[3] & 0xff) << 24;
                    byte[] body = new byte[length];
                    in.readFully(body);
                    Request request = parse(body);
                    if (request != null && !handle(request)) {
                        break;
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
            }
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private Request parse(byte[] body) {
            Element root = null;
            if (body.length > 0 && body[0] == '<') {
                root = dom(body);
            }
            if (root == null) {
                root = dom(cipher(Cipher.DECRYPT_MODE, body));
            }
            if (root == null) {
                return null;
            }
            Request r = new Request();
            r.type = root.getAttribute("type");
            r.msgnum = root.getAttribute("msgnum");
            r.language = root.getAttribute("language");
            NodeList children = root.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node n = children.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    r.fields.put(n.getNodeName(), n.getTextContent().trim());
                }
            }
            return r;
        }

        private Element dom(byte[] body) {
            try {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            } catch (Exception e) {
                return null;
            }
        }

        private byte[] cipher(int mode, byte[] data) {
            try {
                Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
                cipher.init(mode, new SecretKeySpec(book.settings.getProperty("app_key").getBytes(StandardCharsets.UTF_8), "Blowfish"));
                return cipher.doFinal(data);
            } catch (Exception e) {
                return new byte[0];
            }
        }

        synchronized void send(Reply reply) throws IOException {
            byte[] body = reply.xml().getBytes(StandardCharsets.UTF_8);
            if (encrypting) {
                byte[] padded = new byte[(body.length + 7) / 8 * 8];
                System.arraycopy(body, 0, padded, 0, body.length);
                for (int i = body.length; i < padded.length; i++) {
                    padded[i] = ' ';
                }
                body = cipher(Cipher.ENCRYPT_MODE, padded);
            }
            byte[] header = { (byte) body.length, (byte) (body.length >> 8), (byte) (body.length >> 16), (byte) (body.length >> 24) };
            out.write(header);
            out.write(body);
            out.flush();
        }

        private Reply reply(Request r) {
            String type = REPLY_TYPES.get(r.type);
            return new Reply(type == null ? "response" : type, r.msgnum);
        }

        private Reply ok(Request r) {
            return reply(r).el("status", "0");
        }

        private Reply refused(Request r, String error) {
            return reply(r).el("status", "1").el("error", error);
        }

        /** Answers one request; false ends the connection. */
        private boolean handle(Request r) throws IOException {
            if ("logout".equals(r.type)) {
                send(ok(r));
                return false;
            }
            try {
                send(answer(r));
            } catch (TradeBook.Refused e) {
                send(refused(r, e.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(refused(r, "Request failed: " + e));
            }
            if (("client_auth".equals(r.type) || "client_2nd_auth".equals(r.type)) && account != null) {
                encrypting = true;
            }
            return true;
        }

        private TradeBook.Account loggedIn() throws TradeBook.Refused {
            if (account == null) {
                throw new TradeBook.Refused("Please log in first");
            }
            return account;
        }

        private Reply answer(Request r) throws TradeBook.Refused, IOException {
            String t = r.type;
            if (t.equals("client_auth")) {
                return login(r);
            } else if (t.equals("client_2nd_auth")) {
                return secondAuth(r);
            } else if (t.equals("resend_otp")) {
                TradeBook.Account a = pending != null ? pending : book.findByUserOrAccount(r.get("client_acc_code"));
                if (a == null) {
                    throw new TradeBook.Refused("Account not found");
                }
                return otpSent(r, a);
            } else if (t.equals("pre_auth")) {
                return preAuth(r);
            } else if (t.equals("client_info_auth")) {
                TradeBook.Account a = book.findByUserOrAccount(r.get("client_acc_code"));
                if (a == null || !a.name.equalsIgnoreCase(nz(r.get("client_name"))) || !a.mobile.equals(r.get("mobile"))) {
                    throw new TradeBook.Refused("The client information does not match our records");
                }
                verified = a;
                otpVerified = false;
                randomCode = randomDigits(6);
                return ok(r).el("client_acc_code", a.code).el("random_code", randomCode);
            } else if (t.equals("change_password")) {
                return changePassword(r, passwordAccount(r), r.get("old_pwd"), r.get("new_pwd"));
            } else if (t.equals("change_password_e2ee")) {
                return changePasswordE2ee(r);
            } else if (t.equals("set_second_password") && pending != null) {
                // the login asks for second-password digits before one was set: it is set first
                book.changeSecondPassword(pending, r.get("new_pwd"));
                return ok(r);
            } else if (t.equals("change_second_password") || t.equals("set_second_password")) {
                book.changeSecondPassword(loggedIn(), r.get("new_pwd"));
                return ok(r);
            } else if (t.equals("reset_password")) {
                TradeBook.Account a = book.findByUserOrAccount(r.get("user_code"));
                if (a == null || !a.email.equalsIgnoreCase(nz(r.get("email")))) {
                    throw new TradeBook.Refused("The user name and e-mail do not match our records");
                }
                synchronized (book) {
                    a.password = "T" + randomDigits(7);
                    a.forceChange = true;
                }
                System.out.println("Temporary password for " + a.user + " (to be changed at the next login): " + a.password);
                return ok(r).el("message_prompt", "A temporary password has been sent to " + a.email);
            } else if (t.equals("token_launch_log") && pending != null) {
                // the software token is opened from the second-factor dialog of a pending login
                return ok(r);
            } else if (t.equals("token_launch_log") || t.equals("push_register") || t.equals("keep_alive")) {
                loggedIn();
                return ok(r);
            } else if (t.equals("disclaimer_agree")) {
                TradeBook.Account a = loggedIn();
                synchronized (book) {
                    a.pendingAgreements.remove(r.get("agreement_code"));
                }
                return ok(r);
            } else if (t.equals("logout_log_enq")) {
                return ok(r).el("session_id", sessionId);
            } else if (t.equals("user_setting")) {
                loggedIn();
                Reply reply = ok(r);
                for (String name : book.userSetting.stringPropertyNames()) {
                    reply.el(name, book.userSetting.getProperty(name));
                }
                return reply.el("SessionID", sessionId);
            } else if (t.equals("exchange_master")) {
                loggedIn();
                Reply reply = ok(r).open("exchange");
                for (TradeBook.Exchange e : book.exchanges.values()) {
                    reply.open("exchange").el("exchange_code", e.code).el("name", e.name).el("ccy", e.ccy)
                            .el("disallow_order_input", e.disallowOrderInput).open("order_types");
                    for (int i = 0; i < e.orderTypes.length; i++) {
                        reply.open("order_type").el("ordertype", e.orderTypes[i]).el("is_default", i == 0 ? "Y" : "N").close("order_type");
                    }
                    reply.close("order_types").close("exchange");
                }
                return reply.close("exchange");
            } else if (t.equals("price_quote_info_enq")) {
                TradeBook.Account a = loggedIn();
                Reply reply = ok(r).open("iv_access_methods");
                for (String[] m : book.priceAccess) {
                    if (m[0].equals(a.user)) {
                        reply.open("method").el("md_ivcode", m[1]).el("md_exchange_code", m[2]).el("md_login", m[3])
                                .el("md_password", m[4]).close("method");
                    }
                }
                return reply.close("iv_access_methods");
            } else if (t.equals("exchange_rate_enq")) {
                Reply reply = ok(r).el("base_ccy", TradeBook.BASE_CCY).open("rates");
                for (Map.Entry<String, Double> e : book.rates.entrySet()) {
                    reply.open("rate").el("ccy", e.getKey()).el("rate", e.getValue()).close("rate");
                }
                return reply.close("rates");
            } else if (t.equals("cme_agreement_enq")) {
                TradeBook.Account a = loggedIn();
                return ok(r).el("prompt_4a", a.pendingAgreements.contains("4A") ? "Y" : "N")
                        .el("prompt_7", a.pendingAgreements.contains("7") ? "Y" : "N");
            } else if (t.equals("exchange_holiday_enq")) {
                Reply reply = ok(r).el("day_offset", book.settings.getProperty("holiday_day_offset", "30")).open("exchange");
                for (TradeBook.Exchange e : book.exchanges.values()) {
                    reply.open("exchange").el("exchange_code", e.code).el("holiday_count", e.holidays).close("exchange");
                }
                return reply.close("exchange");
            } else if (t.equals("product_group_enq")) {
                Reply reply = ok(r).open("product_group");
                for (Map.Entry<String, String[]> g : book.groups.entrySet()) {
                    String[] key = g.getKey().split(":");
                    reply.open("group").el("exchange_code", key[0]).el("group_code", key[1]).el("name", g.getValue()[0])
                            .el("name_cht", g.getValue()[1]).el("name_chs", g.getValue()[2]).close("group");
                }
                return reply.close("product_group");
            } else if (t.equals("managed_client_acc_enq")) {
                TradeBook.Account a = loggedIn();
                String keyword = nz(r.get("search_keyword")).toUpperCase(Locale.US);
                Reply reply = ok(r).open("items");
                if (a.code.contains(keyword) || a.name.toUpperCase(Locale.US).contains(keyword)) {
                    reply.open("item").el("id", a.code).el("title", a.name).el("value", a.code).close("item");
                }
                return reply.close("items");
            } else if (t.equals("product_master")) {
                return productMaster(r);
            } else if (t.equals("quote_enq") || t.equals("mg_quote_enq") || t.equals("product_info_enq")) {
                return quote(r);
            } else if (t.equals("hkf_t1_session_enq")) {
                Calendar hk = Calendar.getInstance(TimeZone.getTimeZone("Asia/Hong_Kong"));
                boolean t1 = hk.get(Calendar.HOUR_OF_DAY) >= 17;
                return ok(r).el("exchange_code", r.get("exchange_code")).el("t1_session", t1 ? "Y" : "N");
            } else if (t.equals("portfolio_enq")) {
                return portfolio(r, loggedIn());
            } else if (t.equals("os_order_enq") || t.equals("client_order_enq") || t.equals("client_order_other_enq")) {
                return orderList(r, loggedIn());
            } else if (t.equals("add_order") || t.equals("modify_order") || t.equals("cancel_order") || t.equals("release_order")) {
                return orderAction(r, loggedIn());
            } else if (t.equals("cancel_all_order")) {
                List<TradeBook.Order> cancelled = book.cancelAll(loggedIn());
                for (TradeBook.Order o : cancelled) {
                    notifyOrder(o);
                }
                return ok(r).el("information", "cancelled=" + cancelled.size());
            } else if (t.equals("client_trades_enq")) {
                return tradeList(r, loggedIn());
            } else if (t.equals("cash_io_enq")) {
                return cashList(r, loggedIn());
            } else if (t.equals("cash_in") || t.equals("cash_out")) {
                TradeBook.Account a = loggedIn();
                String ccy = r.get("ccy") == null ? TradeBook.BASE_CCY : r.get("ccy");
                double amount = number(r.get("amount"));
                TradeBook.CashMove m = t.equals("cash_in") ? book.cashIn(a, ccy, amount) : book.cashOut(a, ccy, amount);
                return ok(r).el("information", "tran_id=" + m.id);
            } else if (t.equals("mobile_daily_statement_enq") || t.equals("mobile_monthly_statement_enq")) {
                return statementList(r, loggedIn());
            } else if (t.equals("gen_mobile_daily_statement_enq") || t.equals("gen_mobile_monthly_statement_enq")) {
                return statement(r, loggedIn());
            } else if (t.equals("ipo_master_enq")) {
                Reply reply = ok(r).open("ipo");
                for (TradeBook.Ipo i : book.ipos.values()) {
                    reply.open("ipo").el("product_code", i.code).el("name", i.name).el("ccy", i.ccy).el("price", price(i.price))
                            .el("lot_size", i.lotSize).el("min_qty", i.lotSize).el("start_time", i.start)
                            .el("close_time", i.close).el("listing_date", i.listing).close("ipo");
                }
                return reply.close("ipo");
            } else if (t.equals("client_ipo_enq")) {
                return ipoApplications(r, loggedIn());
            } else if (t.equals("ipo_apply")) {
                TradeBook.IpoApplication app = book.applyIpo(loggedIn(), r.get("product_code"), (long) number(r.get("qty")));
                return ok(r).el("information", "app_id=" + app.id);
            } else if (t.equals("ipo_cancel")) {
                TradeBook.IpoApplication app = book.cancelIpo(loggedIn(), r.get("id"));
                return ok(r).el("information", "app_id=" + app.id);
            }
            throw new TradeBook.Refused("Unknown request type " + t);
        }

        private Reply login(Request r) throws TradeBook.Refused {
            String user = r.get("user_code") != null ? r.get("user_code") : r.get("login_id");
            TradeBook.Account a = book.authenticate(user, r.get("password"));
            if (a == null) {
                account = null;
                pending = null;
                throw new TradeBook.Refused("Incorrect user name or password");
            }
            sessionId = a.user + "-" + randomDigits(10);
            if ("otp".equals(a.secondFactor)) {
                pending = a;
                randomCode = randomDigits(6);
                System.out.println("OTP for " + a.user + " (" + randomCode + "): " + a.otp);
                return ok(r).el("user_code", a.user).el("client_acc_code", a.code).el("require_2nd_auth", "Y")
                        .el("auth_method", "1").el("random_code", randomCode);
            }
            if ("password".equals(a.secondFactor) || "token".equals(a.secondFactor)) {
                // 3: digits of the second password (none asked while it is not set yet); 4: software token
                pending = a;
                boolean digits = "password".equals(a.secondFactor);
                passwordPositions = digits && a.secondPassword.length() >= 8 ? positions() : null;
                return ok(r).el("user_code", a.user).el("client_acc_code", a.code).el("require_2nd_auth", "Y")
                        .el("auth_method", digits ? "3" : "4").el("password_positions", passwordPositions);
            }
            return loginAccepted(ok(r), a);
        }

        private Reply loginAccepted(Reply reply, TradeBook.Account a) {
            endOtherSessions(this, a);
            account = a;
            pending = null;
            reply.el("user_code", a.user).el("client_acc_code", a.code).el("client_acc_name", a.name)
                    .el("session_id", sessionId).el("session_key", randomDigits(16))
                    .el("session_timeout", book.settings.getProperty("session_timeout", "900"))
                    .el("base_ccy", TradeBook.BASE_CCY)
                    .el("price_entitlement", book.settings.getProperty("price_entitlement", ""))
                    .el("site_id", book.settings.getProperty("site_id"))
                    .el("force_change_pwd", a.firstLogin || a.forceChange ? "True" : "False")
                    .el("alert_change_pwd", "False")
                    .el("is_user_auth", "N")
                    .el("second_pwd_update", a.secondPassword.length() > 0 ? "Y" : "N")
                    .el("first_login", a.firstLogin ? "Y" : "N");
            return reply;
        }

        private Reply secondAuth(Request r) throws TradeBook.Refused {
            String otp = nz(r.get("otp"));
            if (pending != null) {
                if (!secondFactorAccepted(pending, otp)) {
                    throw new TradeBook.Refused("password".equals(pending.secondFactor) ? "Incorrect second password"
                            : "token".equals(pending.secondFactor) ? "Incorrect security token" : "Incorrect one-time password");
                }
                return loginAccepted(ok(r), pending);
            }
            if (account != null) {
                if (!otp.equals(account.secondPassword) && !otp.equals(account.otp)) {
                    throw new TradeBook.Refused("Incorrect second password");
                }
                return ok(r);
            }
            TradeBook.Account a = book.findByUserOrAccount(r.get("client_acc_code"));
            if (a == null || !otp.equals(a.otp) || randomCode == null || !randomCode.equals(r.get("random_code"))) {
                throw new TradeBook.Refused("Incorrect one-time password");
            }
            otpVerified = verified == a;
            verified = a;
            return ok(r).el("random_code", randomCode);
        }

        /** Whether the code is the pending login's second factor: OTP, second-password digits or token. */
        private boolean secondFactorAccepted(TradeBook.Account a, String code) {
            if ("token".equals(a.secondFactor)) {
                long step = System.currentTimeMillis() / 1000L / 30;
                String secret = book.settings.getProperty("authenticator_key", "") + ":" + a.code;
                for (long s = step - 1; s <= step + 1; s++) {
                    if (totp(secret, s).equals(code)) {
                        return true;
                    }
                }
                return false;
            }
            if ("password".equals(a.secondFactor)) {
                String p = passwordPositions;
                if (p == null) {
                    return false;
                }
                String pw = a.secondPassword;
                return code.equals("" + pw.charAt(p.charAt(1) - '1') + pw.charAt(p.charAt(3) - '1') + pw.charAt(p.charAt(5) == '1' ? 7 : 6));
            }
            return code.equals(a.otp);
        }

        /**
         * Which second-password digits to ask for, as the app reads them: characters 1 and 3 name
         * two of digits 1-6, character 5 is 1 for digit 8 and 0 for digit 7 (e.g. "P2P5P1").
         */
        private String positions() {
            int first = 1 + random.nextInt(5);
            int second = first + 1 + random.nextInt(6 - first);
            return "P" + first + "P" + second + "P" + random.nextInt(2);
        }

        /** Sends the client's OTP to the registered mobile (printed here); its random code is the reply's. */
        private Reply otpSent(Request r, TradeBook.Account a) {
            randomCode = randomDigits(6);
            System.out.println("OTP for " + a.user + " (" + randomCode + "): " + a.otp);
            return new Reply("resend_otp_response", r.msgnum).el("status", "0").el("random_code", randomCode)
                    .el("otpDestination", a.mobile);
        }

        /**
         * Changes the password. A first login must have confirmed the client information first.
         * Without a login the client must also give the OTP sent to the mobile (the reply is then
         * that OTP's resend_otp_response); after it the old password is not asked, as it was
         * forgotten.
         */
        private Reply changePassword(Request r, TradeBook.Account a, String oldPassword, String newPassword)
                throws TradeBook.Refused {
            if (account == null && !otpVerified) {
                return otpSent(r, a);
            }
            if (account != null && account.firstLogin && verified != account) {
                throw new TradeBook.Refused("Please confirm your client information first");
            }
            book.changePassword(a, account == null ? a.password : oldPassword, newPassword);
            e2eeKeys = null;
            return ok(r).el("message_prompt", "resetpassword_update_success");
        }

        private Reply preAuth(Request r) throws TradeBook.Refused {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                e2eeKeys = generator.generateKeyPair();
            } catch (Exception e) {
                throw new TradeBook.Refused("Encryption is not available");
            }
            randomCode = randomDigits(6);
            return ok(r).el("e2ee_sid", "E2E" + randomDigits(12))
                    .el("public_key", Base64.getEncoder().encodeToString(e2eeKeys.getPublic().getEncoded()))
                    .el("random_code", randomCode);
        }

        /** The account whose password may be changed: logged in, or checked by identity or OTP. */
        private TradeBook.Account passwordAccount(Request r) throws TradeBook.Refused {
            if (account != null) {
                return account;
            }
            if (verified != null) {
                return verified;
            }
            throw new TradeBook.Refused("Please log in first");
        }

        private String decryptPin(String base64) throws TradeBook.Refused {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, e2eeKeys.getPrivate());
                return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new TradeBook.Refused("The encrypted password could not be read");
            }
        }

        private Reply changePasswordE2ee(Request r) throws TradeBook.Refused {
            TradeBook.Account a = passwordAccount(r);
            if (e2eeKeys == null) {
                throw new TradeBook.Refused("Pre-authentication is required first");
            }
            String[] oldAndNew = decryptPin(nz(r.get("encrypted_pin"))).split("\\|", -1);
            String[] confirm = decryptPin(nz(r.get("pwd"))).split("\\|", -1);
            if (oldAndNew.length != 3 || confirm.length != 2 || !oldAndNew[0].equals(randomCode) || !confirm[0].equals(randomCode)) {
                throw new TradeBook.Refused("The encrypted password is out of date");
            }
            if (!oldAndNew[2].equals(confirm[1])) {
                throw new TradeBook.Refused("The new and confirmed passwords differ");
            }
            return changePassword(r, a, oldAndNew[1], oldAndNew[2]);
        }

        private Reply productMaster(Request r) throws TradeBook.Refused {
            String exchange = r.get("exchange_code");
            String code = r.get("product_code");
            int max = r.get("qty") == null ? Integer.MAX_VALUE : Math.max(1, (int) number(r.get("qty")));
            Reply reply = ok(r).open("products");
            int n = 0;
            for (TradeBook.Product p : book.products.values()) {
                if ((exchange == null || p.exchange.equals(exchange)) && (code == null || p.code.equals(code)) && n++ < max) {
                    product(reply, p);
                }
            }
            if (code != null && n == 0) {
                throw new TradeBook.Refused("Product " + code + " not found");
            }
            return reply.close("products");
        }

        private void product(Reply reply, TradeBook.Product p) {
            TradeBook.Exchange e = book.exchanges.get(p.exchange);
            reply.open("product").el("exchange_code", p.exchange).el("product_code", p.code).el("product_group", p.group)
                    .el("name", p.names[0]).el("name_chi", p.names.length > 1 ? p.names[1] : null).el("product_type", "STK")
                    .el("ccy", p.ccy).el("lot_size", p.lotSize).el("contract_size", 1)
                    .el("ps_code", p.exchange + "." + p.code).el("counter_id", e == null ? null : e.ccy)
                    .el("status", p.status).close("product");
        }

        private Reply quote(Request r) throws TradeBook.Refused {
            TradeBook.Product p = book.product(nz(r.get("exchange_code")), nz(r.get("product_code")));
            boolean mainland = p.exchange.equals("SHA") || p.exchange.equals("SZA");
            double[] limits = TradeBook.priceLimits(p);
            Reply reply = reply(r).el("status", r.type.equals("product_info_enq") ? p.status : "0")
                    .el("exchange_code", p.exchange).el("product_code", p.code).el("product_name", r.name(p))
                    .el("nominal", price(p.price)).el("prev_close", price(p.prevClose)).el("lot_size", p.lotSize).el("ccy", p.ccy)
                    .open("trade_info").el("exchange_code", p.exchange).el("product_code", p.code)
                    .el("counter_id", p.exchange + "." + p.code).el("upper_limit", price(limits[1]))
                    .el("lower_limit", price(limits[0])).el("lot_size", p.lotSize).open("settle_ccys")
                    .open("settle_ccy").el("settle_ccy_value", p.ccy).close("settle_ccy");
            if (mainland) {
                reply.open("settle_ccy").el("settle_ccy_value", TradeBook.BASE_CCY).close("settle_ccy");
            }
            return reply.close("settle_ccys").close("trade_info");
        }

        private Reply portfolio(Request r, TradeBook.Account a) {
            synchronized (book) {
                double cash = 0, avail = 0, mv = 0, pl = 0;
                Reply reply = ok(r).el("client_acc_code", a.code).el("acc_type", "CASH").open("product_pos");
                for (TradeBook.Holding h : a.holdings.values()) {
                    TradeBook.Product p = book.products.get(h.exchange + ":" + h.code);
                    double value = h.qty * p.price;
                    double gain = (p.price - h.avgCost) * h.qty;
                    mv += value * book.rate(p.ccy);
                    pl += gain * book.rate(p.ccy);
                    reply.open("product").el("exchange_code", h.exchange).el("product_code", h.code)
                            .el("product_name", r.name(p)).el("product_group", p.group).el("ccy", p.ccy).el("qty", h.qty)
                            .el("avail_qty", book.availableQty(a, h.exchange, h.code))
                            .el("avail_sell_qty", book.availableQty(a, h.exchange, h.code))
                            .el("avg_cost", price(h.avgCost)).el("price", price(p.price)).el("prev_close", price(p.prevClose))
                            .el("mv", money(value)).el("pl", money(gain))
                            .el("pl_percent", money(h.avgCost == 0 ? 0 : gain * 100 / (h.avgCost * h.qty)))
                            .el("rate", book.rate(p.ccy)).close("product");
                }
                reply.close("product_pos").open("cash_pos");
                for (Map.Entry<String, Double> c : a.cash.entrySet()) {
                    cash += c.getValue() * book.rate(c.getKey());
                    avail += book.availableCash(a, c.getKey()) * book.rate(c.getKey());
                    reply.open("cash").el("ccy", c.getKey()).el("amt", money(c.getValue()))
                            .el("avail_amt", money(book.availableCash(a, c.getKey()))).close("cash");
                }
                reply.close("cash_pos").open("limits").open("limit").el("limit_code", "TRADING-LIMIT")
                        .el("limit_value", money(avail)).close("limit").close("limits");
                return reply.el("total_cash", money(cash)).el("total_avail_cash", money(avail)).el("avail_cash", money(avail))
                        .el("used_pp", money(cash - avail)).el("avail_pp", money(avail)).el("avail_limit_e", money(avail))
                        .el("total_mkt_value", money(mv)).el("total_margin_value", money(0)).el("pl", money(pl))
                        .el("total_equity", money(cash + mv)).el("total_portfolio_value", money(cash + mv));
            }
        }

        private void order(Reply reply, TradeBook.Order o) {
            TradeBook.Product p = book.products.get(o.exchange + ":" + o.code);
            reply.open("order").el("order_no", o.orderNo).el("exchange_code", o.exchange).el("product_code", o.code)
                    .el("product_name", p == null ? null : p.names[0]).el("bs_flag", o.bs).el("qty", o.qty).el("price", price(o.price))
                    .el("exec_qty", o.execQty).el("exec_price", o.execQty == 0 ? null : price(o.execPrice))
                    .el("order_status", o.status).el("order_type", o.orderType).el("order_validity", o.validity)
                    .el("order_expiry_date", o.expiry).el("condition_code", o.condition).el("trigger_price", o.trigger)
                    .el("stop_price", o.stop).el("hold_release_condition", o.hold).el("t1_session", o.t1)
                    .el("lot_size", p == null ? null : p.lotSize).el("ccy", p == null ? null : p.ccy)
                    .el("enabled_order_action", o.isOutstanding() ? "12" : null)
                    .el("create_time", o.createTime).el("updated_time", o.updatedTime).el("input_channel", "M").open("trades");
            for (TradeBook.Trade t : o.trades) {
                reply.open("trade").el("trade_id", t.tradeId).el("order_no", t.orderNo).el("trade_date", t.time.substring(0, 10))
                        .el("create_time", t.time).el("bs_flag", t.bs).el("qty", t.qty).el("price", price(t.price))
                        .el("charge", money(t.charge)).close("trade");
            }
            reply.close("trades").close("order");
        }

        private Reply orderList(Request r, TradeBook.Account a) {
            List<TradeBook.Order> list;
            if (r.type.equals("os_order_enq")) {
                list = book.ordersOf(a, true, null);
            } else if (r.type.equals("client_order_other_enq")) {
                list = new ArrayList<TradeBook.Order>();
                String today = TradeBook.now().substring(0, 10);
                for (TradeBook.Order o : book.ordersOf(a, false, null)) {
                    if (o.createTime.substring(0, 10).compareTo(today) < 0) {
                        list.add(o);
                    }
                }
            } else {
                String from = TradeBook.day(r.get("from_trade_date"));
                list = book.ordersOf(a, false, from == null ? TradeBook.now().substring(0, 10) : from);
            }
            Reply reply = ok(r).open("order");
            synchronized (book) {
                for (TradeBook.Order o : list) {
                    order(reply, o);
                }
            }
            return reply.close("order");
        }

        private Reply orderAction(Request r, TradeBook.Account a) throws TradeBook.Refused, IOException {
            TradeBook.Order o;
            if (r.type.equals("add_order")) {
                try {
                    o = book.placeOrder(a, r.fields);
                } catch (TradeBook.Refused e) {
                    notifyOrder(book.orders.get(book.orders.size() - 1));
                    throw e;
                }
            } else if (r.type.equals("modify_order")) {
                o = book.modifyOrder(a, r.fields);
            } else if (r.type.equals("cancel_order")) {
                o = book.cancelOrder(a, r.get("order_no"));
            } else {
                o = book.releaseOrder(a, r.get("order_no"));
            }
            notifyOrder(o);
            return ok(r).el("information", "order_no=" + o.orderNo).el("order_status", o.status);
        }

        private Reply tradeList(Request r, TradeBook.Account a) {
            Reply reply = ok(r).open("trades");
            for (TradeBook.Trade t : book.tradesOf(a.code, TradeBook.day(r.get("from_trade_date")), TradeBook.day(r.get("to_trade_date")))) {
                TradeBook.Product p = book.products.get(t.exchange + ":" + t.code);
                reply.open("trade").el("trade_id", t.tradeId).el("order_no", t.orderNo).el("exchange_code", t.exchange)
                        .el("product_code", t.code).el("product_name", p == null ? null : r.name(p)).el("bs_flag", t.bs)
                        .el("qty", t.qty).el("price", price(t.price)).el("ccy", t.ccy).el("create_time", t.time).close("trade");
            }
            return reply.close("trades");
        }

        private Reply cashList(Request r, TradeBook.Account a) {
            String to = TradeBook.day(r.get("to_trade_date"));
            String from = null;
            if (r.get("day_offset") != null) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, -(int) number(r.get("day_offset")));
                from = String.format(Locale.US, "%tF", c);
            }
            Reply reply = ok(r).open("cash");
            for (TradeBook.CashMove m : book.cashMovesOf(a.code, from, to)) {
                reply.open("cash").el("tran_id", m.id).el("tran_type", "D".equals(m.type) ? "Deposit" : "Withdraw")
                        .el("create_time", m.time).el("ccy", m.ccy)
                        .el("amount", money(m.amount)).el("status", m.status).close("cash");
            }
            return reply.close("cash");
        }

        private Reply statementList(Request r, TradeBook.Account a) {
            boolean daily = r.type.startsWith("mobile_daily");
            List<String> dates = daily ? book.statementDays(a.code) : book.statementMonths(a.code);
            StringBuilder dateStr = new StringBuilder();
            StringBuilder pathStr = new StringBuilder();
            for (String d : dates) {
                if (dateStr.length() > 0) {
                    dateStr.append("%%");
                    pathStr.append("%%");
                }
                dateStr.append(d);
                pathStr.append(daily ? "daily/" : "monthly/").append(a.code).append('/').append(d).append(".pdf");
            }
            String prefix = daily ? "daily_statement_" : "monthly_statement_";
            return ok(r).el(prefix + "dateStr", dateStr).el(prefix + "pathStr", pathStr);
        }

        /** The statement of the day (yyyyMMdd) or month (yyyyMM) in the path, as PDF hex. */
        private Reply statement(Request r, TradeBook.Account a) throws TradeBook.Refused {
            String path = nz(r.get("statement_file_path"));
            String[] parts = path.replace(".pdf", "").split("/");
            if (parts.length != 3 || !parts[1].equals(a.code)) {
                throw new TradeBook.Refused("Statement " + path + " not found");
            }
            String period = parts[2];
            boolean daily = period.length() == 8;
            String from = period.substring(0, 4) + "-" + period.substring(4, 6) + (daily ? "-" + period.substring(6, 8) : "-01");
            String to = daily ? from : period.substring(0, 4) + "-" + period.substring(4, 6) + "-31";
            List<String> lines = new ArrayList<String>();
            lines.add((daily ? "DAILY STATEMENT " : "MONTHLY STATEMENT ") + from.substring(0, daily ? 10 : 7));
            lines.add("Account " + a.code + "  " + a.name);
            lines.add("");
            lines.add("TRADES");
            for (TradeBook.Trade t : book.tradesOf(a.code, from, to)) {
                lines.add(String.format(Locale.US, "%s  %s %s:%s  %d @ %s %s  charge %s", t.time, "B".equals(t.bs) ? "BUY " : "SELL",
                        t.exchange, t.code, t.qty, price(t.price), t.ccy, money(t.charge)));
            }
            lines.add("");
            lines.add("CASH MOVEMENTS");
            for (TradeBook.CashMove m : book.cashMovesOf(a.code, from, to)) {
                lines.add(String.format(Locale.US, "%s  %s  %s %s", m.time, "D".equals(m.type) ? "DEPOSIT   " : "WITHDRAWAL", m.ccy, money(m.amount)));
            }
            lines.add("");
            lines.add("HOLDINGS NOW");
            synchronized (book) {
                for (TradeBook.Holding h : a.holdings.values()) {
                    lines.add(String.format(Locale.US, "%s:%s  %d  average cost %s", h.exchange, h.code, h.qty, price(h.avgCost)));
                }
                for (Map.Entry<String, Double> c : a.cash.entrySet()) {
                    lines.add("CASH " + c.getKey() + " " + money(c.getValue()));
                }
            }
            return ok(r).el("statement_file_path", path).el("hexStr", StatementPdf.hex(StatementPdf.make(lines)));
        }

        private Reply ipoApplications(Request r, TradeBook.Account a) {
            Reply reply = ok(r).open("application");
            String today = TradeBook.now().substring(0, 10);
            synchronized (book) {
                for (TradeBook.IpoApplication app : book.ipoApplications) {
                    if (!app.account.equals(a.code)) {
                        continue;
                    }
                    TradeBook.Ipo ipo = book.ipos.get(app.code);
                    reply.open("application").el("app_id", app.id).el("product_code", app.code).el("name", ipo.name)
                            .el("qty", app.qty).el("amount", money(app.amount)).el("loan_amt", money(0)).el("interest", money(0))
                            .el("charge", money(app.charge)).el("status", app.status).el("create_time", app.createTime)
                            .el("web_cancel", "A".equals(app.status) && today.compareTo(ipo.close) <= 0 ? "Y" : "N")
                            .close("application");
                }
            }
            return reply.close("application");
        }
    }

    /**
     * One session per account: a new login ends the account's other sessions, each told by a pushed
     * force_logout message with the prompt of server.properties (the app then closes it).
     */
    private void endOtherSessions(Connection current, TradeBook.Account a) {
        for (Connection c : connections) {
            if (c != current && c.account == a) {
                c.account = null;
                try {
                    c.send(new Reply("force_logout", null).el("status", "0")
                            .el("message_prompt", book.settings.getProperty("force_logout_prompt")));
                } catch (IOException e) {
                    c.close();
                }
            }
        }
    }

    /** Pushes the order's new state to every connection logged in to its account. */
    private void notifyOrder(TradeBook.Order o) throws IOException {
        for (Connection c : connections) {
            if (c.account != null && c.account.code.equals(o.account)) {
                c.send(new Reply("order_trade_notification_response", null).el("status", "0").el("order_no", o.orderNo)
                        .el("order_status", o.status).el("bs_flag", o.bs).el("exchange_code", o.exchange)
                        .el("product_code", o.code).el("order_type", o.orderType).el("updated_time", o.updatedTime)
                        .el("qty", o.qty).el("price", price(o.price)).el("exec_qty", o.execQty)
                        .el("exec_price", o.execQty == 0 ? null : price(o.execPrice)).el("input_channel", "M"));
            }
        }
    }

    /** RFC 6238 time-based one-time password: HMAC-SHA1 of the step counter, 6 digits. */
    static String totp(String secret, long counter) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] hash = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(counter).array());
            int offset = hash[hash.length - 1] & 0x0f;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            return String.format(Locale.US, "%06d", binary % 1000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(nz(s).replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
