package com.dalsato.mobilelogistics.userinterface.problemphoto;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview on a surface while the surface exists.
 */
public class ProblemPhotoPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "ProblemPhotoPreview";

    private final Camera camera;

    private boolean previewing = false;

    public ProblemPhotoPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    public boolean isPreviewing() {
        return previewing;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            return;
        }
        stopPreview();
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException exception) {
            Log.e(TAG, "Could not start the camera preview.", exception);
        }
    }

    private void stopPreview() {
        try {
            camera.stopPreview();
        } catch (RuntimeException exception) {
            Log.e(TAG, "Could not stop the camera preview.", exception);
        }
        previewing = false;
    }
}
