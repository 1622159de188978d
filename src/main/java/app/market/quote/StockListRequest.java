/*
 * Requests chosen fields for a list of securities and reads the reply as a table of records.
 * setFieldTagList and setReqStockList fill the RequestFieldSet sent with the request and copy its
 * field and stock sizes into the request header. parseResponse builds the RecordTable, selectStock
 * then picks a record, and findFieldValue reads a field of that record by its tag, so the calls
 * need that order.
 */
package app.market.quote;

import app.protocol.SecurityCode;
import app.protocol.frame.RecordTable;
import app.protocol.frame.RecordTable.Record;
import app.protocol.frame.RequestFieldSet;
import java.util.ArrayList;
import java.util.Iterator;

public class StockListRequest extends QuotePacket
{
	private RecordTable stockList;
	private RequestFieldSet fieldRequest;
	private Record currentStock;
		
	public StockListRequest()
	{
		super(0x6d,1039,1039);
		fieldRequest = new RequestFieldSet();
		addReqItem(fieldRequest);
	}

	public Object findFieldValue(byte tag)
	{
		if(stockList == null || currentStock == null)
			return null;
		
		// The tag's column position in the table picks the field from the selected record, and an
		// unknown tag gives null.
		int index = stockList.indexOfTag(tag);
		if (index < 0)
			return null;
		else
			return currentStock.getField(index);
	}
	
	public boolean selectStock(SecurityCode stockInfo)
	{
		boolean result = false;
		
		if(stockList == null || stockInfo == null)
			return false;
		
		Record tmp = null;
		Iterator<Record> it = stockList.getBeanList().iterator();
		while(it.hasNext())
		{
			tmp = it.next();
			// The first matching record becomes current; with no match the method returns false
			// and the previous selection stays.
			result = tmp.matchesCode(stockInfo);
			if(result)
			{
				currentStock = tmp;
				break;
			}
		}
		return result;		
	}
	
	public SecurityCode getCurrentStockCodeInfo()
	{
		if(currentStock == null)
			return null;
		else
			return currentStock.getCodeInfo();
	}
	
	@Override
	public int getDataSize()
	{
		if(stockList == null)
			return 0;
		else
			return stockList.getSize();
	}
	
	public byte[] getFieldTagList(){
		if(stockList == null)
			return null;
		else
			return stockList.getFieldTagArray();
	}
	
	public void setFieldTagList(byte[] tagList){
		
		if(fieldRequest == null || tagList == null)
			return; 
		
		fieldRequest.setFieldList(tagList);
		request.setReserved((short)fieldRequest.getRequestFieldSize());
		
	}
	
	public void setReqStockList(ArrayList<SecurityCode> stockList){
		if(fieldRequest == null || stockList == null)
			return;
		
		fieldRequest.setCodeInfoList(stockList);
		request.setSize((short)fieldRequest.getRequestStockSize());
	}
	
	public StockListRequest(byte[] rawContent)
	{
		super(rawContent);
		setFunctionId(1039);
		
		parseResponse(rawContent);
	}

	public boolean parseResponse(byte[] rawContent)
	{
		try
		{
			// A parse failure returns false and keeps the earlier table; on success the table also
			// becomes answer before the price unit is updated.
			stockList = new RecordTable(rawContent);
			answer = stockList;
			updatePriceUnit();
			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

}
