package app.pmp.client.notify;

/**
 * What a PmpClient hands its session's messages to: a MessageListener (parsed) or a
 * PmpEventListener (raw text).
 */
public interface ServerConfig {
}
