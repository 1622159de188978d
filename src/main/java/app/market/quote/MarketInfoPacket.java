/*
 * Holds per-market information and derives price precision and trading sessions from it. The
 * static marketInfoMap is keyed by code type. It feeds the static
 * getPriceDecimalDigits/getPriceFormat pair as well as getTradingSessions and getMarketInfoByType,
 * and QuotePacket reaches the latter through getInstance to set its price unit. When no market
 * block applies, precision comes from fixed rules on the code type's bit fields and the code's
 * leading characters, and sessions come from two fixed windows. The constructor registers
 * marketListInfo as the request payload so that setCharset can adjust it later.
 */
package app.market.quote;

import protocol.packet.PacketBlock;
import protocol.packet.PacketExtra;
import protocol.packet.PacketPayload;
import protocol.packet.PacketSection;
import app.protocol.SecurityCode;
import app.protocol.session.TradingHours;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MarketInfoPacket extends QuotePacket {
   /**
    * Shared by every instance and by the static helpers; while it is null, each lookup below falls
    * back to defaults or returns null.
    */
   private static Map<Integer, PacketBlock> marketInfoMap;
   /**
    * getPriceFormat returns this shared object whenever the digit count is zero, so callers do not
    * always get a fresh format.
    */
   public static final DecimalFormat integerFormat;
   private static MarketInfoPacket instance;
   private PacketPayload marketListInfo;
   /**
    * While this is null, getMarketCRCList returns an empty list and getSecuMarketList returns
    * null.
    */
   private Map<Integer, PacketSection> secuMarketMap;
   public static final DecimalFormat threeDecimalFormat;
   public static final DecimalFormat twoDecimalFormat;

   static {
      new DecimalFormat("#0.0");
      twoDecimalFormat = new DecimalFormat("#0.00");
      threeDecimalFormat = new DecimalFormat("#0.000");
      integerFormat = new DecimalFormat("#0");
   }

   public MarketInfoPacket() {
      super(0x6d, 0x138e, 0x138e);
      this.marketListInfo = null;
      this.secuMarketMap = null;
      // The payload must exist before it is added to the request, so that setCharset later edits
      // the same object the request holds.
      this.marketListInfo = new PacketPayload();
      this.request.addRequest(this.marketListInfo);
   }

   /**
    * Builds the pattern with one '0' per decimal digit. For example, 3 digits gives "#0.000", so
    * 1.5 formats as "1.500", while 0 digits reuses integerFormat.
    */
   public static DecimalFormat getPriceFormat(SecurityCode codeInfo) {
      int digits = getPriceDecimalDigits(codeInfo);
      StringBuffer pattern = new StringBuffer();
      if (digits > 0) {
         pattern.append("#0.");

         for(int i = 0; i < digits; ++i) {
            pattern.append("0");
         }

         return new DecimalFormat(pattern.toString());
      } else {
         return integerFormat;
      }
   }

   /**
    * Rules apply in order. A null code gives 2. Next, a market block's last session can supply the
    * count. Otherwise the top four bits of the code type (codeType & 0xF000) pick a branch, which
    * is refined by the low byte, the second byte or the code's first characters. Unmatched cases
    * keep 2, except in the 16384 branch, where the default becomes 0 or 1.
    */
   public static int getPriceDecimalDigits(SecurityCode codeInfo) {
      int digits = 2;
      if (codeInfo == null) {
         return 2;
      }

      PacketBlock marketInfo = null;
      if (marketInfoMap != null) {
         marketInfo = marketInfoMap.get(codeInfo.getCodeType());
      }

      TradingHours[] sessions = null;
      if (marketInfo != null) {
         sessions = marketInfo.fields;
      }

      // the last entry's close time may carry the market's decimal digits
      if (sessions != null && sessions.length > 1) {
         // Only a close time from 0 to 9 is taken, and the array needs at least two entries. A
         // close time of 900, for example, falls through to the rules below.
         TradingHours last = sessions[sessions.length - 1];
         if (last != null && last.getCloseTime() >= 0 && last.getCloseTime() < 10) {
            return last.getCloseTime();
         }
      }

      int codeType = codeInfo.getCodeType();
      // Example: 4354 (0x1102) masks to 4096 and returns 3. 4610 (0x1202) also masks to 4096, has
      // low byte 2, and returns 2 through the explicit check.
      int market = codeType & 0xF000;
      if (market == 4096) {
         if (codeType == 4354) {
            return 3;
         }

         if (codeType == 4611) {
            return 3;
         }

         // For 4355 the low-byte checks are skipped. Codes starting "20" or "42" return 3, and any
         // other code still goes through the prefix test below.
         if (codeType == 4355) {
            String code = codeInfo.getCode();
            if (code == null || code.length() < 4) {
               return 2;
            }

            if (code.charAt(0) == '2' && code.charAt(1) == '0' || code.charAt(0) == '4' && code.charAt(1) == '2') {
               return 3;
            }
         } else {
            int kind = codeType & 0xFF;
            if (kind == 4) {
               return 3;
            }

            if (kind == 8) {
               return 3;
            }

            if (codeType == 4610) {
               return 2;
            }

            if (kind == 9) {
               return 3;
            }
         }

         // A null code, or one shorter than four characters, gives 2, and the length check also
         // makes charAt(2) safe. Otherwise the listed prefixes give 3: "5001" matches and returns
         // 3, while "9999" keeps 2.
         String code = codeInfo.getCode();
         if (code == null || code.length() < 4) {
            return 2;
         }

         if (code.charAt(0) == '1' && code.charAt(1) == '8'
               || code.charAt(0) == '5' && code.charAt(1) == '0' && code.charAt(2) == '0'
               || code.charAt(0) == '5' && code.charAt(1) == '8' || code.charAt(0) == '0' && code.charAt(1) == '3'
               || code.charAt(0) == '1' && code.charAt(1) == '5' || code.charAt(0) == '4' && code.charAt(1) == '2') {
            return 3;
         }
      } else if (market == 16384) {
         // 16901 keeps 2. For other types, second byte 17664 (0x4500) gives 1, or 3 when the type
         // is exactly 17668; second byte 17920 returns 1; any other second byte gives 0.
         if (codeType != 16901) {
            int subMarket = codeType & 0xFF00;
            if (subMarket == 17664) {
               digits = codeType == 17668 ? 3 : 1;
            } else {
               if (subMarket == 17920) {
                  return 1;
               }

               digits = 0;
            }
         }
      } else {
         // Remaining markets: 32768 gives 4 and 8192 gives 3. 28672 gives 1 for the four listed
         // second bytes and 4 for any other. All other markets keep 2.
         if (market == 32768) {
            return 4;
         }

         if (market == 8192) {
            return 3;
         }

         if (market == 28672) {
            int subMarket = codeType & 0xFF00;
            if (subMarket != 29440 && subMarket != 29952 && subMarket != 30208 && subMarket != 29696) {
               return 4;
            }

            return 1;
         }
      }

      return digits;
   }

   public static MarketInfoPacket getInstance() {
      return instance;
   }

   /**
    * Without the map, returns two fixed open/close pairs, 570–690 and 780–900. With the map, a
    * missing block gives an empty list. Otherwise entries are copied in order, skipping the last
    * one (which getPriceDecimalDigits reads for digits), and copying stops at the first entry
    * whose open or close time is -1.
    */
   public List<TradingHours> getTradingSessions(int codeType) {
      List<TradingHours> sessions = new ArrayList<>();
      if (marketInfoMap == null) {
         sessions.add(new TradingHours((short)570, (short)690));
         sessions.add(new TradingHours((short)780, (short)900));
         return sessions;
      } else {
         PacketBlock marketInfo = marketInfoMap.get(codeType);
         if (marketInfo != null) {
            TradingHours[] hours = marketInfo.fields;

            for(int i = 0; hours != null && i < hours.length - 1; ++i) {
               TradingHours session = hours[i];
               if (session.getOpenTime() == -1 || session.getCloseTime() == -1) {
                  return sessions;
               }

               sessions.add(session);
            }
         }

         return sessions;
      }
   }

   /**
    * Collects the header of each section in the map's iteration order. A missing map gives an
    * empty list, never null.
    */
   public List<PacketExtra> getMarketCRCList() {
      List<PacketExtra> crcList = new ArrayList<>();
      if (this.secuMarketMap == null) {
         return crcList;
      } else {
         Collection<PacketSection> sections = this.secuMarketMap.values();
         if (sections == null) {
            return crcList;
         } else {
            Iterator<PacketSection> iterator = sections.iterator();
            if (iterator == null) {
               return crcList;
            } else {
               while(iterator.hasNext()) {
                  crcList.add(iterator.next().header);
               }

               return crcList;
            }
         }
      }
   }

   /**
    * Unlike getMarketCRCList, this returns null rather than an empty list when the map is missing,
    * so callers must check. The result is a new list, so adding to it leaves the map unchanged.
    */
   public List<PacketSection> getSecuMarketList() {
      if (this.secuMarketMap == null) {
         return null;
      } else {
         List<PacketSection> markets = new ArrayList<>();
         Collection<PacketSection> sections = this.secuMarketMap.values();
         if (sections == null) {
            return null;
         } else {
            Iterator<PacketSection> iterator = sections.iterator();
            if (iterator == null) {
               return null;
            } else {
               while(iterator.hasNext()) {
                  markets.add(iterator.next());
               }

               return markets;
            }
         }
      }
   }

   /**
    * Passes the charset on to the payload that the constructor registered with the request.
    */
   public void setCharset(short charset) {
      if (this.marketListInfo != null) {
         this.marketListInfo.setCharset(charset);
      }

   }

   /**
    * QuotePacket.updatePriceUnitByCode uses this lookup. It returns null when the map is missing
    * or has no entry for the type.
    */
   public PacketBlock getMarketInfoByType(int codeType) {
      return marketInfoMap == null ? null : marketInfoMap.get(codeType);
   }
}
