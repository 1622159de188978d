/*
 * Records a front-camera video with microphone audio into the KYC media directory, then saves a
 * still of the preview and starts an upload. Camera work runs on a background HandlerThread that
 * is created in onResume and quit in onPause. The camera opens once the texture view has a surface
 * and both permissions are granted, and its open callback starts a preview-only session.
 * startRecording replaces that session with one that feeds both the preview and the MediaRecorder
 * surface. stopRecording resets the recorder, writes the still and returns to the preview.
 * Camera2SessionCallback receives this activity when a record session is created.
 */
package hk.com.lanberel.ui.activity.openAccount;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.kyc.KycMediaUploader;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Account opening: records the client's video with the front camera (camera2 + MediaRecorder).
 * Stopping saves the video and a still of the preview where KycMediaUploader reads them, then
 * uploads both again for the application (re-upload "Y").
 */
public class Camera2VideoActivity extends ExtendedActivity {

    /**
     * Checked in onRequestPermissionsResult; results for any other request code are ignored there.
     */
    private static final int REQUEST_CAMERA_PERMISSIONS = 20;

    private TextureView textureView;
    Button recordButton;
    boolean isRecording = false;
    MediaRecorder mediaRecorder;
    CameraCaptureSession captureSession;
    CaptureRequest.Builder previewRequestBuilder;
    /**
     * Null from onPause until the next onResume; the camera callbacks and the repeating preview
     * requests run on its thread.
     */
    Handler backgroundHandler;
    private HandlerThread backgroundThread;
    private CameraDevice cameraDevice;

    /**
     * Callbacks arrive on backgroundHandler. A disconnect only releases the device, while an error
     * also closes the screen.
     */
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
            finish();
        }
    };

    /**
     * Installed only when the texture was not ready in onResume, so the camera opens as soon as
     * the surface exists.
     */
    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_camera2_video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textureView = (TextureView) findViewById(R.id.cameraTextureView);
        recordButton = (Button) findViewById(R.id.recordButton);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button starts and stops, and isRecording decides which.
                if (isRecording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh thread on every resume, because onPause quits the previous one.
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        // When the surface already exists, for example on returning from the background, the
        // listener's available callback does not fire again, so the camera is opened directly.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        // Stopping first finishes the file and starts its upload before closeCamera releases the
        // recorder and the device.
        if (isRecording) {
            stopRecording();
        }
        closeCamera();
        // quitSafely still lets messages that are already queued run; the fields are cleared so
        // the next onResume builds new ones.
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
        super.onPause();
    }

    private boolean hasPermissions() {
        // The microphone is needed as well because the recorder takes its audio from MIC.
        return checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once either permission is refused the screen closes; when both are granted, opening is
        // retried.
        if (requestCode == REQUEST_CAMERA_PERMISSIONS) {
            if (hasPermissions()) {
                openCamera();
            } else {
                Toast.makeText(this, R.string.kyc_camera_permission_denied, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Opens the front camera, or the first one when there is none.
     */
    void openCamera() {
        // Asks for both permissions and returns; the answer comes back in
        // onRequestPermissionsResult, which calls this method again.
        if (!hasPermissions()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    REQUEST_CAMERA_PERMISSIONS);
            return;
        }
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) {
                Toast.makeText(this, R.string.kyc_camera_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            // Fallback for devices without a front-facing lens.
            String cameraId = ids[0];
            for (String id : ids) {
                // LENS_FACING can be null, so it is checked before it is unboxed for the
                // comparison.
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    cameraId = id;
                    break;
                }
            }
            // The outcome arrives in stateCallback on the background thread.
            manager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the session is closed before its device, then the recorder is released so a
     * later recording creates a new one.
     */
    private void closeCamera() {
        closeSession();
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void closeSession() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
    }

    /**
     * The 640x480 buffer matches setVideoSize, so preview and recording frames have the same size.
     * Each call wraps the texture in a new Surface.
     */
    private Surface previewSurface() {
        SurfaceTexture texture = textureView.getSurfaceTexture();
        texture.setDefaultBufferSize(640, 480);
        return new Surface(texture);
    }

    void startPreview() {
        // Runs after the camera opens and after each recording; it does nothing until both the
        // device and the surface are ready.
        if (cameraDevice == null || !textureView.isAvailable()) {
            return;
        }
        try {
            // A device runs one session at a time, so any earlier one, such as the record session,
            // is closed first.
            closeSession();
            Surface surface = previewSurface();
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(surface);
            // onConfigured keeps the session so closeSession can end it, then starts repeating
            // preview frames.
            cameraDevice.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    try {
                        session.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Toast.makeText(Camera2VideoActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the recorder left idle by reset(). The setters follow MediaRecorder's required order
     * (sources, format, output file, encoding settings, encoders), then prepare. Every recording
     * overwrites the same video file.
     */
    private void setUpMediaRecorder() throws IOException {
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        File video = new File(KycMediaUploader.getMediaDir(this), KycMediaUploader.VIDEO_FILE_NAME);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // With a SURFACE source, frames come from getSurface(), which is valid only after prepare.
        // That is why startRecording calls this method before asking for the surface.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(video.getAbsolutePath());
        // 1 Mbit/s at 30 fps, at the same 640x480 size as the preview buffer.
        mediaRecorder.setVideoEncodingBitRate(1000000);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setVideoSize(640, 480);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The front camera's picture is turned upright in the file.
        mediaRecorder.setOrientationHint(270);
        mediaRecorder.prepare();
    }

    /**
     * A record session feeds both the preview and the recorder; Camera2SessionCallback starts the
     * recorder once the session is configured.
     */
    void startRecording() {
        if (cameraDevice == null || !textureView.isAvailable()) {
            return;
        }
        try {
            // The preview-only session must go so that a new session can include the recorder
            // surface.
            closeSession();
            setUpMediaRecorder();
            List<Surface> surfaces = new ArrayList<Surface>();
            Surface preview = previewSurface();
            Surface recorder = mediaRecorder.getSurface();
            surfaces.add(preview);
            surfaces.add(recorder);
            // Both surfaces are targeted so the preview keeps showing while frames go to the
            // recorder.
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            previewRequestBuilder.addTarget(preview);
            previewRequestBuilder.addTarget(recorder);
            cameraDevice.createCaptureSession(surfaces, new Camera2SessionCallback(this), backgroundHandler);
        } catch (CameraAccessException | IOException e) {
            e.printStackTrace();
        }
    }

    void stopRecording() {
        // Cleared before stop() so the button is back in its start state even when stop() fails.
        isRecording = false;
        recordButton.setText(R.string.kyc_video_record);
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet
            e.printStackTrace();
            mediaRecorder.reset();
            startPreview();
            return;
        }
        // reset() returns the recorder to its idle state so setUpMediaRecorder can configure it
        // again for the next take.
        mediaRecorder.reset();
        // Taken after the recording ends, from the frame the TextureView still shows. A failed
        // write is only logged, and the upload below still runs.
        saveStill();
        startPreview();
        // Runs on every successful stop, including the one that onPause triggers. It uses the
        // app-wide mobile number and online token.
        KycMediaUploader.upload(this, Boolean.TRUE, ExtendedApplication.mobileNo, ExtendedApplication.onlineToken, "Y");
    }

    /**
     * The current preview frame becomes the still image of the upload.
     */
    private void saveStill() {
        // getBitmap returns null when the texture is not available, and then no still is written.
        Bitmap frame = textureView.getBitmap();
        if (frame == null) {
            return;
        }
        File image = new File(KycMediaUploader.getMediaDir(this), KycMediaUploader.IMAGE_FILE_NAME);
        try (FileOutputStream out = new FileOutputStream(image)) {
            // JPEG at quality 90 of 100, overwriting any earlier still.
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
    }
}
