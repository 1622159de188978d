/*
 * Sends a security code and date through a CodeDate item and answers chart queries from the tick
 * rows in tickList. Getters read the row at the inherited index, divide raw prices by priceUnit
 * and turn cumulative totals into per-tick volumes by subtracting the previous row. Range helpers
 * scan the list for axis bounds, and string getters show "--" while ThemeUtils.allZero holds for
 * the open, current, first buy and first sell prices.
 */
package app.market.quote;

import app.quote.model.CodeDate;
import app.quote.model.DayData;
import app.quote.model.TickData;
import app.protocol.SecurityCode;
import app.theme.util.ThemeUtils;
import client.config.ClientConfig;
import java.util.ArrayList;
import java.util.List;

public class StockDetailRequest extends TradingTimeSeries
{
	private List<TickData> tickList = new ArrayList<TickData>();
	protected List<Float> avgPriceList = new ArrayList<Float>();
	private CodeDate codeDate;
	private DayData dayData;

	public StockDetailRequest()
	{
		// Protocol type 64 replaces the 772 function id and request type with 4868 after the base
		// setup has run.
		super(0x6d, 772, 772);
		if (ClientConfig.getInstance().getProtocolType()==64){
			setFunctionId(4868);
			setReqType(4868);
		}
		codeDate = new CodeDate();
		// setDate and setReqCodeInfo later fill this same item, which goes out with the request.
		addReqItem(codeDate);
	}

	public float minAvgPrice(int start, int end)
	{
		float r = 0f;
		if ((tickList != null) && tickList.size() > 0)
		{
			// Bounds outside the list fall back to the full list, so minAvgPrice(-1, 99) on 10
			// ticks scans 0..9, and the first scanned tick seeds the minimum.
			if (start < 0 || start >= tickList.size())
				start = 0;
			if (end < 0 || end >= tickList.size())
				end = tickList.size() - 1;

			for (int i = start; i <= end; i++)
			{
				float t = tickList.get(i).getAvgPrice();
				if (i == start || t < r)
				{
					r = t;
				}
			}
		}

		return r;
	}

	public float maxAvgPrice(int start, int end)
	{
		float r = 0f;
		if ((tickList != null) && tickList.size() > 0)
		{
			if (start < 0 || start >= tickList.size())
				start = 0;
			if (end < 0 || end >= tickList.size())
				end = tickList.size() - 1;

			for (int i = start; i <= end; i++)
			{
				float t = tickList.get(i).getAvgPrice();
				if (t > r)
				{
					r = t;
				}
			}
		}

		return r;
	}

	/**
	 * Returns the largest single-tick volume in hands, taking each cumulative total minus the
	 * previous one, with tick 0 using its own total. Totals 100, 250, 300 give changes 100, 150,
	 * 50, so 100 per hand yields 1.5. Bounds are not clamped here, so end must stay below
	 * getDataSize.
	 */
	public float maxVolumeChange(int start, int end)
	{
		float max = 0f;

		for (int i = start; i <= end; i++)
		{
			Object bt = tickList.get(i);
			Object pt = null;
			if (i != 0)
				pt = tickList.get(i - 1);
			float t = 0f;

			if (bt instanceof TickData)
			{
				if (pt == null)
					t = ((TickData) bt).getTotal();
				else
					t = ((TickData) bt).getTotal() - ((TickData) pt).getTotal();
				
			}

			if (max < t)
				max = t;
		}
		return max/getPerHandAmount();
	}

	public float getBottomDealAmount()
	{
		return minAvgPrice(0, getDataSize() - 1);
	}

	/**
	 * Returns the smallest cumulative total over all ticks in hands, seeded by tick 0; with no
	 * ticks the result is 0.
	 */
	@Override
	public float getBottomDealAmountDuringPointedTimes()
	{
		float ret = 0f;
		int e = getDataSize() - 1;

		for (int i = 0; i <= e; i++)
		{
			Object bt = tickList.get(i);
			float t = 0f;
			if (bt instanceof TickData)
			{
				t = ((TickData) bt).getTotal();
			}
			if (i == 0)
			{
				ret = t;
			}

			if (ret > t)
			{
				ret = t;
			}
		}

		return ret/getPerHandAmount();
	}

	public long getBuyCount()
	{
		return tickList.get(index).getBuyCount();
	}

	public String getBuyCountStr()
	{
		return numberFormat.format(getBuyCount());
	}

	@Override
	public float getCurrentAveragePrice()
	{
		float t = 0f;
		try
		{
			t = avgPriceList.get(index).floatValue();
		} catch (Exception e)
		{
			t = 0f;
		}
		return t;
	}

	@Override
	public String getCurrentAveragePriceStr()
	{
		return numberFormat.format(getCurrentAveragePrice());
	}

	@Override
	public float getCurrentPrice()
	{
		// An index past the last tick gives 0 instead of an exception.
		if (tickList.size() < index + 1)
			return 0f;
		return tickList.get(index).getNewPrice() / priceUnit;
	}

	@Override
	public String getCurrentPriceStr(){
		if(ThemeUtils.allZero(getOpenPrice(), getCurrentPrice(), getBuyPrice1(), getSellPrice1()))
			return "--";
		else
			return numberFormat.format(getCurrentPrice());
			
	}

	@Override
	public long getCurrentTotal()
	{
		// Totals 500 then 800 give 300 at index 1, while index 0 returns its own total.
		if (index == 0)
		{
			return tickList.get(index).getTotal();
		} else
		{
			return tickList.get(index).getTotal() - tickList.get(index - 1).getTotal();
		}
	}

	@Override
	public long getCurrentTotal2(){
		// Long division truncates, so 250 with 100 per hand gives 2.
		return getCurrentTotal()/getPerHandAmount();
	}

	@Override
	public String getCurrentTotal2Str(){
		if(ThemeUtils.allZero(getOpenPrice(), getCurrentPrice(), getBuyPrice1(), getSellPrice1()))
			return "--";
		else
		return "" + getCurrentTotal2();
	}

	@Override
	public String getCurrentTotalStr()
	{
		if(ThemeUtils.allZero(getOpenPrice(), getCurrentPrice(), getBuyPrice1(), getSellPrice1()))
			return "--";
		else
			return "" + getCurrentTotal();
	}

	@Override
	public int getDataSize()
	{
		return tickList.size();
	}

	public long getDate()
	{
		return dayData.getM_lDate();
	}

	public float getDealAmount()
	{
		return (float) tickList.get(index).getAvgPrice();
	}

	public String getDealAmountStr()
	{
		if(ThemeUtils.allZero(getOpenPrice(), getCurrentPrice(), getBuyPrice1(), getSellPrice1()))
			return "--";
		else
			return numberFormat.format(getDealAmount());
	}

	/**
	 * Each start/end pair in timeSections spans end - start offsets, with the end inclusive. With
	 * pairs 570-690 and 780-900, index 130 passes the first pair (offsets 0..120), then lands in
	 * the second with diff 10, so 790 goes to formatTime. Null sections or an index past every
	 * pair give "00:00".
	 */
	@Override
	public String getFocusTime()
	{
		short[] timeSection = timeSections;
		String result = "00:00";

		if (timeSection == null)
		{
			result = "00:00";
		} else
		{
			int sectionSize = timeSection.length/ 2;

			// 统计焦点位置（index）是属于时间段下的哪个分时时间，总偏移值
			int sectionTimeTotal = 0;

			for (int i = 0; i < sectionSize; i++)
			{
				short start = timeSection[i * 2];
				short end = timeSection[i * 2 + 1];

				if (sectionTimeTotal <= index && index <= sectionTimeTotal + end - start)
				{
					int diff = index - sectionTimeTotal;
					int focusTime = start + diff;
					result = ThemeUtils.formatTime(focusTime);
					break;
				}
				sectionTimeTotal += end - start;
			}
		}
		return result;
	}

	@Override
	public float getMaxPrice()
	{
		float ret = 0f;
		if ((tickList != null) && tickList.size() > 0)
		{
			for (int i = 0; i < getDataSize(); i++)
			{
				float t = (float) tickList.get(i).getNewPrice();
				if (i == 0 || t > ret)
				{
					ret = t;
				}
			}

			// 与最高成交价比较，取较大者
			float t = getMaxDealPrice() * priceUnit;
			if (t > ret)
				ret = t;
			// The deal price was scaled up to the raw tick scale, so one division converts
			// whichever value won; with no ticks this block is skipped and the result is 0.
			ret = ret / priceUnit;
		}

		return ret;
	}

	@Override
	public String getMaxPriceStr()
	{
		return numberFormat.format(getMaxPrice());
	}

	@Override
	public float getMinPrice()
	{
		float ret = 0f;
		// There is no empty check here: with no ticks ret stays 0 unless the scaled
		// getMinDealPrice is lower.
		for (int i = 0; i < getDataSize(); i++)
		{
			float t = (float) tickList.get(i).getNewPrice();
			if (i == 0 || t < ret)
			{
				ret = t;
			}
		}

		// 与最低成交价比较，取较小者
		float t = getMinDealPrice() * priceUnit;
		if (t < ret)
			ret = t;

		ret = ret / priceUnit;
		return ret;
	}

	@Override
	public String getMinPriceStr()
	{
		return numberFormat.format(getMinPrice());
	}

	public long getSellCount()
	{
		return tickList.get(index).getSellCount();
	}

	public String getSellCountStr()
	{
		return numberFormat.format(getSellCount());
	}

	public float getTopDealAmount()
	{
		return maxAvgPrice(0, getDataSize() - 1);
	}

	@Override
	public float getTopDealAmountDuringPointedTimes()
	{
		// With no ticks end is -1, so the loop is skipped and the result is 0.
		return maxVolumeChange(0, getDataSize() - 1);
	}

	public void setDate(long date)
	{		
		if(codeDate == null)
			return;
		codeDate.setM_ldate(date);
	}

	@Override
	public void setReqCodeInfo(SecurityCode stockInfo)
	{
		// If either value is null, the payload and the request info stay unchanged.
		if (this.codeDate == null | stockInfo == null)
			return;
		this.codeDate.setCodeInfo(stockInfo);
		this.setReqInfo(stockInfo);
	}

	public float getPreClosedPrice()
	{
		return (float) dayData.getM_lPrevClose() / priceUnit;
	}

	public String getPreClosedPriceStr()
	{
		return numberFormat.format(getPreClosedPrice());
	}
}
