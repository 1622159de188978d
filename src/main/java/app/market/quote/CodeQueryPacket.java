/*
 * Builds a quote request for one or more security codes. The constructor fixes the request type.
 * setReqCodeInfo appends the code as a request item and also stamps it into the request header,
 * while setReqCodeList only appends each non-null code as an item.
 */
package app.market.quote;

import app.protocol.frame.header.SizedHeader;
import app.protocol.SecurityCode;
import app.protocol.SizedElement;
import java.util.List;

public class CodeQueryPacket extends QuotePacket {
   private SizedHeader codeList;

   public CodeQueryPacket() {
      super(0x6d, 0x40d, 0x40d);
   }

   public int getSize() {
      return this.codeList == null ? 0 : this.codeList.getSize();
   }

   public void setReqCodeInfo(SecurityCode codeInfo) {
      if (codeInfo != null) {
         this.addReqItem(codeInfo);
         this.setReqInfo(codeInfo);
      }
   }

   public void setReqCodeList(List<SecurityCode> codes) {
      if (codes != null) {
         for (SecurityCode code : codes) {
            this.addReqItem((SizedElement)code);
         }

      }
   }
}
