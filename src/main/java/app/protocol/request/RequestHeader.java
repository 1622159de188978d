/*
 * A DataFrame subtype that exposes a short size field through getSize.
 */
package app.protocol.request;

import app.protocol.DataFrame;

public class RequestHeader extends DataFrame { 
	private short size;

	public short getSize() {
		return size;
	}
}
