/*
 * Declares the contract for a business message that is sent and answered. It carries routing
 * numbers (function, system and subsystem), sender, token, safe type and timeout, and a raw body
 * with its charset. Once processed it also reports an error number, error text and return code,
 * along with datasets and a ResponsePacket attached through setBizPacket.
 */
package protocol.request;

import app.dataset.DatasetCounter;
import protocol.response.ResponsePacket;

public interface BizMessage
{
	int getEventId();

	String getErrorNo();

	int getFunctionId();

	int getSystemNo();

	int getSubSystemNo();

	int getEventType();

	int getSenderId();

	int getSafeType();

	int getEventTimeOut();

	String getToken();

	DatasetCounter getIDatasets();

	String getErrorInfo();

	byte[] getMessageBody();

	String getStyle();

	String getMsgBodyCharset();

	/**
	 * Returns whatever ResponsePacket was last stored through setBizPacket.
	 */
	ResponsePacket getBizPacket();

	int getReturnCode();

	String getMarkID();

	void setSystemNo(int systemNo);

	void setSubSystemNo(int subSystemNo);

	void setMsgBodyCharset(String charset);

	void setCharset(String charset);

	void setPriority(int priority);

	void setCanRetrySend(boolean canRetrySend);

	void setToken(String token);

	void setIDatasets(DatasetCounter iDatasets);

	void setMsgBody(byte[] body);

	void setEventTimeOut(int eventTimeOut);

	void setSenderId(int senderId);

	void setFunctionId(int functionId);

	void setSafeType(int safeType);

	void setCustomTradeQueryTag(boolean customTradeQueryTag);

	void setCustonSubFunctionNo(String customSubFunctionNo);

	void setBizPacket(ResponsePacket responsePacket);
}
