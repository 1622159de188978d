/*
 * Records the sizes of a request body: how many security codes it covers and which distinct field
 * tags it asks for. setCodeInfoList keeps only the code count. setFieldList stores the tags with
 * duplicates removed. getLength combines the two as 8 bytes per code plus one byte per tag.
 */
package app.protocol.frame;

import app.protocol.SecurityCode;
import app.protocol.SizedElement;

import java.util.ArrayList;
import java.util.List;

public class RequestFieldSet 
		implements SizedElement {
	private short codeInfoCount = 0;
	private byte[] uniqueField;
	private short fieldSize = 0;
	
	public RequestFieldSet() {}
		
	public void setCodeInfoList(List<SecurityCode> codeInfoList) {
		if (codeInfoList == null) return;
		
		// Only the count is kept, cast to short; the codes themselves are not stored.
		this.codeInfoCount = (short)codeInfoList.size();
	}
	
	public void setFieldList(byte[] fields) {
		if (fields == null) return;
		
		this.uniqueField = dedupe(fields);
		this.fieldSize = (short)this.uniqueField.length;
	}
	
	/**
	 * Keeps the first occurrence of each byte in its original order; {3,1,3,2,1} becomes {3,1,2}.
	 */
	public byte[] dedupe(byte[] array)
    {
		if (array == null) return null;
		
		List<Byte> source = new ArrayList<Byte>();
		for (int i = 0; i < array.length; ++i) {
			source.add(array[i]);
		}
		
        for (int m = 0; m < source.size(); ++m)
        {
            for (int n = m + 1; n < source.size(); ++n)
            {
                if (source.get(m) == source.get(n))
                {
                    source.remove(n);
                    // Steps back so the element that shifted into position n is also checked.
                    --n;
                }
            }
        }
        
        byte[] results = new byte[source.size()];
        for (int i = 0; i < results.length; ++i) {
        	results[i] = source.get(i);
        }
        
        return results;
    }

	@Override
	public int getLength() {
		int nLength = 0;
		nLength += codeInfoCount * 8;
		nLength += this.fieldSize;
		return nLength;
	}

	public int getRequestFieldSize() {
		return this.fieldSize;
	}

	public int getRequestStockSize() {
		return this.codeInfoCount;
	}
}
