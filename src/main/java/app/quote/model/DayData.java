/*
 * Holds one day's record: a date, the previous close, a QuoteSnapshot and a size field. getLength
 * reports 172 bytes under protocol type 64 and 124 otherwise.
 */
package app.quote.model;

import app.quote.snapshot.QuoteSnapshot;
import client.config.ClientConfig;

/**
 * 一天信息数据结构 1,结构大小: 124 byte(32位)，172 byte(64位) 2,结构概述: 描述一天的数据信息
 */
public class DayData
{
	private int date;
	private long prevClose;

	private QuoteSnapshot realData;

	private short size;

	public int getLength()
	{
		if (ClientConfig.getInstance().getProtocolType() == 64)
		{
			return 172;
		} else
		{
			return 124;
		}
	}

	public long getM_lDate()
	{
		// The int date is widened to long here, while setM_lDate accepts only an int.
		return date;
	}

	public long getM_lPrevClose()
	{
		return prevClose;
	}

	public QuoteSnapshot getRealData()
	{
		return realData;
	}

	public short getSize()
	{
		return size;
	}

	public void setM_lDate(int date)
	{
		this.date = date;
	}

	public void setM_lPrevClose(long prevClose)
	{
		this.prevClose = prevClose;
	}

	public void setRealData(QuoteSnapshot realData)
	{
		this.realData = realData;
	}

	public void setSize(short size)
	{
		this.size = size;
	}
}
