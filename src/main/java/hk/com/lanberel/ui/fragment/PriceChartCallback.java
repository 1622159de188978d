/*
 * Turns an intraday "ohlc" JSON response into chart series aligned with ChartFragment.TIME_LABELS
 * and hands them to the chart views. Each label becomes a time entry. The data index advances only
 * when a point's "m" time matches the label; otherwise the slot reuses the current point's close
 * with zero volume. The lowest and highest closes read set the price chart's range. View updates
 * are posted to chartFragment.handler because this okhttp callback does not run on the UI thread,
 * and failed or unsuccessful responses leave the charts unchanged.
 */
package hk.com.lanberel.ui.fragment;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.quote.model.BaseQuote;

class PriceChartCallback implements okhttp3.Callback {
  final ChartFragment.PriceDataTask parent;
  
  PriceChartCallback(ChartFragment.PriceDataTask task) {
    this.parent = task;
  }
  
  @Override
  public void onFailure(okhttp3.Call call, IOException exception) {}
  
  @Override
  public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
    if (!response.isSuccessful()) {
      response.close();
      return;
    }
    final ArrayList<String> timeList = new ArrayList<>();
    final ArrayList<Double> priceList = new ArrayList<>();
    // Start values for the min/max scan. If no data point is read, min stays above max and the
    // range falls back to 0 below.
    double minPrice = 999999.0D;
    double maxPrice = 0.0D;
    try {
      JSONArray jsonArray = (new JSONObject(new String(response.body().bytes(), "UTF-8"))).getJSONArray("ohlc");
      int dataIndex = 0;
      for (int i = 0; i < ChartFragment.TIME_LABELS.length; i++) {
        String time = ChartFragment.TIME_LABELS[i];
        timeList.add(time);
        // Time slots after the end of the data only get a label
        if (dataIndex >= jsonArray.length())
          continue;
        // The current data point is read even for a slot it does not match, so its close counts
        // toward min/max more than once.
        double close = jsonArray.getJSONObject(dataIndex).getDouble("c");
        double maxCandidate = jsonArray.getJSONObject(dataIndex).getDouble("c");
        double minCandidate = jsonArray.getJSONObject(dataIndex).getDouble("c");
        if (maxCandidate > maxPrice)
          maxPrice = maxCandidate; 
        if (minCandidate < minPrice)
          minPrice = minCandidate; 
        String dataTime = jsonArray.getJSONObject(dataIndex).getString("m");
        // A fresh quote is created for each slot, so every entry appended to priceItems is a
        // distinct object. priceItems is appended to here, never cleared.
        this.parent.chartFragment.quote = new BaseQuote();
        // Example: with labels "09:30","09:31" and a first point at "09:31", slot 09:30 gets that
        // point's close with volume 0 and the index stays put. Slot 09:31 then matches and
        // consumes the point. A point whose time matches no label is never consumed, so every
        // later slot repeats it.
        if (time.equals(dataTime)) {
          priceList.add(Double.valueOf(jsonArray.getJSONObject(dataIndex).getDouble("c")));
          // The price is scaled by 1000 and rounded to long. Example: 12.345 becomes 12345.
          this.parent.chartFragment.quote.setNewPrice(Math.round(jsonArray.getJSONObject(dataIndex).getDouble("c") * 1000.0D));
          // The "to" volume is truncated to a long.
          this.parent.chartFragment.quote.setTotal((long)jsonArray.getJSONObject(dataIndex).getDouble("to"));
          this.parent.priceItems.add(this.parent.chartFragment.quote);
          String logText = "priceVolItemList l_timeoffset 1 : " + time + " " + jsonArray.getJSONObject(dataIndex).getDouble("c");
          dataIndex++;
        } else {
          // No data point for this slot: reuse the current point's price with no volume
          priceList.add(Double.valueOf(close));
          this.parent.chartFragment.quote.setNewPrice(Math.round(close * 1000.0D));
          this.parent.chartFragment.quote.setTotal(0L);
          this.parent.priceItems.add(this.parent.chartFragment.quote);
        } 
      } 
      String countText = "priceVolItemList fcl_timeoffset : " + this.parent.priceItems.size();
      String labelCountText = "priceVolItemList fc l_timeoffset : " + ChartFragment.TIME_LABELS.length;
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
    final double chartMinPrice = minPrice > maxPrice ? 0.0D : minPrice;
    final double chartMaxPrice = maxPrice;
    this.parent.chartFragment.handler.post(new Runnable() {
          @Override
          public void run() {
            PriceChartCallback.this.parent.chartFragment.volumeChart.setPriceVolItems(PriceChartCallback.this.parent.priceItems);
            PriceChartCallback.this.parent.chartFragment.volumeChart.rawBuyCount1();
            PriceChartCallback.this.parent.chartFragment.priceChart.setMinPrice(chartMinPrice);
            PriceChartCallback.this.parent.chartFragment.priceChart.setMaxPrice(chartMaxPrice);
            PriceChartCallback.this.parent.chartFragment.priceChart.setTimeArray(timeList);
            PriceChartCallback.this.parent.chartFragment.priceChart.setPriceArray(priceList);
          }
        });
    // Without a stock, the chart gets its series but no product data, setData or redraw.
    if (this.parent.chartFragment.stock != null)
      this.parent.chartFragment.handler.post(new Runnable() {
            @Override
            public void run() {
              PriceChartCallback.this.parent.chartFragment.priceChart.setStock(PriceChartCallback.this.parent.chartFragment.stock);
              PriceChartCallback.this.parent.chartFragment.priceChart.setProductInfo(PriceChartCallback.this.parent.chartFragment.stockCode, PriceChartCallback.this.parent.chartFragment.marketCode, PriceChartCallback.this.parent.chartFragment.stock.getStockName());
              PriceChartCallback.this.parent.chartFragment.priceChart.setData(PriceChartCallback.this.parent.chartFragment.volumeChart, PriceChartCallback.this.parent.chartFragment.stock.getCodeInfo());
              PriceChartCallback.this.parent.chartFragment.priceChart.invalidate();
            }
          });
  }
}
