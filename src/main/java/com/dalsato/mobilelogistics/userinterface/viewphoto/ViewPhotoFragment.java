/*
 * Shows the latest document page photo with load details and retake and done buttons. onCreateView
 * builds a new ViewPhotoPresenter and wires the buttons to it. onStart then lets the presenter
 * push the title, subtitle and bitmap back through the View methods. Photos larger than 2048
 * pixels on either side are scaled down before display. Each navigation method starts another
 * activity and finishes the host, and onDestroyView releases the presenter's reference to this
 * view.
 */
package com.dalsato.mobilelogistics.userinterface.viewphoto;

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
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;
import com.dalsato.mobilelogistics.userinterface.documentpages.DocumentPagesActivity;
import com.dalsato.mobilelogistics.userinterface.takephoto.TakePhotoActivity;

public class ViewPhotoFragment extends Fragment implements ViewPhotoContract.View {
    private final String DEBUG_TAG = "ViewPhotoFragment";
    /**
     * Created in onCreateView, so it is set before onStart, the click listeners and onDestroyView
     * use it; a new presenter is made each time the view is rebuilt.
     */
    private ViewPhotoContract.Presenter presenter;

    /**
     * Loaded on each view creation from UIUtils; the black typeface goes on the buttons and the
     * book typeface on the text labels.
     */
    private Typeface blackTypeface, bookTypeface;

    private TextView titleTextView;
    private TextView subtitleTextView;
    private ImageView photoImageview;

    public ViewPhotoFragment() {
    }

    public static ViewPhotoFragment newInstance() {
        return new ViewPhotoFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the presenter's pointer to this fragment so it stops calling into a view that no
        // longer exists.
        presenter.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The presenter must exist before initializeUI runs, because the click listeners it
        // installs call the presenter.
        presenter = new ViewPhotoPresenter(getContext(), this);
        bookTypeface = UIUtils.getBookTypeface(getContext());
        blackTypeface = UIUtils.getBlackTypeface(getContext());

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.viewphoto_fragment, container, false);

        initializeUI(view);

        return view;
    }

    /**
     * Looks up the widgets in the inflated layout, applies the typefaces and stores the text and
     * image views. showLoadData and showPhoto later fill these views, so this must run first.
     */
    private void initializeUI(View view) {
        Button retakeButton = (Button) view.findViewById(R.id.viewphoto_retake_button);
        retakeButton.setTypeface(blackTypeface);
        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.retake();
            }
        });

        Button doneButton = (Button) view.findViewById(R.id.viewphoto_done_button);
        doneButton.setTypeface(blackTypeface);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.done();
            }
        });

        titleTextView = view.findViewById(R.id.viewphoto_title_textiew);
        titleTextView.setTypeface(bookTypeface);

        subtitleTextView = view.findViewById(R.id.viewphoto_subtitle_textiew);
        subtitleTextView.setTypeface(bookTypeface);

        photoImageview = view.findViewById(R.id.viewphoto_photo_imageview);
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks the presenter to load and show data each time the fragment becomes visible, after
        // onCreateView has created the views.
        presenter.onStart();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // View Contract methods
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void showLoadData(@NonNull String title, @NonNull String subtitle) {
        titleTextView.setText(title);
        subtitleTextView.setText(subtitle);
    }

    @Override
    public void goBackToRetakePhoto() {
        // Finishing the current activity removes the review screen from the back stack, so
        // pressing back on the camera screen does not return here.
        Intent activityChangeIntent = new Intent(getActivity(), TakePhotoActivity.class);
        getActivity().startActivity(activityChangeIntent);
        getActivity().finish();
    }

    @Override
    public void goTakeNewPhoto() {
        // Same target as goBackToRetakePhoto; the presenter differs only in what it changes in the
        // document store before calling.
        Intent activityChangeIntent = new Intent(getActivity(), TakePhotoActivity.class);
        getActivity().startActivity(activityChangeIntent);
        getActivity().finish();
    }

    @Override
    public void goToDocumentPages() {
        Intent activityChangeIntent = new Intent(getActivity(), DocumentPagesActivity.class);
        getActivity().startActivity(activityChangeIntent);
        getActivity().finish();
    }

    @Override
    public void showPhoto(@NonNull Bitmap bitMapFromStorage) {
        // The original bitmap is used unchanged when both sides are within 2048; otherwise a
        // scaled copy is shown.
        Bitmap photoBitmap = resizeImageToShow(bitMapFromStorage);
        Log.d(DEBUG_TAG, "Showing the photo from camera.");
        photoImageview.setImageBitmap(photoBitmap);
    }

    /**
     * Keeps the aspect ratio by dividing both sides by the larger of the two ratios to 2048, so
     * the longer side lands on 2048. For example, 4096x3072 gives ratios 2.0 and 1.5, both sides
     * are divided by 2.0, and the result is 2048x1536.
     */
    private Bitmap resizeImageToShow(Bitmap photoBitmap) {
        int newWidth;
        int newHeight;

        if (photoBitmap.getWidth() > 2048 || photoBitmap.getHeight() > 2048) {
            double widthRatio = (double) photoBitmap.getWidth() / 2048f;
            double heightRatio = (double) photoBitmap.getHeight() / 2048f;
            double scalingRatio = Math.max(widthRatio, heightRatio);

            // Casting to int truncates: 3000x1000 uses the ratio 1.46484375 and becomes 2048x682.
            newWidth = (int) (photoBitmap.getWidth() / scalingRatio);
            newHeight = (int) (photoBitmap.getHeight() / scalingRatio);

            Log.d(DEBUG_TAG, String.format("Resize touching image to %d %d.", newWidth, newHeight));

            // The last argument turns filtering off during scaling.
            photoBitmap = Bitmap.createScaledBitmap(photoBitmap, newWidth, newHeight, false);
        }
        return photoBitmap;
    }

}
