/*
 * Parses a record-table frame: a field count byte, a list of field tag bytes, then records packed
 * back to back until the end of the data. Each Record decodes a security code, then one value per
 * tag through FieldCodec. It adds up the bytes it consumed so that the table can step to the next
 * record. The constructor checks the field count and each record length against the remaining
 * bytes and throws if either does not fit. Before decoding, each Record sets FieldCodec's static
 * mode.
 */
package app.protocol.frame;

import client.config.ClientConfig;
import app.market.sdk.client.core.service.quote.codec.FieldCodec;
import app.protocol.DataFrame;
import app.protocol.SecurityCode;

import java.util.ArrayList;
import java.util.List;

public class RecordTable extends DataFrame {
	private int fieldCount;
	private byte[] fieldTags;
	private List<Record> beans = new ArrayList<>(); 

	public RecordTable(byte[] data) throws Exception {
		super(data);
		
		// The tag list starts at offset 0x12, so shorter data cannot hold even the header.
		if (data == null || data.length < 0x12) {
			throw new Exception("record table frame too short");
		}
		// The count is the signed byte at offset 0x10, so it can be negative; the next check
		// rejects that.
		this.fieldCount = data[0x10];
		if (this.fieldCount < 0 || this.fieldCount > data.length - 0x12) {
			throw new Exception("invalid record table field count: " + this.fieldCount);
		}
		this.fieldTags = new byte[this.fieldCount];
		System.arraycopy(data, 0x12, this.fieldTags, 0, this.fieldCount);
		int nPtr = 0x12 + this.fieldCount;
		
		while (nPtr < data.length) {
			Record bean = new Record(data, nPtr, this.fieldTags);
			// A zero length would never advance nPtr, and an oversized one would run past the
			// data, so both stop the parse.
			if (bean.getLength() <= 0 || bean.getLength() > data.length - nPtr) {
				throw new Exception("invalid record length: " + bean.getLength());
			}
			nPtr += bean.getLength();
			this.beans.add(bean);
		}
	}
	
	public List<Record> getBeanList() {
		return this.beans;
	}
	
	public int getSize() {
		if (this.beans == null) return 0;
		return this.beans.size();
	}
	
	public byte[] getFieldTagArray() {
		return this.fieldTags;
	}
	
	//获取标签位置
	public int indexOfTag(byte bTag) {
		if (this.fieldTags == null) return -1;
		
		for (int i = 0; i < this.fieldTags.length; ++i) {
			if (this.fieldTags[i] == bTag) return i;
		}
		
		return -1;
	}
	
	public class Record {
		private SecurityCode codeInfo;
		private int length = 0;
		private ArrayList<Object> fieldList;
		
		public Record(byte[] data, int nOffset, byte[] bPtrs) throws Exception {
			this.codeInfo = new SecurityCode(data, nOffset);
			
			// the field decoding mode depends on the protocol type and the code type group
			boolean bLocalMode = false;
			// Mode 2 applies only under protocol type 64, when the code type masked with 0xff00 is
			// 0x1100, 0x1200, 0x1300 or 0x6100. Every other case uses mode 1.
			if(ClientConfig.getInstance().getProtocolType() == 64)
			{
    			switch(this.codeInfo.getCodeType() & 0xff00)
    			{
    				case	0x1100:
    				case	0x1200:
    				case	0x1300:
    				case	0x6100:
    					bLocalMode = true;
    					break;
    				default:
    					bLocalMode = false;
    					break;
    			}
			}

			if (bLocalMode) FieldCodec.setMode((byte) 2);
			else FieldCodec.setMode((byte) 1);
			
			int nPos = nOffset;
			// The security code occupies the first 8 bytes, and the field values follow it.
			this.length += 8;
			nPos += 8;
			
			this.fieldList = new ArrayList<Object>(bPtrs.length);
			for (int i = 0; i < bPtrs.length; ++i) {
				this.fieldList.add(FieldCodec.decode(bPtrs[i], data, nPos));
				// The size FieldCodec reports for this tag at this position moves the cursor and
				// adds to length. As a result, length ends as 8 plus all field sizes.
				int fieldSize = FieldCodec.size(bPtrs[i], data, nPos);
				nPos += fieldSize;
				this.length += fieldSize;
			}
		}
		
		public SecurityCode getCodeInfo() {
			return this.codeInfo;
		}
		
		public void setCodeInfo(SecurityCode code) {
			this.codeInfo = code;
		}
		
		public ArrayList<Object> getFieldList() {
			return this.fieldList;
		}
		
		public Object getField(int nIndex) {
			if (this.fieldList == null || nIndex < 0 || nIndex >= this.fieldList.size()) return null;
			return this.fieldList.get(nIndex);
		}
		
		public int getLength() {
			return this.length;
		}
		
		public boolean matchesCode(SecurityCode codeInfo) {
			if (this.codeInfo == null || codeInfo == null) return false;
			return this.codeInfo.isSameCode(codeInfo);
		}
	}
}
