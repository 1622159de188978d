/*
 * Serves length-prefixed UTF-8 messages over TCP. An acceptor thread starts one daemon thread per
 * connection, and a single ticker runs every stepMillis, calling push on each connected client.
 * Each Client holds its own login state, which gates registrations, snapshots and clears. It also
 * keeps a map of registered codes, stored without "*", and this map is locked because the client
 * thread and the ticker both use it. Send is synchronized so that pushes and replies never
 * interleave their frames. A registration is kept only when its first snapshot finds the product,
 * and a refused format 101 login returns false and closes the connection.
 */
package stubs.price;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the streaming price server (TcpConnection / PriceStreamingManager /
 * PriceFeedManager): every message in both directions is a 4-byte little-endian length and a UTF-8
 * body. Format 101: LOGIN=, REGISTER(_LE|_DLY)=, UNREGISTER(_LE|_DLY)=, REQUEST=, KA=API; replies
 * are tab-separated quote lines. Format 102: CMLO=user::pwd, EI=code[|LITE] or EI=EX:*CODE^..||user,
 * EF=code|9999|user, SI=code, DA=, UH=; replies are 0x1C-separated. A code list may be joined with
 * "^" or ",". Quotes come from Market and are pushed again every step while registered.
 * Start: java stubs.price.PriceServer [port] (default 18011; data from -Dstubs.data=stubs/data).
 */
public class PriceServer {

    private final Market market;
    private final Accounts accounts;
    private final ServerSocket serverSocket;
    private final Set<Client> clients = new CopyOnWriteArraySet<Client>();
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
    private volatile boolean running;

    public PriceServer(int port, File dataDir) throws IOException {
        this.market = new Market(dataDir);
        this.accounts = new Accounts(dataDir);
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("0.0.0.0"));
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public Market getMarket() {
        return market;
    }

    public void start() {
        running = true;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        Client c = new Client(serverSocket.accept());
                        clients.add(c);
                        Thread t = new Thread(c, "price-client");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        if (running) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, "price-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        ticker.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                for (Client c : clients) {
                    c.push();
                }
            }
        }, market.stepMillis(), market.stepMillis(), TimeUnit.MILLISECONDS);
    }

    public void stop() {
        running = false;
        ticker.shutdownNow();
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Client c : clients) {
            c.close();
        }
    }

    /** What one registration streams: the format it came in, delayed and lite flags. */
    static class Registration {
        final boolean feed102, delayed, lite;

        Registration(boolean feed102, boolean delayed, boolean lite) {
            this.feed102 = feed102;
            this.delayed = delayed;
            this.lite = lite;
        }
    }

    class Client implements Runnable {
        final Socket socket;
        OutputStream out;
        boolean loggedIn101;
        String user102;
        final Map<String, Registration> registered = new LinkedHashMap<String, Registration>();

        Client(Socket socket) {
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
                    if (!handle(new String(body, StandardCharsets.UTF_8).trim())) {
                        break;
                    }
                }
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        synchronized void send(String text) {
            try {
                byte[] body = text.getBytes(StandardCharsets.UTF_8);
                byte[] header = {(byte) body.length, (byte) (body.length >> 8), (byte) (body.length >> 16), (byte) (body.length >> 24)};
                out.write(header);
                out.write(body);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        /** Returns false to drop the connection (a bad format 101 login). */
        boolean handle(String msg) {
            log("<- " + msg);
            int eq = msg.indexOf('=');
            String verb = eq < 0 ? msg : msg.substring(0, eq);
            String arg = eq < 0 ? "" : msg.substring(eq + 1);
            switch (verb) {
                case "LOGIN":
                    loggedIn101 = accounts.checkLogin(arg);
                    log(loggedIn101 ? "login ok" : "login refused");
                    return loggedIn101;
                case "CMLO":
                    cmlo(arg);
                    return true;
                case "KA":
                case "UH":
                    return true;
                default:
                    break;
            }
            boolean feed102 = verb.equals("EI") || verb.equals("EF") || verb.equals("SI") || verb.equals("DA");
            if (feed102 ? user102 == null : !loggedIn101) {
                log("not logged in, ignored: " + msg);
                return true;
            }
            switch (verb) {
                case "REGISTER":
                case "REGISTER_LE":
                case "REGISTER_DLY":
                    for (String code : codes(arg)) {
                        register(code, new Registration(false, verb.endsWith("DLY"), verb.endsWith("LE")));
                    }
                    break;
                case "UNREGISTER":
                case "UNREGISTER_LE":
                case "UNREGISTER_DLY":
                    for (String code : codes(arg)) {
                        synchronized (registered) {
                            registered.remove(code.replace("*", ""));
                        }
                    }
                    break;
                case "REQUEST":
                    // REQUEST=EX:CODE:user:usage
                    String[] parts = arg.split(":");
                    if (parts.length >= 2) {
                        snapshot(parts[0] + ":" + parts[1], new Registration(false, false, false));
                    }
                    break;
                case "EI": {
                    String codeList = arg;
                    boolean delayed = arg.contains("||");
                    boolean lite = arg.endsWith("|LITE");
                    if (delayed) {
                        codeList = arg.substring(0, arg.indexOf("||"));
                    } else if (lite) {
                        codeList = arg.substring(0, arg.length() - 5);
                    }
                    for (String code : codes(codeList)) {
                        register(code, new Registration(true, delayed || code.contains(":*"), lite));
                    }
                    break;
                }
                case "EF": {
                    String code = arg.split("\\|")[0];
                    String[] ec = code.replace("*", "").split(":");
                    send(Feeds.ranking102(market, ec.length > 1 ? ec[0] : null, ec.length > 1 ? ec[1] : ec[0]));
                    break;
                }
                case "SI":
                    for (String code : codes(arg)) {
                        snapshot(code, new Registration(true, code.contains(":*"), false));
                    }
                    break;
                case "DA":
                    synchronized (registered) {
                        registered.clear();
                    }
                    break;
                default:
                    log("unknown: " + msg);
            }
            return true;
        }

        void cmlo(String arg) {
            String[] f = arg.split("::", -1);
            String name = f.length > 0 ? f[0] : "";
            String password = f.length > 1 ? f[1] : "";
            char fs = Feeds.FS;
            if (name.isEmpty()) {
                send("CMLO" + fs + "QUOTEDENY" + fs + "");
            } else if (accounts.checkUser(name, password)) {
                user102 = name;
                send("CMLO" + fs + "OK" + fs + name + fs + "888880=" + accounts.session(name) + fs + "888881=" + accounts.uid(name));
            } else {
                send("CMLO" + fs + "AUTHFAILED" + fs + name);
            }
        }

        String[] codes(String list) {
            return list.trim().isEmpty() ? new String[0] : list.split("[\\^,]");
        }

        void register(String code, Registration registration) {
            if (snapshot(code, registration)) {
                synchronized (registered) {
                    registered.put(code.replace("*", ""), registration);
                }
            }
        }

        /** Sends the quote of "EX:CODE" once; false for an unknown product. */
        boolean snapshot(String code, Registration r) {
            String[] ec = code.split(":");
            Market.Product p = ec.length == 2 ? market.product(ec[0], ec[1]) : null;
            if (p == null) {
                log("unknown product " + code);
                return false;
            }
            Market.Quote q = market.quote(p, r.delayed);
            send(r.feed102 ? Feeds.line102(q, r.lite) : Feeds.line101(q, r.lite));
            return true;
        }

        void push() {
            Map<String, Registration> copy;
            synchronized (registered) {
                copy = new LinkedHashMap<String, Registration>(registered);
            }
            for (Map.Entry<String, Registration> e : copy.entrySet()) {
                snapshot(e.getKey(), e.getValue());
            }
        }
    }

    static void log(String text) {
        if (Boolean.getBoolean("stubs.verbose")) {
            System.out.println("[price] " + text);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18011;
        PriceServer server = new PriceServer(port, new File(System.getProperty("stubs.data", "stubs/data"), "price"));
        server.start();
        System.out.println("price server (formats 101/102) on port " + server.getPort());
    }
}
