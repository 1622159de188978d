/*
 * Lets frames add up the byte sizes of mixed parts, as RequestFrame.getLength does.
 */
package app.protocol;

/**
 * 封装了获得帧长度的接口方法
 */

public abstract interface SizedElement {
    public abstract int getLength();
}
