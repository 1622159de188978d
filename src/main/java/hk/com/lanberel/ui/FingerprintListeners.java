package hk.com.lanberel.ui;

/**
 * Listeners of the fingerprint identification that ExtendedActivity runs (the sensor is a stand-in).
 */
public final class FingerprintListeners {

    /** Told of an exception thrown by the sensor. */
    public interface ExceptionListener {
        void a(Throwable exception);
    }

    /**
     * a(String) success with the encrypted message, a(int) finger not matched (tries left),
     * a(boolean) failed (true when the device is locked), a() could not start.
     */
    public interface IdentifyListener {
        void a(String encryptedMessage);

        void a(int availableTimes);

        void a(boolean isDeviceLocked);

        void a();
    }

    private FingerprintListeners() {
    }
}
