/*
 * Picks, from a list of per-code quote packets, the one whose code matches a given security code
 * and makes it current: its snapshot, real-time data, price format and price unit are loaded from
 * it. getAnsDataObj returns the whole list, and getDataSize returns its element count.
 */
package app.market.quote;

import app.protocol.SecurityCode;
import app.quote.snapshot.QuotePacket;
import java.util.Iterator;

public class CodeTrendSeries extends QuoteDetail {
   @Override
   public Object getAnsDataObj() {
      return this.dataItems;
   }

   @Override
   public int getDataSize() {
      return this.dataItems == null ? 0 : this.dataItems.size();
   }

   public boolean setAnsCodeInfo(SecurityCode codeInfo) {
      this.defaultCodeInfo = codeInfo;
      boolean found = false;
      if (codeInfo != null) {
         if (this.dataItems != null) {
            Iterator<QuotePacket> iterator = this.dataItems.iterator();

            QuotePacket item;
            // Walks the list until a packet with the same code appears. If it runs out first it
            // returns false and leaves the previous selection in place, although defaultCodeInfo
            // has already been overwritten.
            do {
               if (!iterator.hasNext()) {
                  return found;
               }

               item = iterator.next();
            } while(!item.getCodeInfo().isSameCode(codeInfo));

            this.quotePacket = item;
            this.snapshot = this.quotePacket.getData();
            this.realTimeData = this.quotePacket.getOtherData();
            this.numberFormat = MarketInfoPacket.getPriceFormat(codeInfo);
            found = true;
            this.updatePriceUnitByCode(codeInfo);
         }
      }

      return found;
   }
}
