/*
 * Holds the fixed 16-byte packet header: a 2-byte type, a one-byte sequence index, a one-byte
 * operator, a 4-byte key and an 8-byte SecurityCode. The byte constructor decodes these in that
 * order from an offset, and getLength reports the fixed size to SizedElement callers.
 */
package app.protocol;

import app.theme.util.ThemeUtils;

/**
 * 数据包数据头信息
 * 包括：子业务类型、包流水号、操作字、用户私钥、用户密钥
 */

public class DataHead implements app.protocol.SizedElement {

	/** 子业务类型 */
	private int type;
	/** 包流水号*/
	private byte index = 0;
	/** 操作字 */
	private byte operator;
	/** 用户私钥*/
	private app.protocol.SecurityCode privateKey;
	/** 用户密钥*/
	private int key;

	public DataHead() {
		this.index = (byte) 0;
	}

	public byte getIndex() {
		return this.index;
	}

	public int getKey() {
		return this.key;
	}

	public byte getOperator() {
		return this.operator;
	}

	public app.protocol.SecurityCode getPrivateKey() {
		return this.privateKey;
	}

	public int getType() {
		return this.type;
	}

	public void setIndex(byte index) {
		this.index = index;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public void setOperator(byte operator) {
		this.operator = operator;
	}

	public void setPrivateKey(app.protocol.SecurityCode privateKey) {
		this.privateKey = privateKey;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 客户端解析服务端数据
	 * @param data byte[] 收到的数据
	 * @param index int 数据头位置
	 */
	public DataHead(byte[] data, int index) {
		// At least 16 bytes must follow the offset; otherwise every field keeps its default and
		// privateKey stays null.
		if (data != null && data.length >= index + 16) {
			// Both bytes are widened as unsigned and the second is the high byte, so bytes 0x01,
			// 0x11 give 0x1101 = 4353.
			this.type = ((data[index + 1] < 0 ? data[index + 1] + 256 : data[index + 1]) << 8)
							+ (data[index] < 0 ? data[index] + 256 : data[index]);
			// The parameter index now serves as the read cursor; the field this.index receives the
			// sequence byte.
			index += 2;
			this.index = data[index++];
			this.operator = data[index++];
			this.key = ThemeUtils.readInt(data, index);
			index += 4;
			this.privateKey = new app.protocol.SecurityCode(data, index);
		}
	}

	public int getLength() {
		return 16;
	}
}
