/*
 * Maintains one plain TCP or TLS connection to a price server and exchanges length-prefixed binary
 * frames over it. connect opens the socket and then runs the polling loop in run on the same
 * thread, so the worker thread started by connectInBackground, or lazily by queueMessage, hosts
 * the whole session. Each loop cycle writes every queued PriceMessage, reads each complete
 * incoming frame into onMessageReceived, checks response deadlines, then sleeps. Subclasses learn
 * of events through the empty onConnected, onMessageReceived and onConnectionError hooks. Failures
 * go through handleConnectionError, which disconnects and discards queued messages.
 */
package hk.com.lanberel.price;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.global.GlobalLogger;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import okhttp3.internal.tls.OkHostnameVerifier;

public class TcpConnection implements Runnable {

    /**
     * Connect timeout in milliseconds, used only for the plain socket connect; the TLS path hands
     * host and port to SslSocketFactory instead.
     */
    private static int INITIAL_CONNECTION_TIMEOUT = 15000;
    /**
     * Pause in milliseconds between polling cycles of run, so a queued message can wait up to this
     * long before it is written.
     */
    private int threadSleepTime = 300;
    private boolean sslSupported = false;

    /**
     * Times of the last write and of the last received bytes, in epoch milliseconds. Outside a
     * session they are set an hour ahead of or behind now by the constructor, disconnect and
     * handleConnectionError.
     */
    private long lastUpStreamTime = 0;
    private long lastDownStreamTime = 0;
    private long byteReceived = 0;
    private long msgReceived = 0;
    protected String host = "price-server.example";
    protected int port = 18011;
    /**
     * Default response deadline for messages whose own timeout is zero or less; zero turns the
     * check off.
     */
    protected int automaticTimeout = 0;// seconds
    /**
     * Applied after connecting as the socket read timeout, converted to milliseconds, only when
     * positive.
     */
    protected int soTimeout = 0;// seconds
    /**
     * Holds the socket's normal read timeout while readHeader lowers it to 100 ms.
     */
    protected int savedSoTimeout = 0;
    private boolean connected = false;
    /**
     * Thread started by connectInBackground; it runs connect, and therefore the whole read/write
     * loop.
     */
    Thread worker;
    /**
     * Synchronized because callers add from other threads while run removes from the head.
     * disconnect and handleConnectionError replace it with an empty list, which drops anything
     * unsent.
     */
    private List<PriceMessage> messageQueue = null;

    private Socket socket = null;
    private BufferedInputStream input = null;

    private BufferedOutputStream output = null;

    /**
     * Starts a new thread running connect. Because connect runs the session loop, the thread lives
     * until the connection ends.
     */
    public void connectInBackground() {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
        worker.start();
    }

    public void setConnectionInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Called on the loop thread for each complete frame. The buffer is reused for the next frame,
     * so an override must copy the bytes it needs before returning; anything it throws is logged
     * and the loop goes on.
     */
    protected void onMessageReceived(byte[] m, int offset, int length) {

    }

    protected void onConnected() {

    }

    /**
     * Receives 3 when connect fails, and 2 for read timeouts, end of stream, negative lengths or
     * late responses. It receives 1 for other I/O errors while connected, and 0 for anything else
     * that escapes run.
     */
    protected void onConnectionError(int error) {

    }

    private void restoreSoTimeout() throws Exception {
        socket.setSoTimeout(savedSoTimeout);
    }

    /**
     * Probes for the next frame header on TLS connections: waits up to 100 ms for the first byte
     * and returns null if none comes, otherwise reads three more bytes.
     */
    private byte[] readHeader() throws Throwable {
        int first = 0;
        try {
            savedSoTimeout = socket.getSoTimeout();
            // wait only briefly for the first header byte
            socket.setSoTimeout(100);
        } catch (SocketException e) {
            restoreSoTimeout();
            return null;
        }
        byte[] readByteHeader = new byte[4];
        try {
            first = input.read();
        } catch (SocketTimeoutException e) {
            // No byte within 100 ms is treated as no pending frame.
            restoreSoTimeout();
            return null;
        }
        try {
            // The other three bytes are read under the restored normal timeout rather than the 100
            // ms probe.
            restoreSoTimeout();
            readByteHeader[0] = (byte) first;
            readByteHeader[1] = (byte) input.read();
            readByteHeader[2] = (byte) input.read();
            readByteHeader[3] = (byte) input.read();
        } catch (Throwable e) {
            restoreSoTimeout();
            throw e;
        }
        return readByteHeader;
    }

    /**
     * Timestamps start an hour in the future, so they read as later than now until a session
     * produces traffic.
     */
    protected TcpConnection() {
        new Handler(Looper.getMainLooper());
        messageQueue = Collections
                .synchronizedList(new ArrayList<PriceMessage>());
        Collections.synchronizedList(new ArrayList<XMLApiResponseMessage>());
        lastUpStreamTime = System.currentTimeMillis() + (1000 * 60 * 60);
        lastDownStreamTime = System.currentTimeMillis() + (1000 * 60 * 60);
    }

    public void setAutomaticTimeout(int automaticTimeout) {
        this.automaticTimeout = automaticTimeout;
    }

    public static int getINITIAL_CONNECTION_TIMEOUT() {
        return INITIAL_CONNECTION_TIMEOUT;
    }

    public void setShouldSSLSupported(boolean sslSupported) {
        this.sslSupported = sslSupported;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public void setThreadSleepTime(int threadSleepTime) {
        this.threadSleepTime = threadSleepTime;
    }

    /**
     * Appends a message and, when there is neither a connection nor a live worker, starts one in
     * the background; the loop writes the message on a cycle after it connects.
     */
    public void queueMessage(PriceMessage requestMessage) {
        if (!isConnected() && (worker == null || !worker.isAlive())) {
            connectInBackground();
        }

        messageQueue.add(requestMessage);
    }

    /**
     * Inserts at the head so it is written before messages already queued; unlike queueMessage, it
     * never starts a connection.
     */
    public void queueMessageFirst(PriceMessage requestMessage) {
        messageQueue.add(0, requestMessage);
    }

    /**
     * Builds the exception message, a blank line, one stack frame per line and a trailing newline;
     * if building fails, a fixed text is returned instead.
     */
    public static String stackTraceToString(Throwable e) {
        try {
            StringBuilder sb = new StringBuilder();

            sb.append(e.getMessage());

            sb.append("\n");
            sb.append("\n");

            StackTraceElement[] stackTraceElements = e.getStackTrace();
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                sb.append(stackTraceElement.toString());

                sb.append("\n");
            }

            sb.append("\n");
            return sb.toString();
        } catch (Throwable e1) {
            return "Exception Found !";
        }
    }

    /**
     * Returns true at once if already connected. Otherwise it opens the socket, wraps its streams,
     * sets the read timeout, calls onConnected and then runs the loop in run on this thread. A
     * successful call therefore returns only after the session ends, and it holds this object's
     * lock the whole time. Any setup failure is logged, reported as error 3, and returns false.
     */
    public synchronized boolean connect() {
        try {
            if (connected) {
                return true;
            }

            if (sslSupported) {

                SslSocketFactory sslSocketFactory = null;
                // With pinning on, the first pinned name contained in host selects a trust manager
                // pinned to host; otherwise the default factory is used.
                if (ExtendedApplication.sslPinningEnabled) {
                    for (String key2 : ExtendedApplication.sslPinnedHosts) {
                        if (host.contains(key2)) {
                            TrustManager[] trustManagers = new TrustManager[1];
                            trustManagers[0] = SslSocketFactory.pinnedTrustManager(host);
                            sslSocketFactory = new SslSocketFactory(
                                    trustManagers);
                            break;
                        }

                    }
                }
                if (sslSocketFactory == null) {
                    sslSocketFactory = new SslSocketFactory();
                }
                socket = sslSocketFactory.createSocket(new Socket(), host, port,
                        true);

                SSLSocket sslSocket = (SSLSocket) socket;

                sslSocket.startHandshake();

                // Runs after the handshake, so the session is available to check; a mismatch
                // raises SSLException, which leads to error 3.
                if (ExtendedApplication.getInstance().verifyHostname) {
                    HostnameVerifier hostnameVerifier = OkHostnameVerifier.INSTANCE;

                    if (!hostnameVerifier.verify(host, sslSocket.getSession())) {
                        throw new SSLException("Verifiy Host Failed : " + host
                                + " " + port);
                    }
                }

            } else {
                socket = new Socket();
                // Connect and set timeout value
                socket.connect(new InetSocketAddress(host, port),
                        INITIAL_CONNECTION_TIMEOUT);
            }

            input = new BufferedInputStream(socket.getInputStream());
            output = new BufferedOutputStream(socket.getOutputStream());

            // For example, 30 becomes a 30000 ms read timeout, while 0 leaves the socket's
            // default.
            if (soTimeout > 0)
                socket.setSoTimeout(soTimeout * 1000);

            // Set before run, whose loop continues only while this flag is true.
            connected = true;

            onConnected();
            run();

            return true;

        } catch (SSLException ex1) {
            GlobalLogger.getAGlobal().log(
                    stackTraceToString(ex1));
            ex1.printStackTrace();
        } catch (Throwable ex1) {
            GlobalLogger.getAGlobal().log(
                    stackTraceToString(ex1));
            ex1.printStackTrace();
        }

        handleConnectionError(3);
        return false;
    }

    /**
     * Logs the code, disconnects, clears the queue and calls onConnectionError, swallowing
     * anything they throw. The timestamps end an hour in the past and override the future values
     * disconnect just set, so after an error they read as older than now, while after a plain
     * disconnect they read as newer.
     */
    private void handleConnectionError(int error) {
        try {
            String numberOfObservers = "connectionError : " + error;

            GlobalLogger.getAGlobal().log(numberOfObservers);

            disconnect();

            messageQueue = Collections
                    .synchronizedList(new ArrayList<PriceMessage>());
            Collections.synchronizedList(new ArrayList<XMLApiResponseMessage>());

            onConnectionError(error);
        } catch (Throwable e) {

        }
        lastUpStreamTime = System.currentTimeMillis() - (1000 * 60 * 60);
        lastDownStreamTime = System.currentTimeMillis() - (1000 * 60 * 60);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Clears connected first so the loop stops at its next check, drops queued messages,
     * interrupts the worker and closes the socket and both streams. Each step is guarded
     * separately so one failure does not skip the rest; a null worker or socket is caught the same
     * way. When called through handleConnectionError on the loop thread, the thread interrupts
     * itself.
     */
    public boolean disconnect() {
        try {
            lastUpStreamTime = System.currentTimeMillis() + (1000 * 60 * 60);
            lastDownStreamTime = System.currentTimeMillis() + (1000 * 60 * 60);
            connected = false;

            messageQueue = Collections
                    .synchronizedList(new ArrayList<PriceMessage>());
            Collections.synchronizedList(new ArrayList<XMLApiResponseMessage>());
            try {
                worker.interrupt();
            } catch (Throwable e1) {
                e1.printStackTrace();
            }

            try {
                socket.close();
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            try {
                input.close();
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            try {
                output.close();
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            return true;
        } catch (Throwable e) {

            String reason = stackTraceToString(e);

            GlobalLogger.getAGlobal().log(reason);
            e.printStackTrace();
        }

        return false;

    }

    public long getByteReceived() {
        return byteReceived;
    }

    public String getDefaultTradeServerAddress() {
        return host + ":" + port;
    }

    public long getLastDownStreamTime() {
        return lastDownStreamTime;
    }

    public long getLastUpStreamTime() {
        return lastUpStreamTime;
    }

    public long getMsgReceived() {
        return msgReceived;
    }

    /**
     * Runs on the thread that called connect, until connected turns false or an error ends it.
     */
    @Override
    public void run() {

        try {
            // Receive buffer of 256000 bytes (250 × 1024); it grows for larger frames and shrinks
            // back for the next frame that fits.
            byte[] buffer = new byte[1024 * 250];

            byte[] readByteHeader = new byte[4];

            // Time of the last write made while a response deadline was set; deadline checks
            // measure from here.
            long previousMessageTime = 0;

            while (connected) {

                String string1 = String.format(
                        "Number of Message To Write : %d ", 0);

                GlobalLogger.getAGlobal().log(string1);

                // Longest response deadline in milliseconds among messages written this cycle;
                // zero means no deadline.
                int messageTimeout = 0;

                while (messageQueue.size() > 0) {

                    PriceMessage currMessage = messageQueue.remove(0);

                    String string2 = String.format(
                            "Writing Message With Length Started : %d ",
                            currMessage.getByteContent().length);

                    GlobalLogger.getAGlobal().log(string2);

                    currMessage.updateByteHeader();

                    // Header and content go back to back into the buffered stream; nothing reaches
                    // the socket until the flush after the queue is empty.
                    output.write(currMessage.getByteHeader());

                    output.write(currMessage.getByteContent());

                    lastUpStreamTime = System.currentTimeMillis();

                    String string3 = String.format(
                            "Writing Message With Length Completed : %d ",
                            currMessage.getByteContent().length);

                    GlobalLogger.getAGlobal().log(string3);

                    // The message's own timeout wins when positive, else automaticTimeout; both
                    // are in seconds. Example: timeouts 0 and 5 with automaticTimeout 30 give
                    // 30000 and 5000 ms, and the cycle keeps 30000.
                    int currMessageTime = currMessage.getMessageTimeout() > 0 ? currMessage
                            .getMessageTimeout() : automaticTimeout;

                    if (currMessageTime > 0) {
                        currMessageTime *= 1000;

                        if (currMessageTime > messageTimeout) {
                            messageTimeout = currMessageTime;
                        }
                    }

                    // Restarted on every write once a deadline is set, so the deadline counts from
                    // the last message written.
                    if (messageTimeout > 0) {
                        previousMessageTime = System.currentTimeMillis();
                    }

                }

                output.flush();

                String string4 = String.format("before checking inputstream");

                GlobalLogger.getAGlobal().log(string4);

                byte[] readByteHeaderTemp = null;
                // TLS input is probed with readHeader instead of available(); a null result means
                // no frame is waiting.
                if (sslSupported) {
                    readByteHeaderTemp = readHeader();
                }

                // Plain sockets read a frame only when its 4-byte header is already buffered; TLS
                // reads as long as the probe found a header.
                while (input.available() >= 4
                        || sslSupported && readByteHeaderTemp != null) {
                    try {

                        String string5 = String
                                .format("Number of byte waiting to Read Started : %d ",
                                        input.available());
                        GlobalLogger.getAGlobal().log(string5);

                        if (sslSupported) {
                            readByteHeader = readByteHeaderTemp;
                        } else {
                            input.read(readByteHeader, 0, 4);
                        }

                        String string6 = String
                                .format("Number of byte waiting to Read Completed : %d ",
                                        input.available());
                        GlobalLogger.getAGlobal().log(string6);

                    } catch (SocketTimeoutException e) {
                        GlobalLogger.getAGlobal().log(
                                stackTraceToString(e));

                        handleConnectionError(2);
                        return;
                    }

                    // a missing header fails here and ends the connection
                    new String(readByteHeader, "UTF-8");

                    // The first frame after a write with a deadline must arrive within it.
                    // Example: with a 30000 ms deadline, a header 31000 ms after the last write
                    // ends the session with error 2, while an earlier one clears the deadline.
                    if (messageTimeout > 0) {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - previousMessageTime > messageTimeout) {
                            handleConnectionError(2);
                            return;
                        }
                        messageTimeout = 0;
                    }

                    // parse header (little-endian length)
                    int msgLength = 0;
                    if (readByteHeader != null) {
                        // Example: bytes 0x10 0x27 0x00 0x00 give 16 + 39 × 256 = 10000. A last
                        // byte of 0x80 or more makes the int negative, which the next check
                        // rejects as error 2.
                        msgLength = (0x00ff & (int) readByteHeader[0])
                                + ((0x00ff & (int) readByteHeader[1]) << 8)
                                + ((0x00ff & (int) readByteHeader[2]) << 16)
                                + ((0x00ff & (int) readByteHeader[3]) << 24);
                    }

                    if (msgLength < 0) {
                        handleConnectionError(2);
                        return;
                    }

                    // larger messages grow the buffer as their bytes arrive
                    if (msgLength <= 1024 * 250) {
                        // Drops back to the base size when this frame fits, so one large frame
                        // does not keep a large buffer.
                        if (buffer.length > 1024 * 250) {
                            buffer = new byte[1024 * 250];
                        }
                    }

                    int remaining = msgLength;

                    int bytesRead;

                    try {

                        String string7 = String
                                .format("Read Message Content with Length Started : %d ",
                                        input.available());
                        GlobalLogger.getAGlobal().log(string7);

                        // May return fewer bytes than asked for; the loop below reads the rest.
                        bytesRead = input.read(buffer, 0,
                                Math.min(remaining, buffer.length));

                        String string8 = String
                                .format("Read Message Content with Length Completed : %d ",
                                        input.available());
                        GlobalLogger.getAGlobal().log(string8);

                    } catch (SocketTimeoutException e) {

                        String string9 = stackTraceToString(e);

                        GlobalLogger.getAGlobal().log(string9);

                        handleConnectionError(2);
                        break;
                    }

                    if (bytesRead == -1) {
                        handleConnectionError(2);
                        return;
                    }

                    lastDownStreamTime = System.currentTimeMillis();

                    int receivedCount = bytesRead;

                    // Reads until msgLength bytes are in buffer, doubling it each time it is full
                    // but never past msgLength. Example: a 600000-byte frame fills 256000, grows
                    // to 512000, then to 600000; the 2L product keeps the doubling from
                    // overflowing int.
                    while (receivedCount < remaining) {
                        int bufferLength;
                        if (receivedCount == buffer.length) {
                            buffer = Arrays.copyOf(buffer, (int) Math.min(
                                    remaining, 2L * buffer.length));
                        }
                        try {
                            bufferLength = input.read(buffer, receivedCount,
                                    Math.min(remaining, buffer.length)
                                            - receivedCount);
                        } catch (SocketTimeoutException e) {
                            GlobalLogger.getAGlobal().log(
                                    stackTraceToString(e));
                            handleConnectionError(2);
                            return;
                        }

                        if (bufferLength == -1) {
                            handleConnectionError(2);
                            return;
                        }

                        lastDownStreamTime = System.currentTimeMillis();

                        receivedCount += bufferLength;
                    }

                    msgReceived++;

                    try {
                        onMessageReceived(buffer, 0, msgLength);
                    } catch (Throwable e) {
                        GlobalLogger.getAGlobal().log(
                                stackTraceToString(e));
                        e.printStackTrace();
                    }

                    // Counts the 4 header bytes too, so a 10000-byte frame adds 10004.
                    byteReceived += msgLength + 4;

                    // Probes again so TLS frames that arrive back to back are read in the same
                    // cycle.
                    if (sslSupported) {
                        readByteHeaderTemp = readHeader();
                    }

                }

                // No frame arrived this cycle while a deadline is pending; once the time since the
                // last write exceeds it, the session ends with error 2.
                if ((messageTimeout > 0)) {
                    long messageEndTime = System.currentTimeMillis();

                    if (messageEndTime - previousMessageTime > messageTimeout) {
                        handleConnectionError(2);
                        break;
                    }
                }

                // Also sets how often the queue is drained and the input polled.
                Thread.sleep(threadSleepTime);
            }

        } catch (IOException e) {
            String s2 = stackTraceToString(e);

            GlobalLogger.getAGlobal().log(s2);

            // When connected is already false, a disconnect has already run, so no second error is
            // reported.
            if (connected) {
                handleConnectionError(1);

                e.printStackTrace();
            }

            Log.e("Connection", "Connection_S : " + stackTraceToString(e));
        } catch (Throwable e) {
            String s2 = stackTraceToString(e);

            GlobalLogger.getAGlobal().log(s2);

            handleConnectionError(0);
            e.printStackTrace();
        }
    }

}
