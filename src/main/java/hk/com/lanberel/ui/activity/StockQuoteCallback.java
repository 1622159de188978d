/*
 * OkHttp callback that fills a LanberelChartActivity's stock and chart settings from a quote
 * response and then schedules a chart refresh. onResponse parses the body as JSON and takes the
 * first entry of array "p" and its "d" object. From that object it picks a name by app language,
 * parses the prices and writes everything into chartActivity fields. Only after all that does it
 * schedule refreshChart, so the refresh sees the new values.
 */
package hk.com.lanberel.ui.activity;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import app.protocol.SecurityCode;

import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.com.lanberel.util.AppLanguage;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

class StockQuoteCallback
			implements Callback {
		
		final LanberelChartActivity chartActivity;
		StockQuoteCallback(LanberelChartActivity activity) {
			chartActivity = activity;
		}

		/**
		 * Network failures are ignored, and the chart keeps whatever it showed before.
		 */
		@Override
		public void onFailure(Call call, IOException e) {
		}

		@Override
		public void onResponse(Call call, Response response)
				throws IOException {
			response.isSuccessful();
			try {
					// A missing key, a null first entry or an unreadable body throws into the
					// final catch. Every update after the failing step is then skipped.
					JSONObject obj = new JSONObject( new String(response.body().bytes(),"UTF-8"));
				JSONArray arr = obj.getJSONArray("p");
					JSONObject mainStockObj = (JSONObject)arr.optJSONObject(0);

					JSONObject stockObj = mainStockObj.optJSONObject("d");
					String newPrice = stockObj.optString("16");
					String stockNameEng = stockObj.optString("24");
					String stockNameChi = stockObj.optString("25");
					String prevClosePriceString = stockObj.optString("66");
					
				String debug = "sfdfdsfrunherer: 23320" + chartActivity.productCode + chartActivity.exchangeCode;

					// When getCurrentAppLangauge() returns 1 the stockNameEng value is used; any
					// other value uses stockNameChi.
					if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
						chartActivity.productName = stockNameEng;
			   
		}
					else {
						chartActivity.productName = stockNameChi;
					}
					
					// Strips up to two leading comma-separated segments. For example, "A,B,C"
					// becomes "B,C" and then "C", while a name without commas is left unchanged.
					if (chartActivity.productName.contains(",")) {
						int pos = chartActivity.productName.indexOf(",");
						chartActivity.productName = chartActivity.productName.substring(pos+1);
					}
					if (chartActivity.productName.contains(",")) {
						int pos = chartActivity.productName.indexOf(",");
						chartActivity.productName = chartActivity.productName.substring(pos+1);
					}
					
					// Both prices stay 0 unless both parse
					float newPriceFloat  = 0;
					float prevClosePrice = 0;
					// Example: "12.5" with an empty previous-close string throws in the second
					// parse, so newPriceFloat is never assigned.
					try {
						float parsedNewPrice = Float.parseFloat(newPrice);
						prevClosePrice = Float.parseFloat(prevClosePriceString);
						newPriceFloat = parsedNewPrice;
					}
					catch (Throwable e) {
						
					}
			
					chartActivity.stock.setAnyPersent(null);
					chartActivity.stock.setNewPrice(newPriceFloat);
					chartActivity.stock.setPrevClosePrice(prevClosePrice);
					chartActivity.stock.setStockName(chartActivity.productName);
					
					int prod = 0;
					try {
						prod = Integer.parseInt(chartActivity.productCode);
					}
					catch (Exception e) {
						
					}
			
					debug = "sfdfdsfrunherer: 23321" + chartActivity.productCode + chartActivity.exchangeCode;
					// The SecurityCode is built from productCode and a fixed 8451; exchangeCode is
					// used only by chartView.
					SecurityCode securityCode = new SecurityCode(chartActivity.productCode, 8451);
					
					chartActivity.stock.setCodeInfo(securityCode);
					chartActivity.chartView.setExchange(chartActivity.exchangeCode);
					chartActivity.chartView.setProduct(chartActivity.productCode);

					// refreshChart is scheduled through AppUtils.postDelayed with maxPoints as the
					// delay argument, after the stock and chart view have been updated.
					AppUtils.postDelayed(new Runnable() {
	    			public void run() {
	    				chartActivity.refreshChart();
	    			}}, 
	    		chartActivity.maxPoints);
	    	
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
