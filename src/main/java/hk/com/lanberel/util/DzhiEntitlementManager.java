/*
 * Tracks the price-feed entitlement login for two HKEX quote access methods, one with iv code DZHI
 * and one with LANBEREL, in a single process-wide instance. setDZHIPriceQuoteInfoFromArray stores
 * each matching method and pushes DZHI connection settings into SessionManager's user settings.
 * startLogin then does nothing until a method is stored. With a LANBEREL method it triggers a
 * price API reconnect; otherwise it fetches the DZHI login URL, whose JSON reply records a session
 * id, may add an entitlement and marks the state checked. Errors go through showLoginError. All of
 * these share the int status field, which gates which calls act, and clearState (via reset) must
 * run before checkNewerSession can use the session list.
 */
package hk.com.lanberel.util;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.activity.DisclaimerActivity;
import hk.com.lanberel.xml.model.price_quote_info_enq_response;
import hk.com.lanberel.xml.model.price_quote_info_enq_response_method;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DzhiEntitlementManager {
    /**
     * Codes passed to showLoginError; any code other than 1, 2, 3 and 10001, including this
     * field's default of 0, selects the general error message.
     */
    public static class ErrorCodes {
        static int GENERAL_ERROR;

    }

    private static DzhiEntitlementManager INSTANCE = new DzhiEntitlementManager();

    price_quote_info_enq_response_method dzhiPriceQuoteInfo;// -IV:DZHI exchange: HKEX
    price_quote_info_enq_response_method lanberelPriceQuoteInfo;// -IV:LANBEREL exchange: HKEX
    public String entitlement;

    private DzhiEntitlementManager() {
    }


    // to build entitlement string session based
    private ArrayList<String> sessionIds = null;

    /**
     * 1 DISABLED, 2 CHECKING, 3 CHECKED_OK, 4 CHECKED_OK_DISCONNECTED, 5 CHECKED_DISABLED, as
     * named by getStatusName; it reads 0 (UNDEFINED), and sessionIds stays null, until clearState
     * first runs.
     */
    private int status;

    /**
     * Also called after only lanberelPriceQuoteInfo is set. Then dzhiPriceQuoteInfo is null, the
     * first dereference throws, and the catch leaves all settings unchanged.
     */
    private void overrideWithDzhiEntitlement() {
        try {
            if (dzhiPriceQuoteInfo.md_brokercode != null && !dzhiPriceQuoteInfo.md_brokercode.equals("")) {
                SessionManager.getInstance().getUserSetting().QuoteMeterSiteCode = dzhiPriceQuoteInfo.md_brokercode;
                String strDebug = "------------ overrideWithDZHIEntitlemtnInformation started : " + SessionManager.getInstance().getUserSetting().QuoteMeterSiteCode;
            }
            // The connection info is a comma list of key=value pairs:
            // "mpricehost=h1,mpriceport=8080" becomes {mpricehost=h1, mpriceport=8080}. A pair
            // with no value, such as "mpricetoken=", splits to one element and is dropped, and a
            // repeated key keeps its last value.
            String[] connections = dzhiPriceQuoteInfo.md_mob_conn_info.split(",");
            HashMap<String, String> dictionary = new HashMap<String, String>();
            if (connections.length > 0) {
                for (int i = 0; i < connections.length; i++) {
                    String keyValueString = connections[i];
                    String keyValues[] = keyValueString.split("=");
                    if (keyValues.length > 1) {
                        dictionary.put(keyValues[0], keyValues[1]);
                    }
                }
            }

            String priceHost = dictionary.get("mpricehost");
            String pricePort = dictionary.get("mpriceport");
            String priceToken = dictionary.get("mpricetoken");


            // Host, port and token each override the user setting only when present and non-empty,
            // so a partial info string keeps the other current values.
            if (priceHost != null && !priceHost.equals("")) {
                SessionManager.getInstance().getUserSetting().PriceAPIHost = priceHost;
                String strDebug = "------------ overrideWithDZHIEntitlemtnInformation started PriceAPIHost : " + SessionManager.getInstance().getUserSetting().PriceAPIHost;

            }

            if (pricePort != null && !pricePort.equals("")) {
                SessionManager.getInstance().getUserSetting().PriceAPIPort = pricePort;
                String strDebug = "------------ overrideWithDZHIEntitlemtnInformation started PriceAPIPort : " + SessionManager.getInstance().getUserSetting().PriceAPIPort;

            }

            if (priceToken != null && !priceToken.equals("")) {
                SessionManager.getInstance().getUserSetting().PriceToken = priceToken;
                String strDebug = "------------ overrideWithDZHIEntitlemtnInformation started PriceToken : " + SessionManager.getInstance().getUserSetting().PriceToken;

            }

            // Applied once, after all fields are written, so SessionManager takes up the new
            // values together.
            SessionManager.getInstance().applySettings();

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static DzhiEntitlementManager getInstance() {
        return INSTANCE;
    }

    public void reset() {
        clearState();
    }

    /**
     * Returns null when no LANBEREL method is stored or reading it fails.
     */
    public String getPassword() {
        String ret = null;
        try {
            ret = lanberelPriceQuoteInfo.password();
        } catch (Throwable t) {
        }
        return ret;
    }

    /**
     * Any failure, including a null lanberelPriceQuoteInfo, falls back to the default username
     * setting; getPassword returns null in that case instead.
     */
    public String getUsername() {
        String ret = null;
        try {
            ret = lanberelPriceQuoteInfo.username();
        } catch (Throwable t) {
            try {
                ret = SessionManager.getInstance().getUserSetting().LanberelPQV2DefaultUsername();
            } catch (Throwable t1) {
            }
        }
        return ret;
    }

    /**
     * Returns to DISABLED with an empty session list, so startLogin may run again; this is the
     * only place sessionIds gets a list.
     */
    void clearState() {
        status = 1;
        sessionIds = new ArrayList<>();
        dzhiPriceQuoteInfo = null; // -IV:DZHI exchange: HKEX
        lanberelPriceQuoteInfo = null;// -IV:LANBEREL exchange: HKEX
        entitlement = null;
    }

    /**
     * Sets CHECKED_OK directly; the DZHI response path sets the same value itself after saving the
     * session.
     */
    public void markCheckedOk() {
        status = 3;
    }

    /**
     * Only CHECKED_OK moves to CHECKED_OK_DISCONNECTED; from any other state this does nothing.
     */
    public void markDisconnected() {
        if (status == 3) {
            status = 4;
        }
    }

    /**
     * State 4 counts as checking along with 2, and startLogin accepts 4 as a state to log in again
     * from.
     */
    public boolean isChecking() {
        return (status == 2 || status == 4);
    }

    /** The price entitlement login has succeeded (CHECKED_OK). */
    public boolean isEnabled() {
        return status == 3;
    }

    /** The user id of the market-data web API, the price login's username. */
    public String getUserCode() {
        return getUsername();
    }

    public String getStatusName() {
        return status == 1 ? "DISABLED" : (status == 2 ? "CHECKING" : (status == 3 ? "CHECKED_OK" : (status == 4 ? "CHECKED_OK_DISCONNECTED" : (status == 5 ? "CHECKED_DISABLED" : "UNDEFINED"))));
    }

    /**
     * A LANBEREL method is stored too, each kind in its own slot; a null or any other method is
     * ignored because both checks return false. Each stored method reruns the DZHI override, which
     * changes settings only while a DZHI method is held.
     */
    public void setDZHIPriceQuoteInfo(price_quote_info_enq_response_method dzhiPriceQuoteInfo) {
        try {
            if (isDzhiQuoteMethod(dzhiPriceQuoteInfo)) {
                this.dzhiPriceQuoteInfo = dzhiPriceQuoteInfo;
                overrideWithDzhiEntitlement();
            } else if (isLanberelQuoteMethod(dzhiPriceQuoteInfo)) {// -IV:LANBEREL exchange: HKEX
                this.lanberelPriceQuoteInfo = dzhiPriceQuoteInfo;
                overrideWithDzhiEntitlement();
            }
        } catch (Throwable t) {
        }

    }

    /**
     * All entries are scanned, so when several entries share a kind the last one stays stored, and
     * each match reapplies the override.
     */
    public void setDZHIPriceQuoteInfoFromArray(price_quote_info_enq_response dzhPriceQuoteInfoResponse) {

        if (dzhPriceQuoteInfoResponse != null) {
            try {
                ArrayList<price_quote_info_enq_response_method> array = dzhPriceQuoteInfoResponse.iv_access_methods;
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        price_quote_info_enq_response_method method = array.get(i);
                        if (isDzhiQuoteMethod(method) || isLanberelQuoteMethod(method)) { // -IV:LANBEREL exchange: HKEX
                            setDZHIPriceQuoteInfo(method);
                        }
                    }
                }

            } catch (Throwable t) {
            }

        }

    }

    /**
     * A null method or null fields throw inside the try and give false, so callers need no null
     * checks.
     */
    private boolean isDzhiQuoteMethod(price_quote_info_enq_response_method method) {
        boolean ret = false;

        try {
            if (method.md_ivcode.equals("DZHI") && method.md_exchange_code.equals("HKEX")) {  // -IV:DZHI exchange: HKEX
                ret = true;
            }
        } catch (Throwable t) {
        }
        return ret;
    }


    /**
     * Returns true, after disabling the login through showLoginError with the duplicate code, only
     * when the state is CHECKED_OK, at least one session is recorded, and the new id is unknown
     * and compares later than the latest recorded one. Every other case returns false.
     */
    public boolean checkNewerSession(String newSessionId) {
        if (status == 3) {
            if (sessionIds.size() == 0) {
                return false;
            } else {
                if (!sessionIds.contains(newSessionId)) {
                    boolean laterSessionThenCurrentSession = true;
                    try {
                        // Ids are compared as strings by their first 17 characters, so prefixes
                        // "10000000000000000" (current) and "10000000000000001" (new) give true.
                        // An id shorter than 17 is replaced by a fixed string, and any exception
                        // leaves the initial true.
                        String currentSessionId = sessionIds.get(sessionIds.size() - 1);
                        String anotherSessionId = newSessionId;
                        String anotherSessionId17 = "2099010101010100";
                        String currentSessionId17 = "0000000000";

                        if (anotherSessionId.length() >= 17) {
                            anotherSessionId17 = anotherSessionId.substring(0, 17);
                        }
                        if (currentSessionId.length() >= 17) {
                            currentSessionId17 = currentSessionId.substring(0, 17);
                        }

                        laterSessionThenCurrentSession = anotherSessionId17.compareTo(currentSessionId17) > 0;

                        String strDebug = "laterSessionThenCurrentSession : " + anotherSessionId17 + " " + laterSessionThenCurrentSession;
                        strDebug = "laterSessionThenCurrentSession : " + currentSessionId17 + " " + laterSessionThenCurrentSession;
                    } catch (Throwable t) {
                    }
                    if (laterSessionThenCurrentSession) {
                        showLoginError(10001); // duplicate login
                        return true;
                    }
                }

            }
        }
        return false;
    }


    public void startLogin() {
        String strDebug = "dzhiLoginURL : dzhiPriceQuoteInfo : " + dzhiPriceQuoteInfo;
        strDebug = "dzhiLoginURL : lanberelPriceQuoteInfo : " + lanberelPriceQuoteInfo;
        if (dzhiPriceQuoteInfo != null || lanberelPriceQuoteInfo != null) {

            // Needs at least one quote info and status 1 or 4; lanberelPriceQuoteInfo takes
            // precedence over the login URL.
            if (status == 1 || status == 4) { // starts login only if disabled or check ok and then disconnected


                price_quote_info_enq_response_method info = dzhiPriceQuoteInfo;

                String dzhiLoginURL = null;

                if (dzhiPriceQuoteInfo != null) {
                    dzhiLoginURL = info.getDZHILoginURL();
                }
                strDebug = String.format("dzhiLoginURL : %s", dzhiLoginURL);

                // Sets CHECKING, stops the streaming manager, and reconnects the API client on a
                // new thread after a 500 ms pause; this path itself leaves status at 2.
                if (lanberelPriceQuoteInfo != null) {
                    status = 2;// checking
                    PriceStreamingManager.getInstance().stop();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (Throwable t) {
                            }
                            ApiClient.getInstance().reconnect();
                        }
                    }).start();


                } else if (dzhiLoginURL != null) {
                    try {
                        status = 2; // checking
                        // Runs asynchronously with an 11 s connect and 5 s read timeout; both
                        // callbacks run on an OkHttp worker thread, not the main thread.
                        HttpClient.getInstance().getWithTimeouts(dzhiLoginURL, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                showLoginError(ErrorCodes.GENERAL_ERROR);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {

                                String responseString = null;
                                if (!response.isSuccessful()) {
                                    response.close();
                                    showLoginError(ErrorCodes.GENERAL_ERROR);
                                    return;
                                } else {
                                    try {
                                        byte[] byteArray = response.body().bytes();
                                        responseString = new String(byteArray, "UTF-8");

                                        JSONObject jsonObj = new JSONObject(responseString);
                                        // A missing or non-integer "error" field, or any missing
                                        // key read below, throws into the catch and is reported as
                                        // a general error.
                                        int error = jsonObj.getInt("error");

                                        if (error == 0) {
                                            String session = jsonObj.getString("session"); // getting session

                                            // selecting entitlement type and expiry from the service list
                                            JSONArray serviceArray = jsonObj.getJSONArray("service list");
                                            int entitlementInt = 1;
                                            String expiry = "";
                                            // This loop stops at the first type 2 entry, but for a
                                            // non-empty list the next loop rewrites both values,
                                            // stopping at the first type 0 entry or ending on the
                                            // last entry. Types [1, 2, 0] give 0, [1, 2] give 2
                                            // and [2, 1] give 1; an empty list keeps type 1 and an
                                            // empty expiry.
                                            for (int i = 0; i < serviceArray.length(); i++) {
                                                JSONObject service = serviceArray.getJSONObject(i);
                                                expiry = service.getString("expiry");
                                                entitlementInt = service.getInt("type");
                                                if (entitlementInt == 2) {
                                                    break;
                                                }
                                            }

                                            for (int i = 0; i < serviceArray.length(); i++) {
                                                JSONObject service = serviceArray.getJSONObject(i);
                                                expiry = service.getString("expiry");
                                                entitlementInt = service.getInt("type");
                                                if (entitlementInt == 0) {
                                                    break;
                                                }
                                            }

                                            String debugString = "entitlementString : " + entitlementInt;
                                            debugString = "entitlementString : " + expiry;

                                            // Type 0 builds an "R" string and type 2 an "S" string
                                            // from the DZHI login and the expiry; type 1 and any
                                            // other value add no entitlement.
                                            if (entitlementInt != 1) {
                                                // no entitlement is added for type 1
                                                String entitlementString = null;
                                                if (entitlementInt == 0) {
                                                    entitlementString = String.format("HKEX|R|5|%s|%s", dzhiPriceQuoteInfo.md_login, expiry);
                                                } else if (entitlementInt == 2) {
                                                    entitlementString = String.format("HKEX|S|5|%s|%s", dzhiPriceQuoteInfo.md_login, expiry);
                                                }
                                                debugString = "entitlementString 1 : " + entitlementString;

                                                if (entitlementString != null) {
                                                    debugString = "entitlementString 2 : " + entitlementString;
                                                    SessionManager.getInstance().addEntitlement(entitlementString);
                                                }
                                            }


                                            // The session is recorded before the state becomes
                                            // CHECKED_OK, even when no entitlement was added, so
                                            // checkNewerSession compares later ids with this one.
                                            sessionIds.add(session); // saving session
                                            status = 3;// checked ok


                                        } else if ((error >= 1) && (error <= 3)) {
                                            showLoginError(error);
                                        } else {
                                            // general error
                                            showLoginError(ErrorCodes.GENERAL_ERROR);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        showLoginError(ErrorCodes.GENERAL_ERROR);// peculior response
                                        return;
                                    }
                                }

                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }

    }

    private boolean isLanberelQuoteMethod(price_quote_info_enq_response_method method) { // -IV:LANBEREL exchange: HKEX
        boolean ret = false;
        try {
            if (method.md_ivcode.equals("LANBEREL") && method.md_exchange_code.equals("HKEX")) {
                ret = true;
            }
        } catch (Throwable t) {
        }
        return ret;
    }

    public void showLoginError(int errorCode) {
        // startLogin does not accept state 5, so login stays off until reset.
        status = 5; // disable
        String message = ExtendedApplication.getAppContext().getString(R.string.dzhi_price_sso_error_general);
        if (errorCode == 1) {
            message = ExtendedApplication.getAppContext().getString(R.string.dzhi_price_sso_error_1);
        } else if (errorCode == 2) {
            message = ExtendedApplication.getAppContext().getString(R.string.dzhi_price_sso_error_2);
        } else if (errorCode == 3) {
            message = ExtendedApplication.getAppContext().getString(R.string.dzhi_price_sso_error_3);
        } else if (errorCode == 10001) {
            message = ExtendedApplication.getAppContext().getString(R.string.dzhi_price_sso_error_dup);
        }

        // The alert is shown on the current activity, and the session is cleared afterwards
        // whether or not an alert appeared.
        if (message != null && !message.equals("")){
            AppUtils.instance.showAlert(ExtendedApplication.getCurrentActivity(), message);
        }
        SessionManager.getInstance().clearSession();

        // Only the duplicate-login code also opens DisclaimerActivity with the message; a failure
        // there is printed and ignored.
        if (errorCode == 10001) {
            try {
                ExtendedApplication.getInstance();
                DisclaimerActivity.startNextActivity(message, ExtendedApplication.getCurrentActivity());
            } catch (Throwable t) {
                t.printStackTrace();
            }

        }
    }


}
