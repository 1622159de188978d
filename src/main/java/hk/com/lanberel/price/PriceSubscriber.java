/*
 * Keeps one subscriber per target URL in a static map; each subscriber owns a PmpClient connection
 * and passes quote lines to a DataCallback. queueRequest takes the code from a
 * DelayedPriceMessage, records it in pendingTopics and subscribedTopics, and schedules a connect.
 * The timer task creates the client and logs in, and onLogin then sends a subscribe request for
 * every pending topic. onSubscribe merges each update into a per-topic JSON cache through
 * buildFeedMessage and forwards the resulting tab-separated bytes. A connection status of 2 or
 * more, or an exception callback, clears the connection and reconnects after 3 seconds;
 * unsubscribeAll sends unsubscribe requests through UnsubscribeTask.
 */
package hk.com.lanberel.price;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import app.pmp.client.api.MessageListener;
import app.pmp.client.api.QueryItem;
import app.pmp.client.api.QueryRequest;
import app.net.session.PmpClient;
import app.pmp.client.core.PmpException;
import app.pmp.client.response.DebugResponse;
import app.pmp.client.response.LoginCallbackResponse;
import app.pmp.client.response.LoginResponse;
import app.pmp.client.response.QueryResponse;
import app.pmp.client.response.ReturnItem;
import app.pmp.client.response.StatusResponse;
import app.pmp.client.response.SubscribeConfirmResponse;
import app.pmp.client.response.SubscribeResponse;
import app.pmp.client.response.SubscribeReturnValue;

public class PriceSubscriber implements MessageListener {
    /**
     * Keyed by the resolved target URL, not by the serial, so different serials that resolve to
     * the same URL share one subscriber and one connection.
     */
    private static HashMap<String, PriceSubscriber> instances = new HashMap<String, PriceSubscriber>();

    /**
     * The pending unsubscribe timer of each instance is cancelled and replaced, so several calls
     * within 100 ms lead to a single unsubscribe per instance. The replacement is needed because a
     * cancelled Timer cannot schedule new tasks.
     */
    public static void unsubscribeAll() {
        for (PriceSubscriber ps : instances.values())
        {
            ps.unsubscribeTimer.cancel();
            ps.unsubscribeTimer = new Timer();
            ps.unsubscribeTimer.schedule(new UnsubscribeTask(ps), 100);
        }
    }

    /**
     * onData receives the UTF-8 bytes of one quote line together with its topic code; onStatus is
     * called with an empty message and 1 after a status callback that does not trigger a
     * reconnect, and after an exception.
     */
    public static interface DataCallback {
        void onStatus(String msg, int status);
        void onData(byte[] data, String code);
    }

    private DataCallback callback;
    /**
     * Replaced on every scheduleConnect, which cancels any connect still waiting, so only the most
     * recently scheduled connect runs.
     */
    private Timer connectTimer = new Timer();
    public void setCallback(DataCallback callback) {
        this.callback = callback;
    }

    /**
     * Merged field values per topic code. They persist across updates, so a partial update is
     * filled in from earlier values.
     */
    private HashMap<String, JSONObject> topicData = new HashMap<String, JSONObject>();

    /**
     * The same comma-separated field list is used for every subscribe and unsubscribe. The ids
     * from 10000 up to 10095 come in blocks of ten, and buildFeedMessage reads offsets 0 to 5
     * within each block.
     */
    private static String fieldList()
    {
        String tmpValStr = String.format("%s,%s", "1,2,3,7,8,9,10,11,13,18,5,6,15,16,30",
                "10002," + "10001," + "10000," + "10003," + "10004," + "10005," + "10012," + "10011," +
                        "10010," + "10013," + "10014," + "10015," + "10022," + "10021," + "10020," + "10023," +
                        "10024," + "10025," + "10032," + "10031," + "10030," + "10033," + "10034," + "10035," +
                        "10042," + "10041," + "10040," + "10043," + "10044," + "10045," + "10052," + "10051," +
                        "10050," + "10053," + "10054," + "10055," + "10062," + "10061," + "10060," + "10063," +
                        "10064," + "10065," + "10072," + "10071," + "10070," + "10073," + "10074," + "10075," +
                        "10082," + "10081," + "10080," + "10083," + "10084," + "10085," + "10092," + "10091," +
                        "10090," + "10093," + "10094," + "10095");
        return tmpValStr;
    }


    /**
     * The text before the first colon of the serial selects the URL; for example, "ABC:1" uses
     * "ABC". Only a serial made entirely of colons splits into zero parts, and that passes null to
     * the URL provider. A newly created subscriber sends its data to PriceStreamingManager.
     */
    public static PriceSubscriber getInstance(String serial, boolean initiator, boolean forceUDP) {


        HashMap<String, PriceSubscriber> subscribers = instances;


        String serial2 = serial;
        String[] sArray = serial2.split(":");
        if (sArray.length > 0) {
            serial2 = sArray[0];
        } else {
            serial2 = null;
        }

        String url = SessionManager.getInstance().targetUrlProvider.getTargetURLString(serial2,initiator,forceUDP);
        PriceSubscriber sub = subscribers.get(url);
        if (sub == null) {
            sub = new PriceSubscriber();
            sub.url = url;
            // Updates go to the price feed, which parses and posts them like its socket lines.
            sub.setCallback(PriceStreamingManager.getInstance());
            subscribers.put(url, sub);

        }
        return sub;
    }

    private String url;
    /**
     * Package-private so that UnsubscribeTask can read it. It is null until the first scheduled
     * connect creates it, and it is set back to null when a reconnect is needed.
     */
    PmpClient connection;

    // Abbreviates a numeric string; non-numeric input is returned unchanged
    private String formatNumber(String value) {
        // Double.parseDouble rejects commas, so callers strip them first; "1500" becomes "1.50K",
        // while "abc" or "1.50K" come back unchanged.
        String r = value;
        try {
            double x = Double.parseDouble(value);
            r = "" + abbreviate(x);
        } catch (Throwable ignored) {
        }
        return r;
    }

    /**
     * Scales by the largest threshold reached: 2500000 gives "2.50M" and 1500 gives "1.50K".
     * Values below 1000, including any negative value, use Double's own text, so 999 gives
     * "999.0".
     */
    private String abbreviate(Double x) {
        String r = "";
        if (x >= 1000000000.0) {
            r = String.format("%.2f%s", x / 1000000000.0, "B");
        }
        else if (x >= 1000000.0) {
            r = String.format("%.2f%s", x / 1000000.0, "M");
        }
        else if (x >= 1000.0) {
            r = String.format("%.2f%s", x / 1000.0, "K");
        } else {
            r = "" + x;
        }
        return r;
    }

    /**
     * Merges the update into the topic's cache and rebuilds the full line from the cache, not from
     * the update alone. The line starts with an empty column, the symbol and "QUOTE", and then
     * holds "\t<id>=<value>" entries. A NumberFormatException raised while computing the spread or
     * field 10 escapes to the caller.
     */
    public byte[] buildFeedMessage(JSONObject feed, String code) throws Exception {
        JSONObject existing = topicData.get(code);
        if (existing == null) {
            existing = new JSONObject();
            topicData.put(code,existing);
        }
        Iterator<?> i = feed.keys();
        while (i.hasNext()) {
            try {
                String key = (String) i.next();
                String value = feed.getString(key);

                // A value of "-" is skipped, so the previously cached value stays in place;
                // because each key is read inside its own try, one bad key does not stop the
                // others.
                if (! value.equals("-")) {
                    existing.put(key,value);
                }
            } catch (Throwable e) {
                String log = "MessageListener : subscribeCallback value :: " + e.getMessage() + "  :" + e.getMessage();
                e.printStackTrace();
            }
        }


        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        long now = System.currentTimeMillis();
        String strDate = sdfDate.format(now);

        StringBuilder price_response_string = new StringBuilder();
        // Field "3" fills the symbol column; when it has never arrived, the column is empty but
        // the line is still built.
        if (existing.has("3")) {
            String log = "pmp_fid_symbol : ok " + existing.get("3") + " " + existing.hashCode() + " " + code;
            String ss = String.format("%s\t%s\t%s", "", existing.get("3"), "QUOTE");
            price_response_string.append(ss);

        } else {
            String log = "pmp_fid_symbol : not ok  " + existing.hashCode() + " " + code;
            String ss = String.format("%s\t%s\t%s", "", "", "QUOTE");
            price_response_string.append(ss);
        }

        // Commas are stripped and the result is written back into the cache, so later parseDouble
        // calls and later updates see plain numbers; for example, "1,234.5" becomes "1234.5".
        if (existing.has("18")) {
            String s = existing.getString("18");
            final String finalVal1 = s.replace(",", "");
            existing.put("18", finalVal1);

        }
        if (existing.has("9")) {
            String s = existing.getString("9");
            final String finalVal1 = s.replace(",", "");
            existing.put("9", finalVal1);

        }

        if (existing.has("7")) {
            String s = existing.getString("7");
            final String finalVal1 = s.replace(",", "");
            existing.put("7", finalVal1);

        }
        if (existing.has("8")) {
            String s = existing.getString("8");
            final String finalVal1 = s.replace(",", "");
            existing.put("8", finalVal1);

        }
        if (existing.has("13")) {
            String s = existing.getString("13");
            final String finalVal1 = s.replace(",", "");
            existing.put("13", finalVal1);

        }
        if (existing.has("11")) {
            String s = existing.getString("11");
            final String finalVal1 = s.replace(",", "");
            existing.put("11", finalVal1);

        }
        if (existing.has("10")) {
            String s = existing.getString("10");
            final String finalVal1 = s.replace(",", "");
            existing.put("10", finalVal1);

        }
        if (existing.has("5")) {
            String s = existing.getString("5");
            final String finalVal1 = s.replace(",", "");
            existing.put("5", finalVal1);

        }
        if (existing.has("6")) {
            String s = existing.getString("6");
            final String finalVal1 = s.replace(",", "");
            existing.put("6", finalVal1);

        }
        if (existing.has("15")) {
            String s = existing.getString("15");
            final String finalVal1 = s.replace(",", "");
            existing.put("15", finalVal1);

        }
        if (existing.has("16")) {
            String s = existing.getString("16");
            final String finalVal1 = s.replace(",", "");
            existing.put("16", finalVal1);

        }


        if (existing.has("1")) {
            String ss = String.format("\t%d=%s", PriceFieldIds.FIELD_1, existing.getString("1"));
            price_response_string.append(ss);
        }
        if (existing.has("18")) {
            String ss = String.format("\t%d=%s", PriceFieldIds.FIELD_18_9, existing.getString("18"));
            price_response_string.append(ss);

        }
        // Fields 18 and 9 are both written under the same id, so when both are present that id
        // appears twice in the line, with 18 first.
        if (existing.has("9")) {
            String ss = String.format("\t%d=%s", PriceFieldIds.FIELD_18_9, existing.getString("9"));
            price_response_string.append(ss);

        }

        if (existing.has("7")) {
            String ss = String.format("\t%d=%s", PriceFieldIds.FIELD_7, existing.getString("7"));
            price_response_string.append(ss);

        }
        if (existing.has("8")) {
            String ss = String.format("\t%d=%s", PriceFieldIds.FIELD_8, existing.getString("8"));
            price_response_string.append(ss);

        }
        if (existing.has("13")) {
            String ss = String.format("\t%d=%s", PriceFieldIds.FIELD_13, existing.getString("13"));
            price_response_string.append(ss);

        }
        // The spread is field 9 minus field 11, printed with %f to six decimals; for example, 10.5
        // and 10.2 give "0.300000".
        if (existing.has("9") && existing.has("11")) {
            double spread = Double.parseDouble(existing.getString("9")) - Double.parseDouble(existing.getString("11"));

            String ss = String.format("\t%d=%f", PriceFieldIds.FIELD_SPREAD, spread);
            price_response_string.append(ss);

        }
        if (existing.has("10")) {
            // Field 10 is multiplied by 1000 before it is abbreviated, so "2.5" becomes 2500 and
            // is written as "2.50K".
            double b = Double.parseDouble(existing.getString("10"));
            String tmpVal2 = abbreviate(b * 1000.0);
            String ss = String.format("\t%d=%s", PriceFieldIds.FIELD_10, tmpVal2);
            price_response_string.append(ss);

        }
        if (existing.has("5")) {
            String ss = String.format("\t%d=%s", PriceFieldIds.FIELD_5, existing.getString("5"));
            price_response_string.append(ss);

        }
        if (existing.has("6")) {
            String ss = String.format("\t%d=%s", PriceFieldIds.FIELD_6, existing.getString("6"));
            price_response_string.append(ss);

        }
        if (existing.has("15")) {
            String ss = String.format("\t%d=%s", PriceFieldIds.FIELD_15, existing.getString("15"));
            price_response_string.append(ss);

        }
        if (existing.has("16")) {
            String ss = String.format("\t%d=%s", PriceFieldIds.FIELD_16, existing.getString("16"));
            price_response_string.append(ss);

        }

        {
            // The symbol entry is always appended with the topic code, even when no other field is
            // cached.
            String ss = String.format("\t%d=%s", PriceFieldIds.SYMBOL, code);
            price_response_string.append(ss);

        }
        // This block starts only when the first level's keys 10000, 10001 and 10002 are all
        // cached. Each level then adds ",<price>,<volume>@". A missing key makes org.json's
        // getString throw, which ends the loop at that level.
        if (existing.has("10002") && existing.has("10000") && existing.has("10001")) {
            String ss = String.format("\t%d=", PriceFieldIds.FIELD_RANGE_A);
            price_response_string.append(ss);

            // one pair per level of ten field ids, until a level is missing
            for (int pIndex = 10000; pIndex < 10100; pIndex += 10) {
                try {
                    String abKey = String.format("%d", pIndex);
                    String vol = String.format("%d", pIndex + 1);
                    {
                        String a = existing.getString(abKey);
                        final String finalVal1 = a.replace(",", "");

                        String tmpVal2 = formatNumber(finalVal1);
                        // Abbreviated values are stored back into the cache. On a later pass
                        // "1.50K" no longer parses, so formatNumber leaves it as it is instead of
                        // scaling it again.
                        existing.put(abKey, tmpVal2);
                    }

                    {
                        String a = existing.getString(vol);
                        final String finalVal1 = a.replace(",", "");

                        String tmpVal2 = formatNumber(finalVal1);
                        existing.put(vol, tmpVal2);
                    }

                    String s = String.format(",%s,%s@", existing.getString(abKey), existing.getString(vol));
                    price_response_string.append(s);
                } catch (Throwable e) {
                    break;
                }

            }

        }
        // This is the same walk as the block above, using offsets 3 and 4 of each level; it needs
        // 10003, 10004 and 10005 before it starts.
        if (existing.has("10005") && existing.has("10003") && existing.has("10004")) {
            String ss = String.format("\t%d=", PriceFieldIds.FIELD_RANGE_B);
            price_response_string.append(ss);
            for (int pIndex = 10000; pIndex < 10100; pIndex += 10) {
                try {
                    String abKey = String.format("%d", pIndex + 3);
                    String vol = String.format("%d", pIndex + 4);
                    {
                        String a = existing.getString(abKey);
                        final String finalVal1 = a.replace(",", "");

                        String tmpVal2 = formatNumber(finalVal1);
                        existing.put(abKey, tmpVal2);
                    }

                    {
                        String a = existing.getString(vol);
                        final String finalVal1 = a.replace(",", "");

                        String tmpVal2 = formatNumber(finalVal1);
                        existing.put(vol, tmpVal2);
                    }
                    String s = String.format(",%s,%s@", existing.getString(abKey), existing.getString(vol));
                    price_response_string.append(s);
                } catch (Throwable e) {
                    break;
                }
            }
        }

        String log = "MessageListener price_response_string : " + price_response_string;
        return price_response_string.toString().getBytes("UTF-8");
    }

    /**
     * queueRequest adds entries without duplicates, and no method of this class removes any, so
     * every subscribe request covers all topics queued so far.
     */
    private ArrayList<String> pendingTopics = new ArrayList<String>();
    private ArrayList<String> subscribedTopics = new ArrayList<String>();

    /**
     * Always returns false. Query, login and keep-alive messages are ignored, and an
     * UnregisterMessage unsubscribes every instance, not just this one.
     */
    public boolean queueRequest(PriceMessage message) {
        boolean r = false;
        if (message != null)
        {
            if (message instanceof QueryMessage) {
            }
            else if (message instanceof PriceLoginRequest) {
            }
            else if (message instanceof UnregisterMessage) {
                unsubscribeAll();
            }
            else if (message instanceof DelayedPriceMessage) {
                String code = ((DelayedPriceMessage) message).getCodeString();
                String[] codeArray = code.split(":");
                // The code needs at least one colon; otherwise reading index 1 throws
                // ArrayIndexOutOfBoundsException, which reaches the caller.
                String code2=codeArray[1];

                String code3 = code2;
                // This regex matches two literal backslashes. A code that already contains them is
                // used unchanged.
                String[] ca22 = code3.split("\\\\\\\\");
                if (ca22.length > 1)
                {
                    String feedLog = "reconstructFeedCode 2 : " + code3;
                }
                else
                {
                    // rebuild the code with a double backslash before every part
                    ca22 = code3.split("\\\\");

                    // Empty parts are dropped, so "A\B" and "\A\B" both become "\\A\\B", and "700"
                    // becomes "\\700".
                    StringBuilder sb = new StringBuilder();
                    for (int i2 = 0; i2 < ca22.length; i2 += 1)
                    {
                        String partLog = "reconstructFeedCode 1 : " + ca22[i2];
                        if (! ca22[i2].isEmpty())
                        {
                            sb.append(String.format("\\\\%s", ca22[i2]));
                        }
                    }
                    String rebuiltLog = "reconstructFeedCode 3 : " + sb.toString();

                    code2 = sb.toString();

                }

                String c0 = code2;

                if (pendingTopics.contains(c0) == false)
                pendingTopics.add(c0);

                String queueLog = "MessageListener 1 : " + "  : queueMessage PriceRegisterRequestMessage " + c0 + " " + pendingTopics;
                if (!subscribedTopics.contains(c0))
                    subscribedTopics.add(c0);

                // Every queued registration restarts the 300 ms timer, so a burst of registrations
                // ends in a single connect and login.
                scheduleConnect(300);

            }
            else if (message instanceof KeepAliveMessage) {
            }
        }
        return r;
    }

    // Subscribes when connected, otherwise creates the connection, then logs in after the delay
    synchronized void scheduleConnect(int delay) {
        String log = "MessageListener : subscribeQueryConfirmCallback : " + "loginPMP " + url;

        connectTimer.cancel();
        connectTimer = new Timer();
        connectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (connection != null) {
                    // A status of 0 is treated as connected, so the pending topics are subscribed
                    // right away on this path as well as in onLogin.
                    if (connection.getStatus() == 0) {
                        subscribeTopics(pendingTopics, fieldList());
                    }
                }


                if (connection == null) {
                    try {
                        // Passing this object as the listener routes the callbacks below back to
                        // this subscriber.
                        connection = new PmpClient(url, PriceSubscriber.this, 2);

                        connection.setConnectionTimeout(5000);
                    } catch (PmpException pe2) {
                        pe2.printStackTrace();
                    } catch (Throwable e2) {
                        e2.printStackTrace();
                    }
                }
                try {
                    String log = "MessageListener : pmpConnection : " + "loginPMP " + connection.getStatus();
                    connection.login("", "");
                } catch (PmpException pe2) {
                    pe2.printStackTrace();
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
            }
        }, delay);
    }


    /**
     * Builds one QueryItem per topic, each with the same field list, and sends them as request
     * type 1; an empty list sends a request with no items. A send failure is printed and not
     * rethrown.
     */
    private void subscribeTopics(ArrayList<String> tpcAList, String fieldList) {

        QueryRequest queryRequest = new QueryRequest();
        String[] TpcArray = new String[tpcAList.size()];
        QueryItem[] bodies = new QueryItem[TpcArray.length];
        for (int i = 0; i < TpcArray.length; i++) {
            String log = "MessageListener : subscribeTopics : " + tpcAList.get(i) + "<<<>>>>" + fieldList;
            QueryItem queryBodyObject = new QueryItem();
            queryBodyObject.setTopicName(tpcAList.get(i));
            queryBodyObject.setFileds(fieldList);
            bodies[i] = queryBodyObject;

        }

        queryRequest.setRequestType(1);
        queryRequest.setSubscribeOrQueryBean(bodies);
        try {
            connection.send(queryRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onSubscribeConfirm(SubscribeConfirmResponse subscribeConfirmResponse)
            throws PmpException {
        String log = "MessageListener : subscribeQueryConfirmCallback : " + subscribeConfirmResponse.toString();


        String statusLog = "MessageListener : pmpConnection : " + "subscribeQueryConfirmCallback " + connection.getStatus();

    }


    @Override
    public void onLogin(LoginCallbackResponse loginCallbackResponse) throws PmpException {
        String log = "MessageListener : loginCallback: " + loginCallbackResponse.toString();
        String statusLog = "MessageListener : pmpConnection : " + "loginCallback " + connection.getStatus() + " " + fieldList();


        // Runs after every login, including reconnects, so topics queued before a dropped
        // connection are subscribed again.
        subscribeTopics(pendingTopics, fieldList());
    }

    /**
     * Sends every entry of subscribedTopics as request type 2, the unsubscribe counterpart of
     * subscribeTopics; the list is left as it is afterwards.
     */
    public void unsubscribeTopics() {

        ArrayList<String> tpcAList = subscribedTopics;
        String fieldList = fieldList();

        QueryRequest queryRequest = new QueryRequest();
        String[] TpcArray = new String[tpcAList.size()];
        QueryItem[] bodies = new QueryItem[TpcArray.length];
        for (int i = 0; i < TpcArray.length; i++) {

            QueryItem queryBodyObject = new QueryItem();
            queryBodyObject.setTopicName(tpcAList.get(i));
            queryBodyObject.setFileds(fieldList);
            bodies[i] = queryBodyObject;

        }

        queryRequest.setRequestType(2);
        queryRequest.setSubscribeOrQueryBean(bodies);
        try {
            connection.send(queryRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSubscribe(SubscribeResponse subscribeResponse)
            throws PmpException {
        String log = "MessageListener : subscribeCallback : " + subscribeResponse.toString();

        String statusLog = "MessageListener : pmpConnection : " + "subscribeCallback " + connection.getStatus();

        // Each item value is parsed as JSON outside the inner try. A parse failure reaches the
        // outer catch and drops the remaining items of this response, while a failure in
        // buildFeedMessage skips only that item.
        SubscribeReturnValue[] bodies = subscribeResponse.getSubscribeReturnValues();
        try {
            for (int i = 0; i < bodies.length; i++) {
                SubscribeReturnValue subscribeReturnValue = bodies[i];
                ReturnItem[] itemArray = subscribeReturnValue.getItem();
                for (int j = 0; j < itemArray.length; j++) {
                    JSONObject feed = new JSONObject(itemArray[j].getVal());

                    try {
                        byte[] bs = buildFeedMessage(feed, subscribeReturnValue.getTpc());
                        if (callback != null && bs != null)
                            callback.onData(bs, subscribeReturnValue.getTpc());
                    } catch (Throwable thr2) {
                        thr2.printStackTrace();
                    }
                }
            }

        } catch (Throwable e) {
            String errorLog = "MessageListener : subscribeCallback value ::   :" + e.getMessage();
            e.printStackTrace();
        }
    }

    @Override
    public void onQuery(QueryResponse queryResponse) throws PmpException {
        String log = "MessageListener : queryCallback : " + queryResponse.toString();

        String statusLog = "MessageListener : pmpConnection : " + "queryCallback " + connection.getStatus();
    }

    @Override
    public void onConnectionStatus(StatusResponse statusResponse)
            throws PmpException {
        String log = "MessageListener : connectionStatusCallback : " + statusResponse.getStatus() + " " + statusResponse.toString();

        String statusLog = "MessageListener : pmpConnection : " + "connectionStatusCallback " + connection.getStatus();
        try {
            // A non-numeric status, or a status below 2, falls through and notifies the callback;
            // the reconnect path returns without notifying it.
            String status = statusResponse.getStatus();
            int s = Integer.parseInt(status);
            // a status of 2 or more drops the connection and reconnects
            if (s >= 2) {
                connection = null;
                this.scheduleConnect(3 * 1000);
                return;
            }
        } catch (Throwable ignored) {

        }
        if (callback != null)
            callback.onStatus("", 1);
    }

    @Override
    public void onDebug(DebugResponse debugResponse) throws PmpException {
        String log = "MessageListener : debugCallback : " + debugResponse.toString();
        String statusLog = "MessageListener : pmpConnection : " + "debugCallback " + connection.getStatus();

    }


    @Override
    public void onException(LoginResponse loginResponse) {
        String log = "MessageListener : exceptionCallback : " + loginResponse.toString();

        String statusLog = "MessageListener : pmpConnection : " + "exceptionCallback " + connection.getStatus();
        // Clearing the connection makes the scheduled task build a new client rather than reuse
        // this one.
        connection = null;
        scheduleConnect(3 * 1000);
        if (callback != null)
            callback.onStatus("", 1);

    }


    /**
     * Replaced by unsubscribeAll on each call, so that only the latest unsubscribe task stays
     * scheduled.
     */
    private Timer unsubscribeTimer = new Timer();


}
