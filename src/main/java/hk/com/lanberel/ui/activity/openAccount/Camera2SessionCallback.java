/*
 * Reacts to the result of configuring a camera capture session for the video recording activity.
 * On failure it only shows a short toast. On success it stores the session in the activity and
 * starts a repeating preview request on the activity's background handler. It then relabels the
 * record button, sets the recording flag and starts the media recorder on the UI thread, writing
 * those activity fields directly.
 */
package hk.com.lanberel.ui.activity.openAccount;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.widget.Toast;

class Camera2SessionCallback extends CameraCaptureSession.StateCallback {
    final Camera2VideoActivity activity;

    Camera2SessionCallback(Camera2VideoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        // The session is stored on the activity before the request starts, so other activity code
        // can reach the live session through this field.
        activity.captureSession = session;
        try {
            // CONTROL_MODE_AUTO lets the device run its automatic exposure, focus and
            // white-balance routines for the preview.
            activity.previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            activity.captureSession.setRepeatingRequest(activity.previewRequestBuilder.build(), null, activity.backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return;
        }
        // The label, recording flag and recorder start run on the UI thread. The recorder starts
        // only if the repeating request above succeeded.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.recordButton.setText("停止");
                activity.isRecording = true;
                activity.mediaRecorder.start();
            }
        });
    }
}
