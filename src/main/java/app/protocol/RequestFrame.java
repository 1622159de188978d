/*
 * Collects a header plus a list of SizedElement request items. size counts the items unless manual
 * mode is on, and getLength totals 20 bytes plus each item's own length.
 */
package app.protocol;

import java.util.ArrayList;

public class RequestFrame {

	private DataHead dataHead;
	private short reserved;
	private short size = 0;
	private ArrayList<SizedElement> requestData = new ArrayList();
	/**
	 * When true, addRequest and setRequestData leave size alone, so the caller must set it with
	 * setSize.
	 */
	private boolean manual = false;

	public RequestFrame() {
	}

	public void addRequest(SizedElement requestData) {
		if (!this.manual) {
			this.size++;
		}

		this.requestData.add(requestData);
	}

	public DataHead getDataHead() {
		return this.dataHead;
	}

	public int getLength() {
		// Base of 20 bytes; for example, two 8-byte SecurityCode items give 36.
		int size = 20;
		if (this.requestData != null) {
			for (int i = 0; i < this.requestData.size(); ++i) {
				size += this.requestData.get(i).getLength();
			}
		}

		return size;
	}

	public short getReserved() {
		return this.reserved;
	}

	public short getSize() {
		return this.size;
	}

	public void setDataHead(DataHead dataHead) {
		this.dataHead = dataHead;
	}

	public void setManual(boolean manual) {
		this.manual = manual;
	}

	/**
	 * requestData must be non-null unless manual is true, since its size() is read.
	 */
	public void setRequestData(ArrayList<SizedElement> requestData) {
		this.requestData = requestData;
		if (!this.manual) {
			this.size = (short) requestData.size();
		}

	}

	public void setReserved(short reserved) {
		this.reserved = reserved;
	}

	public void setSize(short size) {
		this.size = size;
	}
}
