/*
 * Shows a live camera preview on a SurfaceView that acts as its own SurfaceHolder callback. The
 * constructor takes a camera that is already open, plus preview-frame and autofocus callbacks.
 * surfaceCreated binds the camera to the holder. Each surfaceChanged stops any running preview,
 * rotates the display, rebinds the holder and preview callback, restarts the preview and asks for
 * one autofocus. Nothing here opens or releases the camera, and surfaceDestroyed does nothing.
 */
package hk.com.lanberel.ui.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Camera camera;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb) {
        super(context);
        this.camera = camera;
        this.previewCallback = previewCb;
        this.autoFocusCallback = autoFocusCb;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        this.holder = getHolder();
        this.holder.addCallback(this);
        
        // deprecated setting
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // Returns early when no surface exists yet, so the camera is never pointed at a missing
        // surface.
        if (this.holder.getSurface() == null){
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            // Any exception is swallowed so that the first change, when no preview is running yet,
            // still reaches the restart below.
            camera.stopPreview();
        } catch (Exception e){
            // ignore: tried to stop a non-existent preview
        }

        // start preview with new settings
        try {
            // Rotates the preview 90 degrees clockwise; it is applied on every surface change,
            // before startPreview.
            camera.setDisplayOrientation(90); //注意是放在这里

            camera.setPreviewDisplay(this.holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            // Autofocus is requested once per surface change, after the preview starts, and its
            // result goes to autoFocusCallback.
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e){
            // A failure is only logged, and every step after the one that failed is skipped.
            String message = "Error starting camera preview: " + e.getMessage();
            Log.e("CameraPreview", message, e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Binds the camera early; surfaceChanged binds it again and is what actually starts
            // the preview.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            String message = "Error setting camera preview: " + e.getMessage();
            Log.e("CameraPreview", message, e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
