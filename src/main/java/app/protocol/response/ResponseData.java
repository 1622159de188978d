/*
 * Holds one response: system, subsystem and function ids, error text, a name-value map and raw
 * bytes, each returned as stored. Fields start at 0 or null, and the protected constructor sets
 * only the subsystem and function ids.
 */
package app.protocol.response;

import java.util.Map;
import protocol.response.ResponsePacket;

public class ResponseData implements ResponsePacket
{
	private int systemNo = 0;
	private int subSystemNo = 0;
	private int functionId = 0;
	private String errorInfo;
	private Map<String, String> nvMap = null;
	private byte rawContent[];

	public ResponseData()
	{
	}

	@Override
	public String getErrorInfo()
	{
		return errorInfo;
	}

	@Override
	public int getFunctionId()
	{
		return functionId;
	}

	@Override
	public Map<String, String> getNVMap()
	{
		return nvMap;
	}

	@Override
	public byte[] getRawContent()
	{
		return rawContent;
	}

	@Override
	public int getSubSystemNo()
	{
		return subSystemNo;
	}

	@Override
	public int getSystemNo()
	{
		return systemNo;
	}

	@Override
	public void setErrorInfo(String errorInfo)
	{
		this.errorInfo = errorInfo;
	}

	@Override
	public void setFunctionId(int functionId)
	{
		this.functionId = functionId;
	}

	@Override
	public void setSubSystemNo(int subSystemNo)
	{
		this.subSystemNo = subSystemNo;
	}

	public void setSystemNo(int systemNo)
	{
		this.systemNo = systemNo;
	}

	protected ResponseData(int subSystemNo,int functionId)
	{
		this.subSystemNo = subSystemNo;
		this.functionId = functionId;
	}

	public ResponseData(byte[] content)
	{
		// The caller's array is kept, not copied, so later changes to it show through
		// getRawContent.
		rawContent = content;
	}
}
