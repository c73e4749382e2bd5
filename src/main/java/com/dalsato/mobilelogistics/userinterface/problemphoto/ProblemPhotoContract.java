/*
 * Pairs the presenter and view interfaces for the problem-photo screen: the view passes capture,
 * cancel, flash and camera-failure events to the presenter, which answers by navigating, switching
 * the flash display or showing an error message.
 */
package com.dalsato.mobilelogistics.userinterface.problemphoto;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.userinterface.common.BasePresenter;
import com.dalsato.mobilelogistics.userinterface.common.BaseView;

public class ProblemPhotoContract
{
	interface Presenter extends BasePresenter
	{
		void savePhoto(@NonNull byte[] data);
		void cancel();
		void flash();
		void cameraPermissionDenied();
		void cameraError();
		@Override
		void acknowledgeError();
	}

	interface View extends BaseView
	{
		void goToViewPhoto();
		void goToBackToReportProblem();
		void showErrorMessage(@NonNull String message);
		void showFlashEnabled();
		void showFlashDisabled();
	}
}
