/*
 * Records a video: once the preview surface exists the back camera opens and previews into it, and
 * the button alternates between starting and stopping. Starting unlocks the camera and hands it to
 * a MediaRecorder that writes to videoPath; stopping ends the screen with its result. The camera,
 * recorder and isRecording fields are shared by the button, the surface callbacks and onPause, and
 * the camera must be unlocked before the recorder takes it and locked again after the recorder is
 * released.
 */
package com.sydalor.momentdiary.core;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.Toast;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.utils.Log;

import java.io.File;

/**
 * Records one video with the back camera into the file named by the extra "video_path". Stop
 * returns RESULT_OK with the same "video_path" extra; Back before recording returns
 * RESULT_CANCELED. The caller has checked the CAMERA and RECORD_AUDIO permissions.
 */
public class VideoRecordActivity extends AbstractMomentdiaryActivity implements SurfaceHolder.Callback {

    public static final String EXTRA_VIDEO_PATH = "video_path";

    private String videoPath;
    private SurfaceHolder holder;
    private Button recordBtn;

    /**
     * Null whenever no camera is open; every user checks it before touching the camera.
     */
    private Camera camera;
    /**
     * Set in openCamera and reused as the recorder's orientation hint, so the file matches the
     * preview.
     */
    private int cameraRotation;
    private MediaRecorder recorder;
    private boolean isRecording = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        // Finishing here leaves camera and recorder null, so the onPause that follows does
        // nothing.
        if (videoPath == null) {
            finish();
            return;
        }
        setContentView(R.layout.core_video_record);

        SurfaceView preview = (SurfaceView) findViewById(R.id.video_record_preview);
        holder = preview.getHolder();
        // The camera opens only in surfaceCreated, because setPreviewDisplay needs the surface to
        // exist.
        holder.addCallback(this);

        recordBtn = (Button) findViewById(R.id.video_record_btn);
        recordBtn.setOnClickListener(v -> {
            if (isRecording) {
                stopRecording();
            } else {
                startRecording();
            }
        });
    }

    @Override
    protected void onPause() {
        // Leaving the screen while recording keeps what was recorded so far.
        if (isRecording) {
            stopRecording();
        }
        // If the surface survives a pause, surfaceCreated is not called again, so startRecording
        // reopens the camera itself when it is needed.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // While recording, the recorder still holds the camera; it is released in onPause instead.
        if (!isRecording) {
            releaseCamera();
        }
    }

    private void openCamera() {
        // Both surfaceCreated and startRecording can reach here, so a camera that is already open
        // is kept.
        if (camera != null) return;
        try {
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no back camera");
            }
            cameraRotation = getCameraRotation();
            camera.setDisplayOrientation(cameraRotation);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(e);
            releaseCamera();
            onCameraError();
        }
    }

    /**
     * The back camera's sensor angle minus the screen rotation, so the preview and the file are
     * upright.
     */
    private int getCameraRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // Adding 360 keeps the result non-negative. For example, a sensor at 90 gives 90 with the
        // screen at rotation 0, 0 at ROTATION_90, and (90 - 270 + 360) % 360 = 180 at
        // ROTATION_270.
        return (info.orientation - degrees + 360) % 360;
    }

    private void startRecording() {
        if (camera == null) {
            openCamera();
            if (camera == null) return;
        }
        try {
            // The camera must be unlocked before setCamera so the recorder can use it.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder needs this order: sources, then the profile or the format and
            // encoders, then the output file, prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_HIGH)) {
                recorder.setProfile(CamcorderProfile.get(0, CamcorderProfile.QUALITY_HIGH));
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            }
            recorder.setOutputFile(videoPath);
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.setOrientationHint(cameraRotation);
            recorder.prepare();
            recorder.start();
            // Set only after start succeeds, so a failed start never leads to stop.
            isRecording = true;
            recordBtn.setText(R.string.video_record_btn_stop);
        } catch (Exception e) {
            Log.e(e);
            releaseRecorder();
            onCameraError();
        }
    }

    /**
     * MediaRecorder.stop throws when nothing was recorded; the file is then dropped and the result
     * stays RESULT_CANCELED.
     */
    private void stopRecording() {
        // Cleared first so the onPause that finish triggers does not stop the recorder a second
        // time.
        isRecording = false;
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e(e);
            recorded = false;
            new File(videoPath).delete();
        }
        releaseRecorder();
        if (recorded) {
            Intent data = new Intent();
            data.putExtra(EXTRA_VIDEO_PATH, videoPath);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            // Locking hands the camera back from the recorder, so releaseCamera can stop and
            // release it afterwards.
            camera.lock();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void onCameraError() {
        Toast.makeText(this, R.string.video_record_toast_msg_camera_error, Toast.LENGTH_SHORT).show();
        // Whatever result was set before stays in effect.
        finish();
    }
}
