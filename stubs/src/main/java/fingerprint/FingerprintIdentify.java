// Stand-in for the outside fingerprint library (the first commit reaches it as b.k.a.a.a.c.a_2):
// its scan, run on Android's own FingerprintManager, which the host answers (on Robolectric,
// ShadowFingerprintManager: an enrolled finger, authenticationSucceeds() / authenticationFails()).
package fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * One scan at a time: startIdentify listens until a finger matches, maxAvailableTimes fingers do
 * not, or the sensor ends the scan; cancelIdentify stops it. Without a reader or an enrolled finger
 * the listener hears a() at once. The scan has no crypto object, so a match brings no message.
 */
@SuppressWarnings("deprecation")
public class FingerprintIdentify {

    private final FingerprintManager manager;
    private final FingerprintListeners.ExceptionListener exceptionListener;
    private CancellationSignal scan;

    public FingerprintIdentify(Context context, FingerprintListeners.ExceptionListener exceptionListener) {
        this.manager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE) : null;
        this.exceptionListener = exceptionListener;
    }

    /** A reader is there and a finger is enrolled. */
    public boolean isFingerprintEnable() {
        try {
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (RuntimeException e) {
            // e.g. a SecurityException without the fingerprint permission
            exceptionListener.a(e);
            return false;
        }
    }

    public void startIdentify(final int maxAvailableTimes, final FingerprintListeners.IdentifyListener listener) {
        cancelIdentify();
        if (!isFingerprintEnable()) {
            listener.a();
            return;
        }
        final CancellationSignal signal = new CancellationSignal();
        scan = signal;
        manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            private int availableTimes = maxAvailableTimes;

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (end(signal)) {
                    listener.a((String) null);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (scan != signal) {
                    return;
                }
                if (--availableTimes <= 0) {
                    end(signal);
                }
                listener.a(availableTimes);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (end(signal)) {
                    listener.a(errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                            || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT);
                }
            }
        }, null);
    }

    public void cancelIdentify() {
        if (scan != null) {
            end(scan);
        }
    }

    /** Ends the scan if it is still the one running; false for a scan already ended. */
    private boolean end(CancellationSignal signal) {
        if (scan != signal) {
            return false;
        }
        scan = null;
        signal.cancel();
        return true;
    }
}
