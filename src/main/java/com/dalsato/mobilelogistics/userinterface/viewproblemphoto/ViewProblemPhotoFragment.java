/*
 * Shows the current problem photo with retake and use buttons. onCreateView creates a
 * ViewProblemPhotoPresenter and wires the buttons to it. onStart asks the presenter to push the
 * photo back through showPhoto, which scales large images to at most 2048 pixels per side. Retake
 * returns by the activity's back handling, while use opens the problem report screen and finishes
 * the host activity.
 */
package com.dalsato.mobilelogistics.userinterface.viewproblemphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;
import com.dalsato.mobilelogistics.userinterface.reportproblem.ReportProblemActivity;

public class ViewProblemPhotoFragment extends Fragment implements ViewProblemPhotoContract.View {
    private final String DEBUG_TAG = "ViewProblemPhotoFrag";
    /**
     * Created fresh in onCreateView, so it exists before onStart, the button clicks and
     * onDestroyView reach it.
     */
    private ViewProblemPhotoContract.Presenter presenter;

    private Typeface blackTypeface, bookTypeface;

    private ImageView photoImageview;

    public ViewProblemPhotoFragment() {}

    public static ViewProblemPhotoFragment newInstance() { return new ViewProblemPhotoFragment(); }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tells the presenter to drop its reference to this fragment.
        presenter.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must be built before initializeUI, whose click listeners call it.
        presenter = new ViewProblemPhotoPresenter(getContext(), this);
        bookTypeface = UIUtils.getBookTypeface(getContext());
        blackTypeface = UIUtils.getBlackTypeface(getContext());

        View view = inflater.inflate(R.layout.viewproblemphoto_fragment, container, false);

        initializeUI(view);

        return view;
    }

    private void initializeUI(View view) {
        // Declared final so the anonymous listener can refer to it.
        final Button retakeButton = (Button) view.findViewById(R.id.viewproblemphoto_retake_button);
        retakeButton.setTypeface(blackTypeface);
        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.retake();
            }
        });

        final Button useButton = (Button) view.findViewById(R.id.viewproblemphoto_use_button);
        useButton.setTypeface(blackTypeface);
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.use();
                // Disabling the button after the first click blocks further taps, on top of the
                // presenter's own firstClick flag.
                useButton.setEnabled(false);
            }
        });

        photoImageview = view.findViewById(R.id.viewproblemphoto_photo_imageview);
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so photoImageview exists when the presenter calls showPhoto.
        presenter.onStart();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // View Contract methods
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void goBackToRetakePhoto() {
        // Uses the activity's back handling to return to the previous screen instead of starting a
        // new activity, unlike goToReportProblem.
        getActivity().onBackPressed();
    }

    @Override
    public void goToReportProblem() {
        Intent activityChangeIntent = new Intent(getActivity(), ReportProblemActivity.class);
        getActivity().startActivity(activityChangeIntent);
        // Finishing the host removes this screen from the back stack, so pressing back on the
        // report screen skips it.
        getActivity().finish();
    }

    @Override
    public void showPhoto(@NonNull Bitmap bitMapFromStorage) {
        Bitmap photoBitmap = resizeImageToShow(bitMapFromStorage);
        Log.d(DEBUG_TAG, "Showing the photo from camera.");
        photoImageview.setImageBitmap(photoBitmap);
    }

    /**
     * Scales so the longer side becomes 2048 while keeping the aspect ratio. For example,
     * 1536x4096 has ratios 0.75 and 2.0, both sides are divided by 2.0, and the result is
     * 768x2048. Images within 2048 on both sides are returned as they are.
     */
    private Bitmap resizeImageToShow(Bitmap photoBitmap) {
        int newWidth;
        int newHeight;

        if (photoBitmap.getWidth() > 2048 || photoBitmap.getHeight() > 2048) {
            double widthRatio = (double) photoBitmap.getWidth() / 2048f;
            double heightRatio = (double) photoBitmap.getHeight() / 2048f;
            double scalingRatio = Math.max(widthRatio, heightRatio);

            newWidth = (int) (photoBitmap.getWidth() / scalingRatio);
            newHeight = (int) (photoBitmap.getHeight() / scalingRatio);

            Log.d(DEBUG_TAG, String.format("Resize touching image to %d %d.", newWidth, newHeight));

            photoBitmap = Bitmap.createScaledBitmap(photoBitmap, newWidth, newHeight, false);
        }
        return photoBitmap;
    }

}
