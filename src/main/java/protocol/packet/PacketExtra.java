/*
 * Declares no members; PacketSection holds one as its header.
 */
package protocol.packet;

public class PacketExtra
{
}
