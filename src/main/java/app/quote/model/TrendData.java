/*
 * Holds one trend point: a price, a total, nLead, and rise and fall trend values. Each value is
 * stored and returned unchanged, with no size or protocol handling.
 */
package app.quote.model;

/**
 * 盘中挂单趋势数据 结构概述：描述盘中挂单分时点上升或下降趋势
 */
public class TrendData {
	private int newPrice;
	private long total;
	private short nLead;
	private short riseTrend;
	private short fallTrend;

	public short getFallTrend() {
		return fallTrend;
	}

	public short getNLead() {
		return nLead;
	}

	public int getNewPrice() {
		return newPrice;
	}

	public short getRiseTrend() {
		return riseTrend;
	}

	public long getTotal() {
		return total;
	}

	public void setFallTrend(short fallTrend) {
		this.fallTrend = fallTrend;
	}

	public void setNLead(short lead) {
		nLead = lead;
	}

	public void setNewPrice(int newPrice) {
		this.newPrice = newPrice;
	}

	public void setRiseTrend(short riseTrend) {
		this.riseTrend = riseTrend;
	}

	public void setTotal(long total) {
		this.total = total;
	}
}
