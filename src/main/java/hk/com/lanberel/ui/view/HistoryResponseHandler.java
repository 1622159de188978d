/*
 * Parses an OkHttp chart-history response into KlineBar objects, appends them to the owning view's
 * bar list, and then tells the view the history is ready. The owner's isDayHist flag picks the
 * format: either a flat "hist" array of daily bars, or the first object of an "mhist" array, whose
 * keys are date strings mapped to arrays of bars. Results and the scratch bar are written straight
 * into the shared ChartState fields rather than returned.
 */
package hk.com.lanberel.ui.view;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import app.quote.bar.KlineBar;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HistoryResponseHandler implements Callback {
    HistoryResponseHandler(WinnerLandScapeView.ChartState owner) {
        this.owner = owner;
    }

    /**
     * Failures are dropped without logging, including non-success responses routed here from
     * onResponse, so the view gets no onHistoryLoaded call in that case.
     */
    @Override
    public void onFailure(Call httpCall, IOException e) {
    }

    @Override
    public void onResponse(Call httpCall, Response httpResponse) throws IOException {
        // A non-2xx status closes the response before routing to onFailure, and the body is never
        // parsed.
        if (!httpResponse.isSuccessful()) {
            httpResponse.close();
            onFailure(httpCall, new IOException("Unexpected code " + httpResponse.code()));
            return;
        }
        try {
            // The whole body is read into memory and decoded as UTF-8. Any parse error here or
            // below is caught at the end, which skips onHistoryLoaded.
            JSONObject j = new JSONObject(new String(httpResponse.body().bytes(), "UTF-8"));
            if (this.owner.isDayHist) {
                this.owner.dayHistory = j.getJSONArray("hist");
                for (int i = 0; i < this.owner.dayHistory.length(); i++) {
                    this.owner.currentBar = new KlineBar();
                    this.owner.currentBar.setDate(this.owner.dayHistory.getJSONObject(i).getInt("d"));
                    // Each price becomes a scaled int through scalePrice, while the total is
                    // truncated to a long by the cast.
                    this.owner.currentBar.setOpenPrice(scalePrice(this.owner.dayHistory.getJSONObject(i).getDouble("o")));
                    this.owner.currentBar.setClosePrice(scalePrice(this.owner.dayHistory.getJSONObject(i).getDouble("c")));
                    this.owner.currentBar.setMaxPrice(scalePrice(this.owner.dayHistory.getJSONObject(i).getDouble("h")));
                    this.owner.currentBar.setMinPrice(scalePrice(this.owner.dayHistory.getJSONObject(i).getDouble("l")));
                    this.owner.currentBar.setTotal((long) this.owner.dayHistory.getJSONObject(i).getDouble("to"));
                    this.owner.landScapeView.bars.add(this.owner.currentBar);
                }

            } else {
                this.owner.monthHistory = j.getJSONArray("mhist");
                // Only the first object in mhist is read; each of its keys is a date string whose
                // value is an array of bars.
                this.owner.monthHistoryEntry = this.owner.monthHistory.getJSONObject(0);
                Iterator mhist = this.owner.monthHistoryEntry.keys();
                while (mhist.hasNext()) {
                    // monthCount counts every key, including one whose array then fails to parse.
                    this.owner.monthCount++;
                    String s = (String) mhist.next();
                    try {
                        JSONArray ja = this.owner.monthHistoryEntry.getJSONArray(s);
                        for (int i = 0; i < ja.length(); i++) {
                            this.owner.currentBar = new KlineBar();
                            // Dashes are stripped before parsing, so a key of 12-34 becomes 1234.
                            // Any other non-digit throws NumberFormatException, which is not a
                            // JSONException, so it escapes to the outer catch and ends the whole
                            // load.
                            this.owner.currentBar.setDate(Integer.parseInt(s.replaceAll("-", "")));
                            this.owner.currentBar.setOpenPrice(scalePrice(ja.getJSONObject(i).getDouble("o")));
                            this.owner.currentBar.setClosePrice(scalePrice(ja.getJSONObject(i).getDouble("c")));
                            this.owner.currentBar.setMaxPrice(scalePrice(ja.getJSONObject(i).getDouble("h")));
                            this.owner.currentBar.setMinPrice(scalePrice(ja.getJSONObject(i).getDouble("l")));
                            this.owner.currentBar.setTotal((long) ja.getJSONObject(i).getDouble("to"));
                            this.owner.landScapeView.bars.add(this.owner.currentBar);
                        }
                    } catch (JSONException e) {
                        // A JSONException for one key is logged and the loop moves on to the next
                        // key, keeping any bars already added.
                        e.printStackTrace();
                    }
                }
            }

            // Reached only if parsing finished without an uncaught exception, so the view is
            // notified after all bars are in place.
            this.owner.landScapeView.onHistoryLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Going through Double.toString keeps the short decimal form. With priceScale 1000, 12.34
     * therefore gives exactly 12340, where new BigDecimal(12.34) would give 12339.99… and truncate
     * to 12339. intValue drops any fraction left after scaling.
     */
    private int scalePrice(double price) {
        return new BigDecimal(Double.toString(price))
                .multiply(BigDecimal.valueOf(this.owner.landScapeView.priceScale)).intValue();
    }

    final WinnerLandScapeView.ChartState owner;
};
