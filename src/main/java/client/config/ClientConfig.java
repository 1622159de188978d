/*
 * Holds process-wide client connection settings in one eagerly created instance that getInstance
 * returns. Callers set identity strings, protocol type, the Android Context, timeouts, heartbeat
 * and flags through setters and read them back through getters. There is no validation or
 * synchronization, so values are stored as given.
 */
package client.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ClientConfig {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static ClientConfig instance = new ClientConfig();
    private short protocolType;
    private String clientType, clientVersion, clientUnique, markId;
    /**
     * Default 15000, written as 1000 * 15.
     */
    private int soTimeOut = 1000 * 15;
    /**
     * Both address lists are returned directly by their getters, so changes callers make to them
     * change this configuration.
     */
    private List<Object> networkAddrs = new ArrayList<Object>();
    private List<Object> mjyAddrs = new ArrayList<Object>();
    private Context context;
    /**
     * Default 5, changed only through setPushListenerSize.
     */
    private int pushListenerSize = 5;
    /**
     * Default 10000, same unit as whatever reads getHeartBeatTime.
     */
    private long heartBeatTime = 10000;
    private boolean openCodeFilter = false;
    private boolean dispatchUI = true;
    private boolean logPacketJug = false;
    private boolean tcpNoDelay = true;
    public static ClientConfig getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    public String getClientType() {
        return clientType;
    }

    public String getClientUnique() {
        return clientUnique;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public boolean getDispatchUI() {
        return dispatchUI;
    }

    public long getHeartBeatTime() {
        return heartBeatTime;
    }

    public boolean getLogPacketJug() {
        return logPacketJug;
    }

    public List<Object> getMJYAddrs() {
        return mjyAddrs;
    }

    public String getMarkId() {
        return markId;
    }

    public NetworkNotifyListener getNetworkNotifyListener() {
        return null;
    }

    public List<Object> getNetworkAddrs() {
        return networkAddrs;
    }

    public short getProtocolType() {
        return protocolType;
    }

    public int getPushListenerSize() {
        return pushListenerSize;
    }

    public int getSoTimeOut() {
        return soTimeOut;
    }

    public boolean isOpenCodeFilter() {
        return openCodeFilter;
    }

    public boolean isTcpNoDelay() {
        return tcpNoDelay;
    }

    public static interface NetworkNotifyListener {
    }

    public void setApplicationContext(Context context) {
        this.context = context;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setClientUnique(String clientUnique) {
        this.clientUnique = clientUnique;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setDispatchUI(boolean dispatchUI) {
        this.dispatchUI = dispatchUI;
    }

    public void setHeartBeatTime(long heartBeatTime) {
        this.heartBeatTime = heartBeatTime;
    }

    public void setLogPacketJug(boolean logPacketJug) {
        this.logPacketJug = logPacketJug;
    }

    public void setMarkId(String markId) {
        this.markId = markId;
    }

    public void setOpenCodeFilter(boolean openCodeFilter) {
        this.openCodeFilter = openCodeFilter;
    }

    public void setProtocolType(short protocolType) {
        this.protocolType = protocolType;
    }

    public void setNetworkNotifyListener(NetworkNotifyListener networkNotifyListener) {
    }

    public void setPushListenerSize(int pushListenerSize) {
        this.pushListenerSize = pushListenerSize;
    }

    public void setSoTimeOut(int soTimeOut) {
        this.soTimeOut = soTimeOut;
    }

    public void setTcpNoDelay(boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }
}
