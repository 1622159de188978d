/*
 * Parses an OkHttp response holding an "ohlc" JSON array of bars with a close ("c"), a time ("m")
 * and a total ("to"), and fills the owning WinnerLandScapeView's intraday chart data. It walks the
 * fixed WinnerLandScapeView.TIME_SLOTS list while keeping a second cursor into the array. A slot
 * whose time differs from the next bar's "m" gets that bar's close with a total of 0, and the
 * cursor only advances on a match. The quote list, the time and price arrays and the min and max
 * close are then written into the view's trendData and trendView, and updateTrendChart is called.
 * onFailure does nothing, and a parse error is only printed.
 */
package hk.com.lanberel.ui.view;

import app.quote.model.BaseQuote;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class OhlcResponseCallback implements Callback {

	final WinnerLandScapeView.OhlcLoader owner;

	OhlcResponseCallback(WinnerLandScapeView.OhlcLoader owner) {
		this.owner = owner;
	}

	@Override
	public void onFailure(Call call, IOException ex) {
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {

		response.isSuccessful();

		try {

			String responsebody = new String(response.body().bytes(), "UTF-8");

			JSONObject jo = new JSONObject(responsebody);
			JSONArray Jary = jo.getJSONArray("ohlc");
			// The max starts at 0 and the min at 999999, so in normal price ranges the first close
			// read replaces both.
			double a1_maxprice = 0.00;
			double a1_minprice = 999999;
			ArrayList<String> l_tempTime = new ArrayList<>();
			ArrayList<Double> l_tempPrice = new ArrayList<>();
			int j = 0;
			for (int i = 0; i < WinnerLandScapeView.TIME_SLOTS.length; i++) {
				l_tempTime.add(WinnerLandScapeView.TIME_SLOTS[i]);
				// Once every bar is used, later slots still add a time label but no price, so the
				// time list can be longer than the price list.
				if (j < Jary.length()) {
					if (Jary.getJSONObject(j).getDouble("c") > a1_maxprice) {
						a1_maxprice = Jary.getJSONObject(j).getDouble("c");
					}
					if (Jary.getJSONObject(j).getDouble("c") < a1_minprice) {
						a1_minprice = Jary.getJSONObject(j).getDouble("c");
					}

					double l_close = Jary.getJSONObject(j).getDouble("c");
					String l_mtime = Jary.getJSONObject(j).getString("m");
					// A new quote is created for every slot that still has a bar left, and it is
					// also stored in the view's currentQuote field.
					owner.winnerView.currentQuote = new BaseQuote();
					// Example: with slots A then B and a first bar timed B, slot A gets that bar's
					// close with total 0, and slot B gets the same close with its real total and
					// advances the cursor.
					if (WinnerLandScapeView.TIME_SLOTS[i].equals(l_mtime)) {
						l_tempPrice.add(Jary.getJSONObject(j).getDouble("c"));

						// Scaled and rounded to long, e.g. 12.345 with priceUnit 1000 gives
						// 12345.
						owner.winnerView.currentQuote.setNewPrice(Math.round(Jary.getJSONObject(j).getDouble("c") * owner.winnerView.priceUnit));
						// The total is truncated to a long, not rounded.
						owner.winnerView.currentQuote.setTotal((long) Jary.getJSONObject(j).getDouble("to"));
						owner.winnerView.priceVolItems.add(owner.winnerView.currentQuote);

						String Msg = "priceVolItemList l_timeoffset 1 : " + l_mtime + " " + Jary.getJSONObject(j).getDouble("c");
						j++;
					} else {
						l_tempPrice.add(l_close);
						owner.winnerView.currentQuote.setNewPrice(Math.round(l_close * owner.winnerView.priceUnit));
						owner.winnerView.currentQuote.setTotal(0L);
						owner.winnerView.priceVolItems.add(owner.winnerView.currentQuote);

						String Msg = "priceVolItemList l_timeoffset 2 : " + WinnerLandScapeView.TIME_SLOTS[i] + " " + l_close;
					}
				}
			}
			// This holds only when no bar was read, so an empty array gives a min and max of 0.
			if (a1_minprice > a1_maxprice) {
				a1_minprice = 0.00;
			}

			String Msg = "priceVolItemList l_timeoffset : " + owner.winnerView.priceVolItems.size();
			Msg = "priceVolItemList l_timeoffset : " + WinnerLandScapeView.TIME_SLOTS.length;

			// This method never clears priceVolItems, so each response appends to whatever earlier
			// ones left in it.
			owner.winnerView.trendData.setPriceVolItems(owner.winnerView.priceVolItems);
			owner.winnerView.trendData.rawBuyCount1();
			owner.winnerView.trendView.setTimeArray(l_tempTime);
			owner.winnerView.trendView.setPriceArray(l_tempPrice);
			owner.winnerView.trendView.setMinPrice(a1_minprice);
			owner.winnerView.trendView.setMaxPrice(a1_maxprice);
			owner.winnerView.updateTrendChart();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
};
