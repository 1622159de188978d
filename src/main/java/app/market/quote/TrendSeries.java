/*
 * Holds a list of TrendData points and derives display values from them. The point at the
 * inherited index gives the current price, per-step volume and lead/trend fields, while scans over
 * a range give highs, lows and extreme volume steps. Per-step volume is a record's total minus the
 * previous record's total. Raw prices are divided by priceUnit and volumes by getPerHandAmount.
 * The string getters print "--" when ThemeUtils.allZero holds for the open, current, buy1 and
 * sell1 prices. The constructor switches function and request type when the configured protocol
 * type is 64.
 */
package app.market.quote;

import app.quote.model.TrendData;
import app.theme.util.ThemeUtils;
import client.config.ClientConfig;
import java.util.ArrayList;
import java.util.List;

public class TrendSeries extends TradingTimeSeries {
   private List<TrendData> records;
   /**
    * Read at the same index as records by getCurrentAveragePrice. Values are used as stored,
    * without dividing by priceUnit.
    */
   protected List<Float> averagePrices;

   public TrendSeries() {
      super(0x6d, 0x702, 0x702);
      this.records = new ArrayList();
      this.averagePrices = new ArrayList();
      // The request type is changed together with the function id so that the request header
      // matches it.
      if (ClientConfig.getInstance().getProtocolType() == 64) {
         this.setFunctionId(0x1702);
         this.setReqType(0x1702);
      }

   }

   /**
    * Invalid bounds are fixed separately: a bad start becomes 0 and a bad end becomes the last
    * index. If start still lies above end, the loop never runs and 0 is returned, as it is for an
    * empty list.
    */
   public short getMinNLead(int start, int end) {
      short minLead = 0;
      if (this.records != null && this.records.size() > 0) {
         if (start >= 0 && start < this.records.size()) {
         } else {
            start = 0;
         }

         if (end >= 0 && end < this.records.size()) {
         } else {
            end = this.records.size() - 1;
         }

         for(int i = start; i <= end; ++i) {
            TrendData item = this.records.get(i);
            if (i == start) {
               minLead = item.getNLead();
            } else {
               short lead = item.getNLead();
               if (lead < minLead) {
                  minLead = lead;
               }
            }
         }
      }

      return minLead;
   }

   /**
    * Finds the largest single-step volume in the range, in hands. Record 0 counts its whole total,
    * and later records subtract the previous total even when that record lies before start. For
    * totals 100, 250, 270 the steps are 100, 150, 20, so the result is 150 / getPerHandAmount().
    * Negative steps never win because the maximum starts at 0.
    */
   public float getMaxIncrement(int start, int end) {
      if (this.records != null && this.records.size() > 0) {
         if (start >= 0 && start < this.records.size()) {
         } else {
            start = 0;
         }

         if (end >= 0 && end < this.records.size()) {
         } else {
            end = this.records.size() - 1;
         }

         float maxIncrement = 0.0F;

         while(start <= end) {
            TrendData item = this.records.get(start);
            TrendData previous = null;
            if (start != 0) {
               previous = this.records.get(start - 1);
            }

            float increment;
            if (item instanceof TrendData) {
               if (previous == null) {
                  increment = item.getTotal();
               } else {
                  increment = item.getTotal() - previous.getTotal();
               }
            } else {
               increment = 0.0F;
            }

            if (maxIncrement < increment) {
               maxIncrement = increment;
            }

            ++start;
         }

         return maxIncrement / this.getPerHandAmount();
      } else {
         return 0.0F;
      }
   }

   /**
    * Repairs bounds the same way as getMinNLead, but the maximum starts at 0 rather than at the
    * first value, so a range with only negative leads returns 0.
    */
   public short getMaxNLead(int start, int end) {
      short maxLead = 0;
      if (this.records != null && this.records.size() > 0) {
         if (start >= 0 && start < this.records.size()) {
         } else {
            start = 0;
         }

         if (end >= 0 && end < this.records.size()) {
         } else {
            end = this.records.size() - 1;
         }

         while(start <= end) {
            short lead = this.records.get(start).getNLead();
            if (lead > maxLead) {
               maxLead = lead;
            }

            ++start;
         }
      }

      return maxLead;
   }

   @Override
   public float getBottomDealAmountDuringPointedTimes() {
      int end = this.getDataSize() - 1;
      if (this.records != null && this.records.size() > 0) {
         this.records.size();
         if (end < 0 || end >= this.records.size()) {
            end = this.records.size() - 1;
         }

         float minTotal = 0.0F;

         for(int i = 0; i <= end; ++i) {
            TrendData item = this.records.get(i);
            float total;
            if (item instanceof TrendData) {
               total = item.getTotal();
            } else {
               total = 0.0F;
            }

            if (i == 0) {
               minTotal = total;
            }

            if (minTotal > total) {
               minTotal = total;
            }
         }

         return minTotal / this.getPerHandAmount();
      } else {
         return 0.0F;
      }
   }

   /**
    * Scans the whole series, because getMinNLead treats -1 as an invalid end and replaces it.
    */
   public short getBottomNLead() {
      return this.getMinNLead(0, this.getDataSize() - 1);
   }

   @Override
   public float getCurrentAveragePrice() {
      // averagePrices is a separate list from records, so its own size is checked before indexing.
      return this.averagePrices != null && this.averagePrices.size() > 0 && this.index >= 0 && this.index < this.averagePrices.size() ? this.averagePrices.get(this.index).floatValue() : 0.0F;
   }

   @Override
   public String getCurrentAveragePriceStr() {
      return numberFormat.format(this.getCurrentAveragePrice());
   }

   public short getCurrentFallTrend() {
      return this.records != null && this.records.size() > 0 && this.index >= 0 && this.index < this.records.size() && this.records.get(this.index) instanceof TrendData ? this.records.get(this.index).getFallTrend() : 0;
   }

   public short getCurrentNLead() {
      return this.records != null && this.records.size() > 0 && this.index >= 0 && this.index < this.records.size() && this.records.get(this.index) instanceof TrendData ? this.records.get(this.index).getNLead() : 0;
   }

   @Override
   public float getCurrentPrice() {
      // The raw price is scaled by priceUnit; for example, 12345 with the default 1000 gives
      // 12.345.
      return this.records != null && this.records.size() > 0 && this.index >= 0 && this.index < this.records.size() && this.records.get(this.index) instanceof TrendData ? this.records.get(this.index).getNewPrice() / priceUnit : 0.0F;
   }

   @Override
   public String getCurrentPriceStr() {
      return !ThemeUtils.allZero(this.getOpenPrice(), this.getCurrentPrice(), this.getBuyPrice1(), this.getSellPrice1()) ? numberFormat.format(this.getCurrentPrice()) : "--";
   }

   public short getCurrentRiseTrend() {
      return this.records != null && this.records.size() > 0 && this.index >= 0 && this.index < this.records.size() && this.records.get(this.index) instanceof TrendData ? this.records.get(this.index).getRiseTrend() : 0;
   }

   @Override
   public long getCurrentTotal() {
      // Computes per-step volume at the index. Index 0 reports its whole total, and later indexes
      // subtract the previous record's total, so totals 250 then 270 give 20.
      if (this.records != null && this.records.size() > 0 && this.index >= 0 && this.index < this.records.size()) {
         if (this.records.get(this.index) instanceof TrendData) {
            int current = this.index;
            if (current == 0) {
               return this.records.get(current).getTotal();
            }
            return this.records.get(current).getTotal() - this.records.get(this.index - 1).getTotal();
         } else {
            return 0L;
         }
      } else {
         return 0L;
      }
   }

   @Override
   public long getCurrentTotal2() {
      // getPerHandAmount must be integral here for this to compile as a long, so the division
      // truncates. For example, 250 with 100 per hand gives 2.
      return this.getCurrentTotal() / this.getPerHandAmount();
   }

   @Override
   public String getCurrentTotal2Str() {
      return !ThemeUtils.allZero(this.getOpenPrice(), this.getCurrentPrice(), this.getBuyPrice1(), this.getSellPrice1()) ? "" + this.getCurrentTotal2() : "--";
   }

   @Override
   public String getCurrentTotalStr() {
      return !ThemeUtils.allZero(this.getOpenPrice(), this.getCurrentPrice(), this.getBuyPrice1(), this.getSellPrice1()) ? "" + this.getCurrentTotal() : "--";
   }

   @Override
   public int getDataSize() {
      return this.records == null ? 0 : this.records.size();
   }

   /**
    * Takes the highest raw price and compares it with getMaxDealPrice() scaled up by priceUnit, so
    * both are in raw units, then scales the winner back down. Raw max 12500 with a deal max of
    * 12.6 at unit 1000 gives 12.6.
    */
   @Override
   public float getMaxPrice() {
      if (this.records == null) {
         return 0.0F;
      } else {
         float maxPrice = 0.0F;

         for(int i = 0; i < this.getDataSize(); ++i) {
            float price = this.records.get(i).getNewPrice();
            if (i == 0 || price > maxPrice) {
               maxPrice = price;
            }
         }

         float maxDealPrice = this.getMaxDealPrice() * priceUnit;
         float result = maxPrice;
         if (maxDealPrice > maxPrice) {
            result = maxDealPrice;
         }

         return result / priceUnit;
      }
   }

   @Override
   public String getMaxPriceStr() {
      return numberFormat.format(this.getMaxPrice());
   }

   /**
    * Mirrors getMaxPrice. With an empty list, the result is the lower of 0 and getMinDealPrice().
    */
   @Override
   public float getMinPrice() {
      if (this.records == null) {
         return 0.0F;
      } else {
         float minPrice = 0.0F;

         for(int i = 0; i < this.getDataSize(); ++i) {
            float price = this.records.get(i).getNewPrice();
            if (i == 0 || price < minPrice) {
               minPrice = price;
            }
         }

         float minDealPrice = this.getMinDealPrice() * priceUnit;
         float result = minPrice;
         if (minDealPrice < minPrice) {
            result = minDealPrice;
         }

         return result / priceUnit;
      }
   }

   @Override
   public String getMinPriceStr() {
      return numberFormat.format(this.getMinPrice());
   }

   /**
    * Scans the whole series, so the result is the largest per-step volume overall.
    */
   @Override
   public float getTopDealAmountDuringPointedTimes() {
      return this.getMaxIncrement(0, this.getDataSize() - 1);
   }

   public short getTopNLead() {
      return this.getMaxNLead(0, this.getDataSize() - 1);
   }
}
