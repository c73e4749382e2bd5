/*
 * Hosts the problem-photo camera screen and chooses its fragment class by the device's Android API
 * level: ProblemPhotoFragment below Lollipop, ProblemPhoto2Fragment from Lollipop up to N, and
 * ProblemPhoto3Fragment on N and later. Each branch first looks for a fragment already in the
 * container and creates and adds one only when none is found.
 */
package com.dalsato.mobilelogistics.userinterface.problemphoto;

import android.os.Build;
import android.os.Bundle;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.ActivityUtils;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;

///
/// This activity displays the camera preview for taking a problem photo.
///
public class ProblemPhotoActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout has to be set first because it provides the problemphoto_fragment container
		// that the fragment is added into.
		setContentView(R.layout.problemphoto_activity);

		// Set up the fragment that fits the SDK level of the device.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			// When the activity is recreated, the fragment manager has already restored the
			// fragment, so this lookup finds it and no second copy is added.
			ProblemPhotoFragment fragment = (ProblemPhotoFragment)getSupportFragmentManager().findFragmentById(
					R.id.problemphoto_fragment);
			if(fragment == null)
			{
				fragment = ProblemPhotoFragment.newInstance();
				ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment,
						R.id.problemphoto_fragment);
			}
		}
		else if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) &&
				(Build.VERSION.SDK_INT < Build.VERSION_CODES.N))
		{
			ProblemPhoto2Fragment fragment = (ProblemPhoto2Fragment)getSupportFragmentManager()
					.findFragmentById(
					R.id.problemphoto_fragment);
			if(fragment == null)
			{
				fragment = ProblemPhoto2Fragment.newInstance();
				ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment,
						R.id.problemphoto_fragment);
			}
		}
		else
		{
			ProblemPhoto3Fragment fragment = (ProblemPhoto3Fragment)getSupportFragmentManager()
					.findFragmentById(
					R.id.problemphoto_fragment);
			if(fragment == null)
			{
				fragment = ProblemPhoto3Fragment.newInstance();
				ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), fragment,
						R.id.problemphoto_fragment);
			}
		}
	}
}
