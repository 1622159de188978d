/*
 * Holds one price message's content bytes, a 4-byte header, a format code that defaults to 101,
 * and a timeout. Subclasses set the content, and updateByteHeader then writes its length into the
 * header in little-endian order.
 */
package hk.com.lanberel.price;

public class PriceMessage {
	
	private int messageTimeout = 0;
	protected int messageFormat = 101;
	
	protected byte[] byteContent = null, byteHeader = null;
	
	public PriceMessage () {
		this.byteContent = null;
		this.byteHeader = new byte[4];
	}
	
	public PriceMessage copy () {
		return new PriceMessage (this);
	}
	
	protected boolean updateByteHeader () {
		if (this.byteContent == null)
			return false;
		// Example: 300 content bytes give header bytes 0x2C, 0x01, 0x00, 0x00.
		int ansiSize = this.byteContent.length;
		String tag = this.getClass ().getSimpleName ();
		boolean result = false;
		
		tag = "updateByteHeader " + ansiSize;
		
		// little-endian length of the content
		this.byteHeader [3] = (byte)((ansiSize >> 24) & 0xFF);
		this.byteHeader [2] = (byte)((ansiSize >> 16) & 0xFF);
		this.byteHeader [1] = (byte)((ansiSize >> 8) & 0xFF);
		this.byteHeader [0] = (byte)((ansiSize) & 0xFF);
		result = true;
		return result;
	}
	
	/**
	 * Reading the length throws NullPointerException when no content has been set.
	 */
	public byte[] getByteContent () {
		String tag = this.getClass ().getSimpleName ();
		tag = "getByteContent " + this.byteContent.length;
		return this.byteContent;
	}

	public byte[] getByteHeader () {
		String tag = this.getClass ().getSimpleName ();
		tag = "getByteHeader " + this.byteHeader.length;
		return this.byteHeader;
	}

	public int getMessageFormat () {
		return this.messageFormat;
	}

	public int getMessageTimeout () {
		return this.messageTimeout;
	}
	
	public void setMessageFormat (int format) {
		this.messageFormat = format;
	}
	
	public void setMessageTimeout (int timeout) {
		this.messageTimeout = timeout;
	}
	
	/**
	 * Shares the source's content and header arrays rather than cloning them, and leaves the
	 * timeout at 0.
	 */
	public PriceMessage (PriceMessage source) {
		this.byteContent = source.byteContent;
		this.byteHeader = source.byteHeader;
		this.messageFormat = source.messageFormat;
	}
	
	public boolean isValid () {
		boolean result = true;
		return result;
	}
}
