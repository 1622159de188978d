/*
 * Reads a quote JSON for the chart's stock and stores its name, price and previous close on
 * parent.stock along with its code info. It then starts a PriceDataTask to load the chart series.
 * Fields come from the first entry of "p", inside its "d" object, under numeric string keys.
 */
package hk.com.lanberel.ui.fragment;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

import app.protocol.SecurityCode;
import hk.com.lanberel.util.AppLanguage;

class StockQuoteCallback implements okhttp3.Callback {
  final ChartFragment parent;
  
  StockQuoteCallback(ChartFragment chartFragment) {
    this.parent = chartFragment;
  }
  
  @Override
  public void onFailure(okhttp3.Call call, IOException exception) {}
  
  @Override
  public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
    response.isSuccessful();
    try {
      JSONArray jsonArray = (new JSONObject(new String(response.body().bytes(), "UTF-8"))).getJSONArray("p");
      JSONObject data = jsonArray.optJSONObject(0).optJSONObject("d");
      String priceText = data.optString("16");
      String primaryName = data.optString("24");
      String secondaryName = data.optString("25");
      String prevCloseText = data.optString("66");
      // The app-language check picks which of the two name fields becomes the stock name.
      if (AppLanguage.getInstance().getCurrentAppLangauge() == 1) {
        this.parent.stockName = primaryName;
      } else {
        this.parent.stockName = secondaryName;
      } 
      this.parent.stock.setAnyPersent(null);
      float prevClose = 0.0F;
      float price;
      // If either number fails to parse, both end up 0: price is reset in the catch, and prevClose
      // keeps its initial 0 whenever the price parse fails first.
      try {
        price = Float.parseFloat(priceText);
        prevClose = Float.parseFloat(prevCloseText);
      } catch (Throwable throwable) {
        price = 0.0F;
      }
      this.parent.stock.setNewPrice(price);
      this.parent.stock.setPrevClosePrice(prevClose);
      this.parent.stock.setStockName(this.parent.stockName);
      int code = 0;
      try {
        code = Integer.parseInt(this.parent.stockCode);
      } catch (Exception exception) {}
      SecurityCode securityCode = new SecurityCode(this.parent.stockCode, 8451);
      this.parent.stock.setCodeInfo(securityCode);
      // The price-series request starts only after the stock fields above are set, so the chart
      // callback can read them.
      this.parent.new PriceDataTask(this.parent.getRequestContext(), this.parent.stockCode, this.parent.marketCode).execute(new String[0]);
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
}
