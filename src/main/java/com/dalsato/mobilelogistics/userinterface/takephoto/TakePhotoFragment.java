package com.dalsato.mobilelogistics.userinterface.takephoto;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;
import com.dalsato.mobilelogistics.userinterface.documentpages.DocumentPagesActivity;
import com.dalsato.mobilelogistics.userinterface.home.HomeActivity;
import com.dalsato.mobilelogistics.userinterface.viewphoto.ViewPhotoActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Camera screen for the oldest platform levels, using the android.hardware.Camera API. The camera
 * is opened on resume and released on pause, so it is held only while the screen is in the
 * foreground.
 */
public class TakePhotoFragment extends Fragment implements TakePhotoContract.View {

    private static final String TAG = "TakePhotoFragment";

    private TakePhotoContract.Presenter presenter;

    private TakePhotoPreview preview;

    private FrameLayout previewLayout;

    private TextView titleTextView;

    private TextView subtitleTextView;

    private Typeface bookTypeface;

    private Typeface blackTypeface;

    // Camera variables.
    private Camera camera;

    private ImageButton flashIcon;

    private Boolean flashEnabled = false;

    private boolean hasExceptionHandler = false;

    private boolean cameraPermissionRequested = false;

    private Thread.UncaughtExceptionHandler originalExceptionHandler;

    private static int PERMISSIONS_REQUEST_CAMERA = 0;

    public static TakePhotoFragment newInstance() {
        return new TakePhotoFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here frees the device camera for other apps; a fresh one is opened in
        // onResume, with a fresh preview in place of this one.
        releaseCamera();
        previewLayout.removeView(preview);
    }

    @Override
    public void onResume() {
        super.onResume();
        // openCamera reports its own failures, so a null camera here can raise cameraError twice.
        openCamera();
        if (camera == null) {
            presenter.cameraError();
        }
        else {
            // A new preview is added on every resume; onPause removes it.
            preview = new TakePhotoPreview(getContext(), camera);
            previewLayout.addView(preview);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts back the handler this fragment replaced, unless another has been installed since.
        if (Thread.getDefaultUncaughtExceptionHandler() == exceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(originalExceptionHandler);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        presenter = new TakePhotoPresenter(getContext(), this);

        // The flag keeps the global handler from being installed twice when the view is recreated,
        // which would chain this handler to itself; onDestroy puts the original back.
        if (!hasExceptionHandler) {
            hasExceptionHandler = true;
            originalExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        }

        // Load resources.
        bookTypeface = UIUtils.getBookTypeface(getContext());
        blackTypeface = UIUtils.getBlackTypeface(getContext());

        View view = inflater.inflate(R.layout.takephoto_fragment, container, false);

        initializeUI(view);

        return view;
    }

    private void initializeUI(View view) {
        // Initialize preview layout.
        previewLayout = (FrameLayout)view.findViewById(R.id.takephoto_review_layout);

        // Add listener to manage the take photo button press.
        Button takePhotoButton = (Button)view.findViewById(R.id.takephoto_takephoto_button);
        takePhotoButton.setTypeface(blackTypeface);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCaptureButtonClick(view);
            }
        });

        // Add listener to manage the cancel button press.
        ImageButton cancelButton = (ImageButton)view.findViewById(R.id.takephoto_cancel_imagebutton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.cancel();
            }
        });

        titleTextView = (TextView)view.findViewById(R.id.takephoto_title_textiew);
        titleTextView.setTypeface(bookTypeface);

        subtitleTextView = (TextView)view.findViewById(R.id.takephoto_subtitle_textiew);
        subtitleTextView.setTypeface(bookTypeface);

        flashIcon = (ImageButton)view.findViewById(R.id.takephoto_flash_imagebutton);
        flashIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.flash();
            }
        });
    }

    /**
     * Action to take when the capture button is pressed.
     * @param view
     */
    public void onCaptureButtonClick(View view) {
        Log.d(TAG, "Photo button is pressed.");
        if (camera == null) {
            Log.d(TAG, "Camera is not available.");
            presenter.cameraError();
        }
        else if ( getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS) &&
                  preview.isPreviewing() ) {

            // Cancel any autofocus that is taking place.
            camera.cancelAutoFocus();

            // Play the shutter sound when the picture is taken.
            camera.enableShutterSound(true);

            applyFlashChoice();

            // Call autofocus and take picture.
            camera.autoFocus(autoFocusCallback);
        }
        else {
            // Without autofocus, or while no preview is running, the picture is taken directly,
            // with the flash choice applied as above.
            applyFlashChoice();
            camera.takePicture(null, null, pictureCallback);
        }
    }

    /**
     * getParameters returns a copy, so the flash choice is passed back with setParameters, when
     * the camera lists it: setParameters throws on a mode the camera lacks, as FLASH_MODE_ON on a
     * camera without a flash.
     */
    private void applyFlashChoice() {
        Camera.Parameters parameters = camera.getParameters();
        if (flashEnabled) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        }
        else {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(parameters.getFlashMode())) {
            camera.setParameters(parameters);
        }
    }

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {
            Log.d(TAG, "On picture taken.");

            presenter.savePhoto(bytes);
        }
    };

    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean b, Camera camera) {
            camera.takePicture(null, null, pictureCallback);
        }
    };

    private void openCamera() {

        Log.d(TAG, "Opening up camera.");

        if (isCameraAvailable()) {

            try {
                // Opens camera id 0 only. This throws if the camera is in use, and the catch below
                // handles that.
                camera = Camera.open(0);

                Camera.Parameters parameters = camera.getParameters();

                parameters.getSupportedPictureSizes();

                // We want 1920x1080 photo.
                Camera.Size desiredSize = camera.new Size(TakePhotoPresenter.PHOTO_HEIGHT, TakePhotoPresenter.PHOTO_WIDTH);

                // Get supported sizes.
                List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
                Camera.Size[] supportedPictureSizesArray = new Camera.Size[supportedPictureSizes.size()];
                supportedPictureSizes.toArray(supportedPictureSizesArray);

                // Choose the optimal size.
                Camera.Size optimalSize = chooseOptimalSize(supportedPictureSizesArray, desiredSize, desiredSize, desiredSize);

                // Sets the picture size.
                parameters.setPictureSize(optimalSize.width, optimalSize.height);

                // Sets the camera's rotation.
                parameters.setRotation(0);

                // Set the display orientation to be 90º.
                camera.setDisplayOrientation(90);

                camera.setParameters(parameters);

            }
            catch (Exception exception) {
                Log.e(TAG, "Got error opening camera.");
                exception.printStackTrace();
                presenter.cameraError();
                return;
            }

            if (camera == null) {
                Log.e(TAG, "Returned camera is null.");
                presenter.cameraError();
            }
            else {
                Log.d(TAG, "Successfully opened a camera.");
            }


        }
        else {
            presenter.cameraError();
        }

    }

    /**
     * Among choices no larger than limitSize and with the exact aspect ratio, returns the smallest
     * one at least desiredSize. Otherwise it returns the largest smaller one, or choices[0] if
     * none match. The ratio test uses integer math: for 16:9, 1280 wide gives 1280*9/16 = 720
     * high. An empty choices array throws.
     */
    private static Camera.Size chooseOptimalSize(Camera.Size[] choices, Camera.Size desiredSize, Camera.Size limitSize, Camera.Size aspectRatio) {
        // Collect the supported resolutions within the limit that match the aspect ratio.
        List<Camera.Size> bigEnough = new ArrayList<>();

        List<Camera.Size> notBigEnough = new ArrayList<>();

        int w = aspectRatio.width;
        int h = aspectRatio.height;
        for (Camera.Size option : choices) {
            if (option.width <= limitSize.width  && option.height <= limitSize.height &&
                    option.height == option.width * h / w) {
                if (option.width >= desiredSize.width &&
                        option.height >= desiredSize.height) {
                    bigEnough.add(option);
                }
                else {
                    notBigEnough.add(option);
                }

            }
        }

        Camera.Size result;

        if (bigEnough.size() > 0) {
            result = Collections.min(bigEnough, new CompareSizesByArea());
        }
        else if (notBigEnough.size() > 0) {
            result = Collections.max(notBigEnough, new CompareSizesByArea());
        }
        else {
            Log.e(TAG, "Couldn't find any suitable preview size");
            result = choices[0];
        }

        return result;
    }

    static class CompareSizesByArea implements Comparator<Camera.Size> {

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.width * lhs.height -
                    (long) rhs.width * rhs.height);
        }

    }

    /**
     * Frees the camera before any uncaught exception ends the process, then passes the exception
     * to the handler that was installed before. The crashing flag limits the release to the first
     * exception.
     */
    private Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {

        private volatile boolean crashing = false;

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            try {
                if (!crashing) {
                    crashing = true;
                    releaseCamera();
                }

            }
            finally {
                if (originalExceptionHandler != null) {
                    originalExceptionHandler.uncaughtException(thread, throwable);
                }
            }
        }

    };

    private void releaseCamera() {
        if (camera != null) {

            // disconnect the SurfaceHolder from the Camera
            preview.getHolder().removeCallback(preview);

            // release the Camera object
            camera.release();
            camera = null;
        }
    }

    private boolean isCameraAvailable() {
        boolean isCameraAvailableFlag = false;

        // Returns false both when the device has no camera and when permission is missing. In the
        // second case it also starts a permission request, and onRequestPermissionsResult reopens
        // the camera.
        if ( !getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            isCameraAvailableFlag = false;
        }
        else if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request the camera permission.
            requestCameraPermissions();
            isCameraAvailableFlag = false;
        }
        else {
            isCameraAvailableFlag = true;
        }

        return isCameraAvailableFlag;
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void showLoadData(@NonNull String documentTitle, @NonNull String loadDetailData) {
        titleTextView.setText(documentTitle);
        subtitleTextView.setText(loadDetailData);
    }

    @Override
    public void goToViewPhoto() {
        // Start view photo screen.
        Intent activityChangeIntent = new Intent(getActivity(), ViewPhotoActivity.class);
        getActivity().startActivity(activityChangeIntent);

        // close this activity
        getActivity().finish();
    }

    @Override
    public void goToSelectDocument() {
        // Go to home screen.
        Intent activityChangeIntent = new Intent(getActivity(), HomeActivity.class);
        getActivity().startActivity(activityChangeIntent);

        // close this activity
        getActivity().finish();
    }

    @Override
    public void goToDocumentPages() {
        // Start documents screen.
        Intent activityChangeIntent = new Intent(getActivity(), DocumentPagesActivity.class);
        getActivity().startActivity(activityChangeIntent);

        // close this activity
        getActivity().finish();
    }

    @Override
    public void showFlashDisabled() {
        flashEnabled = false;
        flashIcon.setImageResource(R.drawable.flashoff);
    }

    @Override
    public void showFlashEnabled() {
        flashEnabled = true;
        flashIcon.setImageResource(R.drawable.flashon);
    }

    @Override
    public void showErrorMessage(@NonNull String message) {
    }

    void requestCameraPermissions() {
        // Camera permission has not been granted yet. Request it directly, once per screen: the
        // answer resumes the screen, whose onResume comes back here.
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    && !cameraPermissionRequested) {

                //camera permission is not granted.
            cameraPermissionRequested = true;
            requestPermissions(new String[]{android.Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if ( requestCode == PERMISSIONS_REQUEST_CAMERA) {
            // Received permission result for camera permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission has been granted, open the camera.
                openCamera();
            }
            else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                presenter.cameraPermissionDenied();
            }
        }
    }
}
