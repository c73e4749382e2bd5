package com.dalsato.mobilelogistics.userinterface.problemphoto;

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

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;
import com.dalsato.mobilelogistics.userinterface.reportproblem.ReportProblemActivity;
import com.dalsato.mobilelogistics.userinterface.viewproblemphoto.ViewProblemPhotoActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProblemPhotoFragment extends Fragment implements ProblemPhotoContract.View
{
	private static final String TAG = "ProblemPhotoFragment"; // The TAG to use when logging.
	private static int PERMISSIONS_REQUEST_CAMERA = 0;

	// Presenter.
	private ProblemPhotoContract.Presenter presenter;
	private Boolean flashEnabled = false;
	private boolean hasExceptionHandler = false;
	private boolean cameraPermissionRequested = false;

	// Fonts.
	private Typeface bookTypeface;
	private Typeface blackTypeface;

	// The preview of the camera.
	private ProblemPhotoPreview preview;

	// The layout holding the preview of the camera.
	private FrameLayout previewLayout;

	// The icon associated with the flash.
	private ImageButton flashIcon;

	// Reference to hardware camera.
	private Camera camera;

	// Original exception handler of app.
	private Thread.UncaughtExceptionHandler originalExceptionHandler;

	///
	/// Creates a new instance of this fragment.
	///
	public static ProblemPhotoFragment newInstance()
	{
		return new ProblemPhotoFragment();
	}

	///
	/// Called when getting onto the background.
	///
	@Override
	public void onPause()
	{
		// The camera and its preview go; onResume opens and adds fresh ones.
		releaseCamera();
		previewLayout.removeView(preview);
		super.onPause();
	}

	///
	/// Called when starting this fragment or coming to the foreground.
	///
	@Override
	public void onResume()
	{
		super.onResume();

		// Open the camera and attach its preview.
		openCamera();
		if(camera == null)
		{
			presenter.cameraError();
		}
		else
		{
			preview = new ProblemPhotoPreview(getContext(), camera);
			previewLayout.addView(preview);
		}
	}

	///
	/// Called when the view of this fragment is destroyed.
	///
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		presenter.onDestroy();
	}

	///
	/// Called when this fragment is destroyed.
	///
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Put back the handler this fragment replaced, unless another has been installed since.
		if(Thread.getDefaultUncaughtExceptionHandler() == exceptionHandler)
		{
			Thread.setDefaultUncaughtExceptionHandler(originalExceptionHandler);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Set up the presenter.
		presenter = new ProblemPhotoPresenter(getContext(), this);

		// Add the exception handler if needed.
		if(!hasExceptionHandler)
		{
			hasExceptionHandler = true;
			// The previous default handler is kept so that uncaught exceptions are still passed on
			// after the camera is released.
			originalExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
			// Installed once per fragment instance so that a crash releases the camera before the
			// process dies; onDestroy puts the original back.
			Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		}

		// Get the fonts to use.
		bookTypeface = UIUtils.getBookTypeface(getContext());
		blackTypeface = UIUtils.getBlackTypeface(getContext());

		// Inflate the layout for this fragment.
		View view = inflater.inflate(R.layout.problemphoto_fragment, container, false);

		// Initialize the GUI of this fragment.
		initializeUI(view);

		return view;
	}

	///
	/// Initializes the GUI of this fragment.
	///
	private void initializeUI(View view)
	{
		previewLayout = (FrameLayout)view.findViewById(R.id.problemphoto_review_layout);

		// Set the capture button.
		Button takePhotoButton = (Button)view.findViewById(R.id.problemphoto_takephoto_button);
		takePhotoButton.setTypeface(blackTypeface);
		takePhotoButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onCaptureButtonClick(view);
			}
		});

		// Get the cancel icon and set the click event.
		ImageButton cancelButton = (ImageButton)view.findViewById(R.id.problemphoto_cancel_imagebutton);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				presenter.cancel();
			}
		});

		// Get the flash icon and set the click event.
		flashIcon = (ImageButton)view.findViewById(R.id.problemphoto_flash_imagebutton);
		flashIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				presenter.flash();
			}
		});
	}

	///
	/// Called when the capture button is clicked.
	///
	public void onCaptureButtonClick(View view)
	{
		Log.d(TAG, "Photo button is pressed.");

		// Capture a photo if a camera is available.
		if(camera == null)
		{
			Log.d(TAG, "Camera is not available.");
			presenter.cameraError();
		}

		// Check if this device uses auto-focusing.
		else if((getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) &&
				(preview.isPreviewing()))
		{
			// Cancel previous auto-focus calls.
			camera.cancelAutoFocus();

			camera.enableShutterSound(true);
			applyFlashChoice();

			// Call auto-focus.
			camera.autoFocus(autoFocusCallback);
		}
		else
		{
			// Take a photo, with the flash choice applied as above.
			applyFlashChoice();
			camera.takePicture(null, null, pictureCallback);
		}
	}

	///
	/// Check if flash mode is enabled. The choice is applied only when the camera lists it:
	/// setParameters throws on a mode the camera lacks, as "on" without a flash.
	///
	private void applyFlashChoice()
	{
		Camera.Parameters parameters = camera.getParameters();
		if(flashEnabled)
		{
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
		}
		else
		{
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
		if(parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(parameters.getFlashMode()))
		{
			camera.setParameters(parameters);
		}
	}

	///
	/// Opens the camera to use.
	///
	@SuppressWarnings("deprecation")
	private void openCamera()
	{
		// Open camera.
		Log.d(TAG, "Opening up camera.");
		if(!isCameraAvailable())
		{
			presenter.cameraError();
		}
		else
		{
			try
			{
				// Use the default camera.
				camera = Camera.open(0);
				Camera.Parameters param = camera.getParameters();
				List<Camera.Size> localCameraSizes = param.getSupportedPictureSizes();

				// The desired size also serves as the size limit and the aspect ratio when
				// choosing the picture size.
				Camera.Size desiredSize = camera.new Size(ProblemPhotoPresenter.PHOTO_HEIGHT,
						ProblemPhotoPresenter.PHOTO_WIDTH);

				// Convert the picture sizes list into an array for the argument to
				// chooseOptimalSize.
				List<Camera.Size> supportedPictureSizes = param.getSupportedPictureSizes();
				Camera.Size[] supportedPictureSizesArray = new Camera.Size[supportedPictureSizes.size()];
				supportedPictureSizes.toArray(supportedPictureSizesArray);
				// The same size is passed as desired size, maximum and aspect ratio, so only sizes
				// with exactly this ratio and no larger than it qualify.
				Camera.Size optimalSize = chooseOptimalSize(supportedPictureSizesArray, desiredSize,
						desiredSize, desiredSize);

				// Set the size.
				param.setPictureSize(optimalSize.width, optimalSize.height);
				param.setRotation(0);
				camera.setDisplayOrientation(90);
				camera.setParameters(param);
			}
			catch(Exception cameraError)
			{
				Log.e(TAG, "Got error opening camera.");
				cameraError.printStackTrace();
				presenter.cameraError();
				return;
			}

			if(camera == null)
			{
				Log.e(TAG, "Returned camera is null.");
				presenter.cameraError();
			}
			else
			{
				Log.d(TAG, "Successfully opened a camera.");
			}
		}
	}


	private static Camera.Size chooseOptimalSize(Camera.Size[] choices,
			Camera.Size desiredSize, Camera.Size maxSize, Camera.Size aspectRatio)
	{
		// Collect the supported sizes that are at least as big as the desired size.
		List<Camera.Size> bigEnough = new ArrayList<>();

		// Collect the supported sizes that are smaller than the desired size.
		List<Camera.Size> notBigEnough = new ArrayList<>();

		// Calculate the aspect ratio to use. Go through the list and add whatever fits
		// to the appropriate list.
		int w = aspectRatio.width;
		int h = aspectRatio.height;
		for(Camera.Size option : choices)
		{
			// Integer division makes the ratio check exact only for sizes whose height works out
			// to a whole number; with a 1920x1080 target, 1280x720 passes because 1280*1080/1920 =
			// 720.
			if((option.width <= maxSize.width) &&
					(option.height <= maxSize.height) &&
					(option.height == (option.width * h / w)))
			{
				if((option.width >= desiredSize.width) && (option.height >= desiredSize.height))
				{
					bigEnough.add(option);
				}
				else
				{
					notBigEnough.add(option);
				}
			}
		}

		// Pick the smallest of those big enough. If there is no one big enough,
		// pick the largest of those not big enough.
		Camera.Size selected;
		if(bigEnough.size() > 0)
		{
			selected = Collections.min(bigEnough, new CompareSizesByArea());
		}
		else if(notBigEnough.size() > 0)
		{
			selected = Collections.max(notBigEnough, new CompareSizesByArea());
		}
		else
		{
			Log.e(TAG, "Couldn't find any suitable preview size");
			// Falls back to the first supported size when nothing matches the ratio; an empty
			// choices array would throw here, which openCamera catches.
			selected = choices[0];
		}
		return selected;
	}

	///
	/// Compare two sizes based on their areas.
	///
	static class CompareSizesByArea implements Comparator<Camera.Size>
	{
		@Override
		public int compare(Camera.Size lhs, Camera.Size rhs)
		{
			// Areas are computed as long so that width times height cannot overflow before the
			// difference is taken.
			return Long.signum((long) lhs.width * lhs.height - (long) rhs.width * rhs.height);
		}
	}

	///
	/// Releases the camera.
	///
	@SuppressWarnings("deprecation")
	private void releaseCamera()
	{
		if (camera != null)
		{
			// The preview's surface callback is detached before release so it does not touch a
			// released camera.
			preview.getHolder().removeCallback(preview);
			camera.release();
			// Clearing the field lets onResume and the capture button detect that no camera is
			// open.
			camera = null;
		}
	}

	///
	/// Returns true if the camera hardware exists and the camera permission is granted.
	///
	private boolean isCameraAvailable()
	{
		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
		{
			int permission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
			if(permission != PackageManager.PERMISSION_GRANTED)
			{
				// Returning false here makes openCamera report a camera error even while the
				// permission request is still pending.
				requestCameraPermissions();
				return false;
			}
			else
			{
				return true;
			}
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean isActive()
	{
		return isAdded();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		presenter.onStart();
	}

	@Override
	public void goToViewPhoto()
	{
		Intent activityChangeIntent = new Intent(getActivity(), ViewProblemPhotoActivity.class);
		activityChangeIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		getActivity().startActivity(activityChangeIntent);
	}

	@Override
	public void goToBackToReportProblem()
	{
		Intent activityChangeIntent = new Intent(getActivity(), ReportProblemActivity.class);
		getActivity().startActivity(activityChangeIntent);
		getActivity().finish();
	}

	@Override
	public void showFlashDisabled()
	{
		flashEnabled = false;
		flashIcon.setImageResource(R.drawable.flashoff);
	}

	@Override
	public void showFlashEnabled()
	{
		flashEnabled = true;
		flashIcon.setImageResource(R.drawable.flashon);
	}

	@Override
	public void showErrorMessage(@NonNull String message)
	{
	}

	///
	/// Exception handler.
	///
	private Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler()
	{
		private volatile boolean crashing = false;
		@Override
		public void uncaughtException(Thread t, Throwable e)
		{
			try
			{
				// Guards against releasing the camera twice if releasing it throws and the
				// exception comes back through this handler.
				if (!crashing)
				{
					crashing = true;
					releaseCamera();
				}
			}
			finally
			{
				// The original handler is always called, even if releasing the camera fails.
				if(originalExceptionHandler != null)
					originalExceptionHandler.uncaughtException(t, e);
			}
		}
	};

	///
	/// Called when a photo is taken.
	///
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback()
	{
		@Override
		public void onPictureTaken(byte[] data, Camera camera)
		{
			Log.d(TAG, "On picture taken.");
			// Save the picture.
			presenter.savePhoto(data);
		}
	};

	///
	/// Automatically calls for a picture after auto-focus is finished.
	///
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback()
	{
		@Override
		public void onAutoFocus(boolean b, Camera camera)
		{
			// The picture is taken whether or not focusing succeeded; the success flag is ignored.
			camera.takePicture(null, null, pictureCallback);
		}
	};

	///
	/// Requests for permissions related to the camera.
	///
	void requestCameraPermissions()
	{
		// Ask for the permission if it has not been granted and this screen has not asked yet:
		// the answer resumes the screen, whose onResume comes back here.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) !=
				PackageManager.PERMISSION_GRANTED &&
				(!cameraPermissionRequested)) {
			cameraPermissionRequested = true;
			requestPermissions(
					new String[]{Manifest.permission.CAMERA},
					PERMISSIONS_REQUEST_CAMERA);
		}
	}

	///
	/// Response to the camera permission request.
	///
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults)
	{
		// An empty result array, as on a cancelled request, is neither granted nor denied, so
		// nothing happens.
		if(requestCode == PERMISSIONS_REQUEST_CAMERA)
		{
			// If request is cancelled, the result arrays are empty. If permission is
			// granted, open the camera.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				// openCamera does not attach a preview here; only onResume creates and adds it.
				openCamera();
			}
			// Permission denied.
			else if(grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_DENIED)
			{
				presenter.cameraPermissionDenied();
			}
		}
	}
}
