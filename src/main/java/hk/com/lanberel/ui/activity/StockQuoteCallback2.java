/*
 * Handles an HTTP quote response by parsing its JSON body and writing the values straight into the
 * quote held by a CNMarketDetailActivity. Each field of that quote is overwritten in turn. Then
 * the quote recalculates its derived values and is handed to the activity's drop-down fragment.
 * Network failures are ignored, and a non-successful HTTP status closes the response and throws.
 * Parse errors are printed, which can leave the quote only partly updated.
 */
package hk.com.lanberel.ui.activity;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.com.lanberel.NumberFormatter;

import java.io.IOException;

import org.json.JSONObject;

class StockQuoteCallback2 implements Callback {
	
	/**
	 * The activity whose quote and dropDownFragment this callback changes directly.
	 */
	final CNMarketDetailActivity detailActivity;
	
	StockQuoteCallback2(CNMarketDetailActivity detailActivity) {
		this.detailActivity = detailActivity;
	}

    /**
     * Failures are dropped, so the quote keeps whatever values it already had.
     */
    @Override public void onFailure(Call call, IOException e) {
    }

    @Override public void onResponse(Call call, Response response) throws IOException {
        // The response is closed before throwing so the connection is released even though the
        // body is never read.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }

	    try {
		    // getString throws if "pt", "sh" or "sz" is missing; the catch below handles it, and
		    // any fields set before that point stay set.
		    JSONObject jsonObject = new JSONObject(new String(response.body().bytes(), "UTF-8"));
		    String pt = jsonObject.getString("pt");
		    // Only the exact string "Y" gives true; any other value, including lowercase "y",
		    // gives false.
		    detailActivity.quote.isSHHK = "Y".equals(jsonObject.getString("sh"));
		    detailActivity.quote.isSZHK = "Y".equals(jsonObject.getString("sz"));


		    // The product code maps to a numeric type: "S" and "E" both give 2, "W" gives 3 and
		    // "C" gives 4; any other code leaves type unchanged. The cast fails if quote is not a
		    // Stock, and the catch below handles that.
		    if (pt.equals("S")) {
			    ((Stock) detailActivity.quote).type = 2;
		    } else if (pt.equals("E")) {
			    ((Stock) detailActivity.quote).type = 2;
		    } else if (pt.equals("W")) {
			    ((Stock) detailActivity.quote).type = 3;
		    } else if (pt.equals("C")) {
			    ((Stock) detailActivity.quote).type = 4;
		    }

		    // The remaining values go through the NumberFormatter readers, which pick the decimal,
		    // amount, integer or flag form for each key.
		    detailActivity.quote.p_e = NumberFormatter.readDecimal(jsonObject, "pe");
		    detailActivity.quote.yield = NumberFormatter.readDecimal(jsonObject, "y");
		    detailActivity.quote.setMarketCap(NumberFormatter.readAmount(jsonObject, "mc"));
		    detailActivity.quote.month1Low = NumberFormatter.readDecimal(jsonObject, "ml");
		    detailActivity.quote.month1High = NumberFormatter.readDecimal(jsonObject, "mh");
		    detailActivity.quote.week52Low = NumberFormatter.readDecimal(jsonObject, "yl");
		    detailActivity.quote.week52High = NumberFormatter.readDecimal(jsonObject, "yh");

		    detailActivity.quote.callPrice = NumberFormatter.readDecimal(jsonObject, "cp");
		    detailActivity.quote.e_price = NumberFormatter.readDecimal(jsonObject, "sp");
		    detailActivity.quote.i_v = NumberFormatter.readDecimal(jsonObject, "iv");
		    detailActivity.quote.daysToExp = NumberFormatter.readInteger(jsonObject, "dte");
		    detailActivity.quote.isc = NumberFormatter.readFlag(jsonObject, "isc");
		    detailActivity.quote.egRatio = NumberFormatter.readDecimal(jsonObject, "eg");

		    // calculate runs only after every field is assigned, so the derived values use this
		    // response's data before the fragment receives the quote.
		    detailActivity.quote.calculate();
		    detailActivity.dropDownFragment.setCurrentQuote(detailActivity.quote);

	    } catch (Exception ex) {
		    // Any parse or cast error is only printed, and the fragment is not updated.
		    ex.printStackTrace();
	    }
    }
}
