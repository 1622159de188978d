/*
 * A DataFrame subtype that exposes a short size field through getSize.
 */
package app.protocol.frame.header;

import app.protocol.DataFrame;

public class SizedHeader extends DataFrame {
	private short size;

	public short getSize() {
		return size;
	}
}
