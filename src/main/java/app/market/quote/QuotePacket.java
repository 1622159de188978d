/*
 * Base for quote request/response pairs. The protected int constructor builds a RequestFrame with
 * a fresh DataHead and writes the request type into it. Subclasses then add items and the security
 * code through addReqItem and setReqInfo, and the answer frame is read back through the getters.
 * priceUnit defaults to 1000; subclasses divide raw prices by it, and it is replaced by the market
 * block's type when one exists for the code.
 */
package app.market.quote;

import protocol.packet.PacketBlock;
import app.protocol.DataFrame;
import app.protocol.DataHead;
import app.protocol.RequestFrame;
import app.protocol.SecurityCode;
import app.protocol.SizedElement;
import app.protocol.response.ResponseData;

public class QuotePacket extends ResponseData {
   protected DataFrame answer;
   protected int index;
   protected float priceUnit = 1000.0F;
   protected RequestFrame request;

   /**
    * Leaves both answer and request unset. Of the request methods, only setReqInfo guards against
    * a null request.
    */
   protected QuotePacket(byte[] data) {
      super(data);
   }

   /**
    * Uses the code stored in the answer header, and does nothing before an answer exists.
    */
   public void updatePriceUnit() {
      if (this.answer != null) {
         this.updatePriceUnitByCode(this.answer.getDataHead().getPrivateKey());
      }
   }

   protected void setReqInfo(SecurityCode codeInfo) {
      if (this.request != null) {
         if (codeInfo != null) {
            this.request.getDataHead().setPrivateKey(codeInfo);
         }
      }
   }

   /**
    * Precondition for this and the other answer getters: answer must be set, or a
    * NullPointerException follows.
    */
   public byte[] getAnsData() {
      return this.answer.getStream();
   }

   public Object getAnsDataObj() {
      return this.answer;
   }

   public SecurityCode getAnsInfo() {
      return this.answer.getDataHead().getPrivateKey();
   }

   public int getAnsType() {
      return this.answer.getDataHead().getType();
   }

   public int getDataSize() {
      return 0;
   }

   public float getPriceUint() {
      return this.priceUnit;
   }

   public SecurityCode getReqInfo() {
      return this.request.getDataHead().getPrivateKey();
   }

   public int getReqType() {
      return this.request.getDataHead().getType();
   }

   /**
    * Clamps the index into 0..getDataSize()-1. With 5 items, 9 becomes 4 and -3 becomes 0; with no
    * items, every index becomes 0.
    */
   public void setIndex(int index) {
      if (index > this.getDataSize() - 1) {
         this.index = this.getDataSize() - 1;
      } else {
         this.index = index;
      }

      if (this.index < 0) {
         this.index = 0;
      }

   }

   /**
    * setReqType writes into the DataHead, so it must run after the head is attached.
    */
   protected QuotePacket(int protocolId, int functionId, int reqType) {
      super(protocolId, functionId);
      this.request = new RequestFrame();
      this.request.setDataHead(new DataHead());
      this.request.setManual(true);
      this.setReqType(reqType);
   }

   /**
    * Keeps the current priceUnit if the code, the shared MarketInfoPacket or its block for the
    * code type is missing.
    */
   public void updatePriceUnitByCode(SecurityCode codeInfo) {
      if (codeInfo != null) {
         if (MarketInfoPacket.getInstance() != null) {
            PacketBlock marketInfo = MarketInfoPacket.getInstance().getMarketInfoByType(codeInfo.getCodeType());
            if (marketInfo != null) {
               this.priceUnit = marketInfo.type;
            }
         }
      }
   }

   protected void setReqType(int type) {
      this.request.getDataHead().setType(type);
   }

   protected void addReqItem(SizedElement element) {
      if (element != null) {
         this.request.addRequest(element);
      }
   }
}
