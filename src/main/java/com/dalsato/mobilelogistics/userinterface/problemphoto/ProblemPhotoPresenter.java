package com.dalsato.mobilelogistics.userinterface.problemphoto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.entities.Load;
import com.dalsato.mobilelogistics.highlevelmanagers.loads.LoadsInterface;
import com.dalsato.mobilelogistics.highlevelmanagers.problemphotos.ProblemPhotoInterface;
import com.dalsato.mobilelogistics.userinterface.common.ErrorDescriptions;
import com.dalsato.mobilelogistics.userinterface.common.ErrorNotifications;

class ProblemPhotoPresenter implements ProblemPhotoContract.Presenter
{
	/**
	 * Width and height form the 1080x1920 portrait size that the fragment uses as the capture
	 * limit and the aspect ratio.
	 */
	static int PHOTO_WIDTH = 1080;// Max photo width taken by camera.
	static int PHOTO_HEIGHT = 1920;// Max photo height taken by camera.

	private static String TAG = "ProblemPhotoPresenter";
	private final String ERROR_CODE_KEY = "ERROR_CODE";

	private Load activeLoad;
	private boolean flashEnabled;
	private LoadsInterface loads;
	private ProblemPhotoInterface photos;
	private ProblemPhotoContract.View problemPhotoView;
	private Context context;
	private String subtitleData;


	///
	/// Constructor.
	///
	ProblemPhotoPresenter(Context applicationContext, ProblemPhotoContract.View view)
	{
		problemPhotoView = view;
		context = applicationContext;
		loads = MobileLogisticsApplication.instance.getLoadInterface();
		photos = MobileLogisticsApplication.instance.getProblemPhotoInterface();
		activeLoad = loads.getActiveLoad();
		flashEnabled = false;
	}

	@Override
	public void onStart()
	{

	}

	///
	/// Saves a photo taken by the camera.
	///
	@Override
	public void savePhoto(@NonNull byte[] photoData)
	{
		// Broadcast receiver for save photo event.
		LocalBroadcastManager.getInstance(context).registerReceiver(
				savePhotoReceiver,
				new IntentFilter("ProblemsPhotoSaved"));

		// Save the problem photo.
		photos.saveProblemPhotoFile(photoData);

	}

	///
	/// Cancel the problem photo taking.
	///
	@Override
	public void cancel()
	{
		// Remove the current created photo on cancel.
		photos.removeCurrentPhoto();

		//Return back to ReportProblem GUI.
		problemPhotoView.goToBackToReportProblem();
	}

	///
	/// Toggles the flash setting.
	///
	@Override
	public void flash()
	{
		// Determine what state the flash is at. Set appropriate icon.
		if(flashEnabled)
		{
			flashEnabled = false;
			problemPhotoView.showFlashDisabled();
		}
		else
		{
			flashEnabled = true;
			problemPhotoView.showFlashEnabled();
		}
	}

	@Override
	public void cameraPermissionDenied()
	{
		ErrorNotifications.show(context, context.getString(R.string.takephoto_error_camera_not_allowed_permission));
	}

	///
	/// Called when error has occurred with the camera.
	///
	@Override
	public void cameraError()
	{
		problemPhotoView.showErrorMessage(context.getString(R.string.takephoto_error_in_camera));
	}

	///
	/// Called when acknowledgment of camera error has been responded to.
	///
	@Override
	public void acknowledgeError()
	{

	}

	@Override
	public void onDestroy()
	{
		// Unregistering after the receiver has already removed itself goes through
		// LocalBroadcastManager, which ignores receivers it does not hold.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(savePhotoReceiver);
		// Clearing the view lets a late broadcast see a null view and log it instead of
		// navigating.
		context = null;
		problemPhotoView = null;
	}

	///
	/// Broadcast receiver for save photo event.
	///
	private final BroadcastReceiver savePhotoReceiver = new BroadcastReceiver()
	{
		@Override
		@UiThread
		public void onReceive(Context context, Intent intent)
		{
			// The receiver removes itself after the first broadcast, so each savePhoto call gets
			// one reply.
			LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

			if((problemPhotoView != null) && problemPhotoView.isActive())
			{
				handle(intent);
			}
			else
			{
				Log.e(TAG, "View is null or it is not active.");
			}
		}

		private void handle(Intent intent)
		{
			// A missing error code is read as 0 and treated as success.
			int errorCode = intent.getIntExtra(ERROR_CODE_KEY, 0);
			if(errorCode == 0)
			{
				problemPhotoView.goToViewPhoto();
			}
			else
			{
				problemPhotoView.showErrorMessage(context.getString(new ErrorDescriptions().getResourceId(errorCode)));
			}
		}
	};
}
