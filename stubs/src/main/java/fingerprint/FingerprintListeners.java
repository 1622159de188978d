// Stand-in for the outside fingerprint library (the first commit reaches it as b.k.a.a.a.c.a_2):
// the listeners of its scan, which FingerprintIdentify runs on Android's own FingerprintManager.
package fingerprint;

/**
 * Listeners of the fingerprint identification that FingerprintIdentify runs.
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
