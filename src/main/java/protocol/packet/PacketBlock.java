/*
 * Holds a block's type, its length and an array of TradingHours entries.
 */
package protocol.packet;

import app.protocol.session.TradingHours;

public class PacketBlock
{
	public short type;

	int length;

	public int getLength()
	{
		return length;
	}

	/**
	 * Public and set directly by callers, unlike length.
	 */
	public TradingHours[] fields;
}
