/*
 * Models an intraday price and volume chart over a list of quotes whose totals are cumulative, so
 * each interval's volume is the difference between neighbouring totals. rawBuyCount2, run by
 * rawBuyCount1 and setPreClosePrice, fills zero prices in place and rebuilds a running
 * volume-weighted average price list and an average volume list parallel to the quotes. The
 * inherited index picks the point read by the current getters, and prices held in raw units are
 * divided by priceUnit when read.
 */
package hk.com.lanberel.price;

import common.util.debug.log.DebugLog;
import client.config.ClientConfig;
import app.market.quote.MarketInfoPacket;
import app.market.quote.TradingTimeSeries;
import app.protocol.SecurityCode;
import app.quote.model.BaseQuote;
import app.quote.model.ExtQuote;
import app.theme.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class PriceVolumeChart extends TradingTimeSeries {
	
	/**
	 * Parallel to the quote list after rawBuyCount2, one entry per quote; prices stay in raw units
	 * and are divided by priceUnit only when read.
	 */
	protected List<Float> currentPriceList, currentVolList;
	
	/**
	 * Used to fill a zero price on the first quote.
	 */
	protected float preClosePrice;
	private List<BaseQuote> priceVolItems;
	
	public PriceVolumeChart () {
		super (109, 769, 769);
		this.priceVolItems = new ArrayList<BaseQuote>();
		this.currentPriceList = new ArrayList<Float>();
		this.currentVolList = new ArrayList<Float>();
		this.preClosePrice = 0.0f;
	}
	
	/**
	 * Takes the largest per-item volume increment from start to end inclusive, in hands. An
	 * out-of-range start becomes 0 and an out-of-range end the last index; the item before start
	 * is still used. Example: totals 100, 300, 350 with 100 per hand give increments 100, 200, 50
	 * and a result of 2.0. A start past end leaves the maximum at 0.
	 */
	public float getMaxIncrement (int start, int end) {
		float maxIncrement = 0.0f;
		BaseQuote quoteBig, quoteSmall;
		
		if (this.priceVolItems != null && this.priceVolItems.size() > 0) {
			if (start < 0 || start >= this.priceVolItems.size ())
				start = 0;
			if (end < 0 || end >= this.priceVolItems.size ())
				end = this.priceVolItems.size () - 1;
			
			for (int i = start; i <= end; i++) {
				quoteSmall = null;
				
				quoteBig = this.priceVolItems.get (i);
				if (i != 0)
					quoteSmall = this.priceVolItems.get (i - 1); 
				
				float realIncrement = 0.0f;
				if (quoteBig instanceof BaseQuote) {
					if (quoteSmall == null) {
						realIncrement =  quoteBig.getTotal();  
					} else {
						realIncrement =  quoteBig.getTotal() - quoteSmall.getTotal(); 
					}
				} else {
					 realIncrement = 0.0f;
				} 
				
				if (maxIncrement < realIncrement) {
					maxIncrement = realIncrement;
				}
			}
			maxIncrement = maxIncrement / this.getPerHandAmount ();
		}
		
		return maxIncrement;
	}

	/**
	 * Public entry point that rebuilds the average lists from the current quotes.
	 */
	public void rawBuyCount1 () {
		this.rawBuyCount2 ();
	}
	
	// Builds the running average price list and average volume list
	protected void rawBuyCount2 () {

		// Offset added to each raw total; it grows by 2^32 each time the cumulative total wraps,
		// so later differences are taken on the unwrapped scale.
		long lastVolume = 0;
		this.currentPriceList = new ArrayList<Float> ();
		this.currentVolList = new ArrayList<Float> ();

		long currentTotal = 0;
		long currentVolume = 0;
		float currentPrice;
		float currentWeight = 0;
		float currentVolAvg;
		float currentPriceAvg;

		for (int i = 0; i < this.getDataSize(); i++) {
			BaseQuote quote, previous = null;
			quote = this.priceVolItems.get (i);
			if (i != 0)
				previous = this.priceVolItems.get (i - 1);

			currentTotal = quote.getTotal () + lastVolume;
			currentPrice = quote.getNewPrice ();

			// A zero price takes the previous item's price, or preClosePrice for the first item,
			// truncated to an int. The quote is changed in place, so later reads see the filled
			// price; the stored total stays the raw cumulative total.
			if (currentPrice == 0) {
				// The previous quote's price was already filled on the last pass, so a run of zero
				// prices carries the last known price forward.
				currentPrice = i == 0 ? this.preClosePrice : previous.getNewPrice ();

				BaseQuote quote2 = this.priceVolItems.get (i);

				quote2.setNewPrice (((int) currentPrice));
				quote2.setTotal (currentTotal - lastVolume);
				this.priceVolItems.set (i, quote2);
			}

			long lastTrade2 = currentTotal;
			
			// Interval volume is this unwrapped total minus the previous one; the first quote
			// takes its whole total, and a zero total gives zero volume.
			if (previous != null) {		
				long total = ((previous.getTotal () + lastVolume));	
				
				if (currentTotal == 0) {
					lastTrade2 = 0;
				} else {
					// the running total wrapped around the 32-bit range
					if (currentTotal < total) {
						// Example: previous raw total 4294967200 and current 100 make the offset
						// 4294967296, currentTotal 4294967396 and the interval volume 196.
						lastVolume = lastVolume + 0xFFFFFFFFl + 1l;			
						currentTotal = quote.getTotal() + lastVolume;
					} 
					lastTrade2 = currentTotal - total;	
				}							
			}

			// Running total volume and running volume times price, the numerator of the weighted
			// average.
			currentVolume += lastTrade2 ;
			currentWeight += lastTrade2 * currentPrice;

			// With no volume yet, or a zero average, the point repeats the previous average; the
			// first point keeps its own price.
			if (currentVolume == 0) {
				if (i != 0)
					currentPrice = this.currentPriceList.get (this.currentPriceList.size () - 1);
			} else {
				float averagePrice = currentWeight / currentVolume;

				if (averagePrice == 0) {
					if (i != 0)
						currentPrice = this.currentPriceList.get (this.currentPriceList.size () - 1);
				} else {
					currentPrice = averagePrice;
				}

			}
					
			// Long division by the point count happens before the float conversion, so 10 units
			// over 3 points give 3.0.
			currentVolAvg =  ( currentVolume / (i + 1));
			currentPriceAvg =  currentPrice;
			
			this.currentVolList.add (currentVolAvg);
			this.currentPriceList.add (currentPriceAvg);
		}
	}

	@Override
	public float getBottomDealAmountDuringPointedTimes () {
		int start = 0;
		int end = getDataSize () - 1;
		float minAmount = 0;
		BaseQuote quoteBig;
		
		if (this.priceVolItems != null && this.priceVolItems.size () > 0) {
			if (end < 0 || end >= this.priceVolItems.size ())
				end = this.priceVolItems.size () - 1;
			
			for (int i = start; i <= end; i++) {
				quoteBig = this.priceVolItems.get (i);
				
				float realIncrement = 0.0f;
				if (quoteBig instanceof BaseQuote) {
					realIncrement = i == 0 ? quoteBig.getTotal () : quoteBig.getTotal () - this.priceVolItems.get (i - 1).getTotal ();
				} 
				
				if (i == 0) {
					minAmount = realIncrement; 
				} 
				
				if (minAmount > realIncrement) {
					minAmount = realIncrement;
				}
			}
			minAmount = minAmount / this.getPerHandAmount ();
		}
		
		return minAmount;
	}

	@Override
	public float getCurrentAveragePrice () {
		float value = 0.0f;
		
		if (this.currentPriceList != null && this.currentPriceList.size () > 0) {
			if (this.index >= 0 && this.index < this.currentPriceList.size ()) {
				// An index outside the list gives 0 instead of throwing.
				value = this.currentPriceList.get (this.index).floatValue () / this.priceUnit;
			}
		}
		
		return value;
	}
	
	@Override
	public String getCurrentAveragePriceStr () {
		return this.numberFormat.format (this.getCurrentAveragePrice ());
	}
	
	public float getCurrentAverageVolumn () {
		float value = 0.0f;
		
		if (this.currentVolList != null && this.currentVolList.size () > 0) {
			if (this.index >= 0 && this.index < this.currentVolList.size ()) {
				value = this.currentVolList.get (this.index).floatValue ();
			}
		}
		
		return value;
	}
	
	@Override
	public float getCurrentPrice () {
		float value = 0.0f;
		
		if (this.priceVolItems != null && this.priceVolItems.size () > 0) {
			if (this.index >= 0 && this.index < this.priceVolItems.size ()) {
				if (this.priceVolItems.get (this.index) instanceof BaseQuote) {
					value = this.priceVolItems.get (this.index).getNewPrice () / this.priceUnit;
				}
			}
		}
		
		return value;
	}
	
	public List<Float> getCurrentPriceList () {
		return this.currentPriceList;
	}

	@Override
	public String getCurrentPriceStr () {
		String priceStr = "";
		
		// Shows -- when ThemeUtils.allZero holds for the open, current, buy 1 and sell 1 prices.
		priceStr = ThemeUtils.allZero (this.getOpenPrice (), this.getCurrentPrice (), this.getBuyPrice1 (), this.getSellPrice1 ()) ? "--" : this.numberFormat.format (this.getCurrentPrice ());
		
		return priceStr;
	}

	@Override
	public long getCurrentTotal () {
		long value = 0;
		
		if (this.priceVolItems != null && this.priceVolItems.size () > 0) {
			if (this.index >= 0 && this.index < this.priceVolItems.size ()) {
				if (this.priceVolItems.get (this.index) instanceof BaseQuote) {
					// This total minus the previous stored total, or the whole total at index 0.
					value = this.index == 0 ? this.priceVolItems.get (this.index).getTotal () : this.priceVolItems.get (this.index).getTotal () - this.priceVolItems.get (this.index - 1).getTotal ();
				}
			}
		}
		
		return value;
	}
	
	@Override
	public long getCurrentTotal2 () {
		long value = 0;
		
		// A zero per-hand amount yields 0; otherwise long division truncates, e.g. 250 over 100
		// gives 2.
		value = this.getPerHandAmount () == 0 ? 0 : this.getCurrentTotal () / this.getPerHandAmount ();
		
		return value;
	}
	
	@Override
	public String getCurrentTotal2Str () {
		String totalStr = "";
		
		if (ThemeUtils.allZero (this.getOpenPrice (), this.getCurrentPrice (), this.getBuyPrice1 (), this.getSellPrice1 ())) {
			totalStr = "--";
		} else {
			totalStr = DebugLog.newBuilder ("").append (this.getCurrentTotal2 () ).toString ();
		}
		
		return totalStr;
	}
	
	@Override
	public String getCurrentTotalStr () {
		String totalStr = "";
		
		if (ThemeUtils.allZero (this.getOpenPrice (), this.getCurrentPrice (), this.getBuyPrice1 (), this.getSellPrice1 ())) {
			totalStr = "--";
		} else {
			totalStr = DebugLog.newBuilder ("").append (this.getCurrentTotal ()).toString ();
		}
			
		return totalStr;
	}
	
	public List<Float> getCurrentVolList () {
		return this.currentVolList;
	}

	@Override
	public int getDataSize () {
		int count = 0;
		
		if (this.priceVolItems == null)
			count = 0;
		else
			count = this.priceVolItems.size ();
		
		return count;
	}
	
	/**
	 * Only ExtQuote items carry this value; other items, or an index out of range, give 0.
	 */
	public long getExt1 () {
		long value = 0;
		
		if (this.priceVolItems != null && this.priceVolItems.size () > 0) {
			if (this.index >= 0 && this.index < this.priceVolItems.size ()) {
				if (this.priceVolItems.get (this.index) instanceof ExtQuote) {
					value = ((ExtQuote) this.priceVolItems.get (this.index)).getExt1 ();
				}
			}
		}
		
		return value;
	}

	@Override
	public float getMaxPrice () {
		float maxPrice = 0.0f;
		
		if (this.priceVolItems != null && this.priceVolItems.size () > 0) {
			float currentPrice = 0.0f;
			
			for (int i = 0; i < this.getDataSize (); i++) {
				currentPrice = this.priceVolItems.get (i).getNewPrice ();
				
				if (i == 0)
					maxPrice = currentPrice;
				else {
					if (currentPrice > maxPrice) {
						maxPrice = currentPrice;
					}
				}
			}
			
			// The maximum deal price is scaled up by priceUnit to compare with raw quote prices,
			// then the winner is scaled back; e.g. priceUnit 1000 and a maximum deal price of 12.5
			// compare as 12500.
			currentPrice = this.getMaxDealPrice () * this.priceUnit;
			maxPrice = currentPrice > maxPrice ? currentPrice : maxPrice;
			
			maxPrice = maxPrice / this.priceUnit;
		}
		
		return maxPrice;
	}
	
	@Override
	public String getMaxPriceStr () {
		String priceStr = "";
		
		priceStr = this.numberFormat.format (this.getMaxPrice ());
		
		return priceStr;
	}
	
	@Override
	public float getMinPrice () {
		float minPrice = 0.0f;
		
		if (this.priceVolItems != null && this.priceVolItems.size () > 0) {
			float currentPrice = 0.0f;
			boolean bInit = false;
			
			for (int i = 0; i < this.getDataSize (); i++) {
				currentPrice = this.priceVolItems.get (i).getNewPrice ();
				
				// zero-priced items without volume are skipped
				if (!bInit) {
					// If no quote has a nonzero price or volume, the minimum stays 0.
					if (!ThemeUtils.isNearZero (currentPrice) || this.priceVolItems.get (i).getTotal () != 0) {
						bInit = true;
						minPrice = currentPrice;
					}
				} else if (currentPrice < minPrice && (!ThemeUtils.isNearZero (currentPrice) || this.priceVolItems.get (i).getTotal () != 0)) {
					minPrice = currentPrice;
				}
			}
			
			minPrice = minPrice / this.priceUnit;
		}
		
		return minPrice;
	}

	@Override
	public String getMinPriceStr () {
		String priceStr = "";
		
		priceStr = this.numberFormat.format (this.getMinPrice ());
		
		return priceStr;
	}
	
	@Override
	public float getTopDealAmountDuringPointedTimes () {
		// Largest interval volume over the whole list, in hands.
		return getMaxIncrement (0, this.getDataSize () - 1);
	}

	/**
	 * Null leaves all state unchanged and returns false. The code info is stored first and its
	 * code type feeds loadTimeSections, then the number format and price unit follow.
	 */
	public boolean setAnsCodeInfo (SecurityCode ansCodeInfo) {
		boolean isOk = false;
		
		if (ansCodeInfo != null) {
			this.defaultCodeInfo = ansCodeInfo;
			this.loadTimeSections (this.defaultCodeInfo.getCodeType ());
			this.numberFormat = MarketInfoPacket.getPriceFormat (ansCodeInfo);
			
			this.updatePriceUnitByCode (ansCodeInfo);
			
			isOk = true;
		}
		
		return isOk;
	}
	
	public void setCurrentPriceList (List<Float> currentPriceList) {
		this.currentPriceList = currentPriceList;
	}
	
	public void setCurrentVolList (List<Float> currentVolList) {
		this.currentVolList = currentVolList;
	}
	
	/**
	 * Rebuilds the average lists at once, so the quote list should be set before this;
	 * setPriceVolItems alone does not rebuild them.
	 */
	public void setPreClosePrice (float preClosePrice) {
		this.preClosePrice = preClosePrice;
		this.rawBuyCount2 ();
	}
	
	/**
	 * The list is held by reference, and rawBuyCount2 rewrites its zero-priced quotes in place.
	 */
	public void setPriceVolItems (List<BaseQuote> priceVolItems) {
		this.priceVolItems = priceVolItems;
	}
	
	@Override
	public void setReqCodeInfo (SecurityCode codeInfo) {
		super.setReqCodeInfo (codeInfo);
		
		// Applies only with a built request and protocol type 64; the mask keeps the high byte of
		// the code type, e.g. 0x1234 becomes 0x1200, and the three listed values set both function
		// and request type to 0x1301.
		if (this.request != null) {
			if (ClientConfig.getInstance().getProtocolType() == 64) {
				int subCodeType = (codeInfo.getCodeType() & 0xFF00);
				if (subCodeType == 0x1100 || subCodeType == 0x1200 || subCodeType == 0x1300) {
					this.setFunctionId (0x1301);
					this.setReqType (0x1301);
				}		
	    	}
		}
	}
}
