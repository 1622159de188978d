/*
 * Receives exceptions from the fingerprint library and hands each one's localized message to the
 * debug-log builder; the constructor keeps nothing from the activity it is given.
 */
package hk.com.lanberel.ui;

import common.util.debug.log.DebugLog;
import fingerprint.FingerprintListeners;

class ExceptionCallback implements FingerprintListeners.ExceptionListener {
    ExceptionCallback(ExtendedActivity eextendedActivity){

    }

    public void a(Throwable exception){
        DebugLog.newBuilder("\nException：").append(exception.getLocalizedMessage()).toString();
    }

}
