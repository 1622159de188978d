/*
 * Pairs a PacketExtra header with a package-private length exposed only through getLength.
 */
package protocol.packet;

public class PacketSection
{
	public PacketExtra header;
	

	int length;
	public int getLength()
	{
		return length;
	}
}
