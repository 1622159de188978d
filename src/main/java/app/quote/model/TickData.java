/*
 * Holds one tick row as StockDetailRequest reads it: price, cumulative total, average price, and
 * buy and sell counts. getLength gives 36 bytes under protocol type 64 and 20 otherwise.
 */
package app.quote.model;

import client.config.ClientConfig;

/**
 * 逐笔成交对象数据结构 1,结构大小: 20 byte(32位)，36 byte(64位) 2,结构概述: 描述一档逐笔成交数据
 */
public class TickData
{

	/**
	 * 成交价格
	 */
	private int newPrice;
	/**
	 * 总量
	 */
	private long total;
	private float avgPrice;
	/**
	 * 买入笔数
	 */
	private long buyCount;// -- 委买笔数 --
	/**
	 * 卖出笔数
	 */
	private long sellCount;// -- 委卖笔数 --

	public static int getLength()
	{
		if (ClientConfig.getInstance().getProtocolType()==64){
			return 36;
		}else{
			return 20;
		}		
	}

	public float getAvgPrice()
	{
		return avgPrice;
	}

	public long getBuyCount()
	{
		return buyCount;
	}

	public int getNewPrice()
	{
		return newPrice;
	}

	public long getSellCount()
	{
		return sellCount;
	}

	public long getTotal()
	{
		return total;
	}

	public void setAvgPrice(long avgPrice)
	{
		// The long argument is widened to float, so very large values lose low-order digits.
		this.avgPrice = avgPrice;
	}

	public void setBuyCount(int buyNum)
	{
		buyCount = buyNum;
	}

	public void setNewPrice(int newPrice)
	{
		this.newPrice = newPrice;
	}

	public void setSellCount(int sellNum)
	{
		sellCount = sellNum;
	}

	public void setTotal(int total)
	{
		// The setters take int values, though total, buyCount and sellCount are stored as long.
		this.total = total;
	}

}
