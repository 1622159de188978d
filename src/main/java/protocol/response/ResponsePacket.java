/*
 * Reply side of a message: error text, function and system numbers, raw bytes and a name-value
 * map.
 */
package protocol.response;

import java.util.Map;

public interface ResponsePacket
{
	String getErrorInfo();

	int getFunctionId();

	int getSubSystemNo();

	void setFunctionId(int functionId);

	void setErrorInfo(String errorInfo);

	void setSubSystemNo(int subSystemNo);

	int getSystemNo();

	byte[] getRawContent();

	Map<String,String> getNVMap();
}
