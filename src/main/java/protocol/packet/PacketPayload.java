/*
 * Keeps a list of short entries and reports a length of two per entry plus four.
 */
package protocol.packet;

import app.protocol.SizedElement;

import java.util.ArrayList;
import java.util.List;

public class PacketPayload implements SizedElement
{
	List<Short> entries = null;

	public PacketPayload()
	{
		entries = new ArrayList<Short>();
	}

	@Override
	public int getLength()
	{
		// Example: three entries give 3 * 2 + 2 + 2 = 10.
		return entries.size()*2 + 2 + 2;
	}

	public void setCharset(short charset)
	{
	}

}
