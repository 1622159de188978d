/*
 * Adds a time axis to a series of indexed points. getMinuteOfIndex turns a data index into a time
 * by walking the open/close pairs in timeSections, getTimeStrOfIndex formats that time, and
 * getFocusTime applies both to the current index. Subclasses supply the price and volume values.
 */
package app.market.quote;

import app.theme.util.ThemeUtils;

public abstract class TradingTimeSeries extends QuoteDetail {
   public TradingTimeSeries(int protocolId, int functionId, int reqType) {
      super(protocolId, functionId, reqType);
   }

   /**
    * A result of 0 means no time matched, and it is shown as "00:00" without calling the
    * formatter.
    */
   public String getTimeStrOfIndex(int position) {
      int minute = this.getMinuteOfIndex(position);
      if (minute == 0) {
         return "00:00";
      } else {
         return ThemeUtils.formatTime(minute);
      }
   }

   // maps a data index to a minute of day using the open/close pairs in timeSections
   public int getMinuteOfIndex(int position) {
      if (this.timeSections == null) {
         return 0;
      } else {
         int sectionCount = this.timeSections.length / 2;
         int offset = 0;

         // Each pair adds closeTime - openTime to the running offset. With 570,690,780,900: index
         // 0 gives 570 and index 120 gives 690 (the first pair wins), index 121 gives 781, and
         // anything past 240 or below 0 gives 0.
         for(int i = 0; i < sectionCount; ++i) {
            int openTime = this.timeSections[i * 2];
            int closeTime = this.timeSections[i * 2 + 1];
            if (offset <= position && position <= offset + (closeTime - openTime)) {
               return openTime + (position - offset);
            }

            offset += closeTime - openTime;
         }

         return 0;
      }
   }

   public String getFocusTime() {
      return this.getTimeStrOfIndex(this.index);
   }

   public abstract float getBottomDealAmountDuringPointedTimes();

   public abstract float getCurrentAveragePrice();

   public abstract String getCurrentAveragePriceStr();

   public abstract float getCurrentPrice();

   public abstract String getCurrentPriceStr();

   public abstract long getCurrentTotal();

   public abstract long getCurrentTotal2();

   public abstract String getCurrentTotal2Str();

   public abstract String getCurrentTotalStr();

   public abstract float getMaxPrice();

   public abstract String getMaxPriceStr();

   public abstract float getMinPrice();

   public abstract String getMinPriceStr();

   public abstract float getTopDealAmountDuringPointedTimes();
}
