/*
 * Wraps a received buffer as one packet. The header is decoded from its first 16 bytes, and the
 * whole buffer is kept as the stream.
 */
package app.protocol;

/**
 * 数据包统一结构：数据头+数据体
 * 一个完整的数据包应该包含这两部分。
 */
public class DataFrame {

	/**
	 * 接收到的完整数据
	 */
	protected byte[] stream = null;
	/**
	 * 数据头
	 */
	protected DataHead dataHead;

	public DataFrame() {
	}

	public DataHead getDataHead() {
		return dataHead;
	}

	public byte[] getStream() {
		return stream;
	}

	public void setDataHead(DataHead dataHead) {
		this.dataHead = dataHead;
	}

	/**
	 * 根据收到的数据创建数据包
	 * @param data byte[] 接收到的数据
	 */
	public DataFrame(byte[] data) {
		// A null buffer or one under 16 bytes leaves both dataHead and stream null, so check
		// getDataHead before use.
		if (data != null && data.length >= 16) {
			this.dataHead = new DataHead(data, 0);
			this.stream = data;
		}
	}

}
