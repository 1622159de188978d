/*
 * Takes an event code, a level and a payload, and returns whether it handled them.
 */
package hk.com.lanberel.ui;

public interface EventHandler {
    boolean handleEvent(int aWhat, int aLevel, Object aObject);
}
