/*
 * Runs the Report a Problem screen. It builds the form and the bottom tab bar, turns each click
 * into a call on a presenter it creates in onCreateView, and carries out the presenter's answers
 * by filling fields, swapping the loading and error layouts, or starting another activity. The
 * comment and radio state is copied into a ReportProblemFormValues when sending or taking a photo.
 * A gallery pick comes back through onActivityResult and reaches the presenter as a file path
 * through addPhoto. Storage permission is requested when the initial values are shown, and only a
 * denial is reported back. Touches forwarded by the host activity clear the error banner, and
 * onDestroyView tells the presenter to stop.
 */
package com.dalsato.mobilelogistics.userinterface.reportproblem;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.highlevelmanagers.problemphotos.ProblemPhoto;
import com.dalsato.mobilelogistics.userinterface.common.BaseActivity;
import com.dalsato.mobilelogistics.userinterface.common.UIUtils;
import com.dalsato.mobilelogistics.userinterface.home.HomeActivity;
import com.dalsato.mobilelogistics.userinterface.login.LoginActivity;
import com.dalsato.mobilelogistics.userinterface.problemphoto.ProblemPhotoActivity;

import java.util.ArrayList;

/**
 *
 * This is the Report a Problem Fragment
 */

public class ReportProblemFragment extends Fragment implements ReportProblemContract.View, BaseActivity.OnTouchListener {

    private ReportProblemContract.Presenter presenter;

    /**
     * Request code for the gallery pick started in showSelectFromGallery. onActivityResult reacts
     * only to results carrying this code.
     */
    private static final int RESULT_GALLERY = 0;


    /**
     * Both permissions are requested together. verifyStoragePermissions checks only WRITE, and
     * onRequestPermissionsResult inspects only the first result, which belongs to READ because of
     * this order.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Request code passed onRequestPermissionsResult();
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;


    private TextView homeTabText;
    private TextView discountsTabText;
    private TextView settingsTabText;
    private TextView assignmentsTabText;

    private ImageView homeTabImg;
    private ImageView discountsTabImg;
    private ImageView settingsTabImg;
    private ImageView assignmentsTabImg;

    private LinearLayout homeBottomBar;

    private RadioButton radioYes;
    private RadioButton radioNo;
    private EditText commentEditText;


    private Button tcPhoneNumberButton;
    private TextView referenceLoadidText;


    private RecyclerView photoRecyclerView;
    private RecyclerView.LayoutManager photoRecyclerLayout;
    private ReportProblemPhotoAdapter photoRecyclerAdapter;


    private RelativeLayout reportProblemLayout;
    private RelativeLayout progressLayout;
    private TextView errorBanner;

    /**
     * Takes no arguments, so there is no state to carry across recreation. The presenter is built
     * later, in onCreateView.
     */
    static public ReportProblemFragment newInstance() {
        return new ReportProblemFragment();
    }

    // the book and black typefaces used for the texts and buttons of this screen
    private Typeface bookTypeface;
    private Typeface blackTypeface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must run before initializeUI, because initializeRecyclerView hands this presenter to the
        // photo adapter. If it ran later, the adapter would receive null. A new presenter is made
        // each time the view is recreated.
        presenter = new ReportProblemPresenter(getContext(), this);


        // Both typefaces are loaded before inflating, because initializeUI applies them to almost
        // every label and button.
        bookTypeface = UIUtils.getBookTypeface(getContext());

        blackTypeface = UIUtils.getBlackTypeface(getContext());

        View view = inflater.inflate(R.layout.reportproblem_fragment, container, false);

        initializeUI(view);
        return view;
    }

    /**
     * Looks up each view, applies a typeface, and wires every button to one presenter call. The
     * click handlers read the presenter field when clicked, not when created. The method finishes
     * by hiding the keyboard and setting up the photo list.
     */
    private void initializeUI(View view) {

        /*
         * Top Views
         */

        reportProblemLayout = (RelativeLayout) view.findViewById(R.id.reportproblem_relativelayout);

        progressLayout = (RelativeLayout) view.findViewById(R.id.reportproblem_progressbar_layout);

        errorBanner = (TextView) view.findViewById(R.id.reportproblem_errorbanner_textview);
        errorBanner.setTypeface(blackTypeface);

        TextView titleText  = (TextView) view.findViewById(R.id.reportproblem_title_textview);
        titleText.setTypeface(blackTypeface);

        TextView mainText = (TextView) view.findViewById(R.id.reportproblem_maintext_textview);
        mainText.setTypeface(bookTypeface);

        TextView checkboxText = (TextView) view.findViewById(R.id.reportproblem_checkboxtext_textview);
        checkboxText.setTypeface(blackTypeface);

        radioYes = (RadioButton) view.findViewById(R.id.reportproblem_yes_checkbox);
        radioYes.setTypeface(bookTypeface);

        radioNo = (RadioButton) view.findViewById(R.id.reportproblem_no_checkbox);
        radioNo.setTypeface(bookTypeface);

        commentEditText = (EditText) view.findViewById(R.id.reportproblem_comments_edittext);
        // Gives the keyboard a Done action instead of a newline key on the comments box.
        commentEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        commentEditText.setTypeface(bookTypeface);

        TextView cameraText = (TextView) view.findViewById(R.id.reportproblem_cameratext_textview);
        cameraText.setTypeface(bookTypeface);

        TextView needToText  = (TextView) view.findViewById(R.id.reportproblem_needto_textview);
        needToText.setTypeface(bookTypeface);

        tcPhoneNumberButton = (Button) view.findViewById(R.id.reportproblem_phonenumber_button);
        tcPhoneNumberButton.setTypeface(blackTypeface);

        tcPhoneNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.callSupport();
            }
        });



        TextView toCallText = (TextView) view.findViewById(R.id.reportproblem_tocall_textview);
        toCallText.setTypeface(bookTypeface);

        referenceLoadidText = (TextView) view.findViewById(R.id.reportproblem_reference_textview);
        referenceLoadidText.setTypeface(bookTypeface);


        Button backButton = (Button) view.findViewById(R.id.reportproblem_back_button);
        backButton.setTypeface(blackTypeface);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.back();
            }
        });

        Button sendButton = (Button) view.findViewById(R.id.reportproblem_send_button);
        sendButton.setTypeface(blackTypeface);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // create the form values to send to the presenter
                ReportProblemFormValues reportProblemFormValues = new ReportProblemFormValues();

                // put the values in the holder
                reportProblemFormValues.comments = commentEditText.getText().toString();
                // Marks the question as answered if either radio is checked. Neither checked gives
                // selected false with the value left at false. No gives true and false. Yes gives
                // true and true. If both were checked, Yes would win because it is assigned last.
                reportProblemFormValues.completedAssignmentSelected = radioNo.isChecked() || radioYes.isChecked();
                if(radioNo.isChecked()) {
                    reportProblemFormValues.completedAssignmentValue = false;
                }
                if(radioYes.isChecked()) {
                    reportProblemFormValues.completedAssignmentValue = true;
                }

                // send the values to the presenter
                presenter.send(reportProblemFormValues);
            }
        });

        // Tapping the camera area does not open a picker here. It asks the presenter, which is
        // expected to answer with showOptions.
        LinearLayout cameraIconLayout = (LinearLayout) view.findViewById(R.id.reportproblem_photo_relativelayout);
        cameraIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.options();
            }
        });


        /*
         * Bottom Views
         */


        homeTabText = (TextView) view.findViewById(R.id.home_tabbar_home_text);
        homeTabText.setTypeface(bookTypeface);

        discountsTabText = (TextView) view.findViewById(R.id.home_tabbar_discounts_text);
        discountsTabText.setTypeface(bookTypeface);

        settingsTabText = (TextView) view.findViewById(R.id.home_tabbar_settings_text);
        settingsTabText.setTypeface(bookTypeface);

        assignmentsTabText = (TextView) view.findViewById(R.id.home_tabbar_assignments_text);
        assignmentsTabText.setTypeface(bookTypeface);

        homeTabImg = (ImageView) view.findViewById(R.id.home_tabbar_home_img);
        discountsTabImg = (ImageView) view.findViewById(R.id.home_tabbar_discounts_img);
        settingsTabImg = (ImageView) view.findViewById(R.id.home_tabbar_settings_img);
        assignmentsTabImg = (ImageView) view.findViewById(R.id.home_tabbar_assignments_img);

        homeBottomBar = (LinearLayout) view.findViewById(R.id.home_botton_bar);


        LinearLayout homeTabButton = (LinearLayout) view.findViewById(R.id.home_tabbar_home_button);
        homeTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                presenter.home();
            }
        });



        LinearLayout discountsTabButton = (LinearLayout) view.findViewById(R.id.home_tabbar_discounts_button);
        discountsTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.supplierDiscounts();
            }
        });


        LinearLayout assignmentsTabButton = (LinearLayout) view.findViewById(R.id.home_tabbar_assignment_button);
        assignmentsTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.assignments();
            }
        });



        LinearLayout settingsTabButton = (LinearLayout) view.findViewById(R.id.home_tabbar_settings_button);
        settingsTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                presenter.settings();
            }
        });

        // Hides the keyboard only if the activity already has a focused view. Otherwise this call
        // does nothing.
        hideSoftKeyboard();


        initializeRecyclerView(view);
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Sets up a horizontal, non-reversed strip of photo thumbnails. The adapter gets the presenter
     * built in onCreateView, and later data arrives through refreshPhotoThumbnails.
     */
    private void initializeRecyclerView(View view) {
        photoRecyclerView = (RecyclerView) view.findViewById(R.id.reportproblem_recyclerview);
        photoRecyclerLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        photoRecyclerAdapter = new ReportProblemPhotoAdapter(getActivity());
        photoRecyclerAdapter.setPresenter(presenter);
        photoRecyclerView.setLayoutManager(photoRecyclerLayout);
        photoRecyclerView.setAdapter(photoRecyclerAdapter);
    }

    @Override
    public boolean isActive() {
        // The view counts as active only while the fragment is attached to an activity.
        return isAdded();
    }

    /**
     * Back goes to the home screen, the same as goToHome. Calling finish removes the host
     * activity, so pressing Back from home does not return here.
     */
    @Override
    public void goBack() {
        // switch to the home activity
        Intent activityChangeIntent = new Intent(getActivity(), HomeActivity.class);
        getActivity().startActivity(activityChangeIntent); // take the user to the home screen
        getActivity().finish();
    }


    @Override
    public void goToHome() {
        // switch to the home activity
        Intent activityChangeIntent = new Intent(getActivity(), HomeActivity.class);
        getActivity().startActivity(activityChangeIntent); // take the user to the home screen
        getActivity().finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    /**
     * Uses whatever text the support button shows as the number. For example, a button reading
     * 1234 gives tel:1234. The dialler opens without placing the call.
     */
    @Override
    public void goToCallSupport() {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + tcPhoneNumberButton.getText()));

        // If no installed app can handle ACTION_DIAL, nothing happens and no error is shown.
        if (callIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(callIntent);
        }

    }

    @Override
    public void showLoading() {
        // Loading and the form are mutually exclusive: the form is removed from layout while the
        // progress layout shows. hideLoading reverses this.
        reportProblemLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showInitialValues(String tcPhoneNumber, String loadId) {
        tcPhoneNumberButton.setText(tcPhoneNumber);
        referenceLoadidText.setText(loadId);

        // Each time initial values are shown, the permission is checked and requested again if it
        // is still missing.
        verifyStoragePermissions(getActivity()); // done here to ask the photo permission when this loads.
    }

    @Override
    public void hideLoading() {
        reportProblemLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideSoftKeyboard() {


        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Fills the form only where the snapshot has content, leaving other fields as they are. A null
     * or empty comment keeps the current text, and an unanswered question leaves both radios
     * untouched.
     */
    @Override
    public void showFormValues(ReportProblemFormValues reportProblemFormValues) {


        if(reportProblemFormValues.comments != null) {
            if(!reportProblemFormValues.comments.isEmpty()) {
                commentEditText.setText(reportProblemFormValues.comments);
            }
        }

        if(reportProblemFormValues.completedAssignmentSelected) {

            if(reportProblemFormValues.completedAssignmentValue) {

                radioYes.setChecked(true);
            } else {
                radioNo.setChecked(true);
            }
        }

        // Asks the window to keep the soft keyboard hidden after the text is restored.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    public void refreshPhotoThumbnails(ArrayList<ProblemPhoto> photos) {
        // The adapter replaces its list with these photos.
        photoRecyclerAdapter.newData(photos);
    }

    /**
     * Builds a three-item dialog: take photo, library and cancel. The choice arrives as a
     * zero-based index.
     */
    @Override
    public void showOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String [] options = {getContext().getResources().getString(R.string.reportproblem_option_take_photo),
                getContext().getResources().getString(R.string.reportproblem_option_library),
                getContext().getResources().getString(R.string.reportproblem_option_cancel)};

        builder.setTitle(getContext().getResources().getString(R.string.reportproblem_option_title))
                .setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Index 2, cancel, matches no case, so picking it makes no presenter call.
                        switch (which) {

                            case 0:
                                // Copies the form exactly as the send button does, so typed
                                // comments and the radio answer go with the photo request.
                                ReportProblemFormValues reportProblemFormValues = new ReportProblemFormValues();

                                // put the values in the holder
                                reportProblemFormValues.comments = commentEditText.getText().toString();
                                reportProblemFormValues.completedAssignmentSelected = radioNo.isChecked() || radioYes.isChecked();
                                if(radioNo.isChecked()) {
                                    reportProblemFormValues.completedAssignmentValue = false;
                                }
                                if(radioYes.isChecked()) {
                                    reportProblemFormValues.completedAssignmentValue = true;
                                }

                                // send the values to the presenter
                                presenter.takePhoto(reportProblemFormValues);

                                break;
                            case 1:
                                presenter.openLibrary();

                                break;
                        }

                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void showSelectFromGallery() {
        // Picks from the shared external image store. The chosen item comes back as a content Uri
        // in onActivityResult.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(pickIntent, RESULT_GALLERY);

    }

    /**
     * Unlike the other navigation methods, this one does not finish the host activity, so the
     * photo screen returns to this form.
     */
    @Override
    public void goToTakePhoto() {
        // switch to the problem photo activity
        Intent activityChangeIntent = new Intent(getActivity(), ProblemPhotoActivity.class);
        getActivity().startActivity(activityChangeIntent); // take the user to the problem photo screen
    }

    @Override
    public void showError(String errorString) {
        errorBanner.setText(errorString);
        errorBanner.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideError() {
        errorBanner.setVisibility(View.GONE);
    }

    @Override
    public void goToLogin() {
        // The host is finished, so Back from login does not reopen this screen.
        Intent activityChangeIntent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(activityChangeIntent); // take the user to the login screen
        getActivity().finish();
    }

    @Override
    public void goToDiscounts() {
        // goToDiscounts, goToAssignments and goToSettings all start HomeActivity exactly as
        // goToHome does. No extra in the intent picks a tab.
        Intent activityChangeIntent = new Intent(getActivity(), HomeActivity.class);
        getActivity().startActivity(activityChangeIntent); // take the user to the home screen
        getActivity().finish();
    }

    @Override
    public void goToAssignments() {
        Intent activityChangeIntent = new Intent(getActivity(), HomeActivity.class);
        getActivity().startActivity(activityChangeIntent); // take the user to the home screen
        getActivity().finish();
    }

    @Override
    public void goToSettings() {
        Intent activityChangeIntent = new Intent(getActivity(), HomeActivity.class);
        getActivity().startActivity(activityChangeIntent); // take the user to the home screen
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and cancelled picks, so backing out of the gallery adds
        // nothing.
        if (requestCode == RESULT_GALLERY && resultCode == Activity.RESULT_OK) {

            Uri photosUri = data.getData();

            // the column holding the file path of the picked image

            String [] filePathColumn = new String[]{MediaStore.Images.Media.DATA};

            // Resolves the picked Uri to a file path through the DATA column, because addPhoto
            // takes a path rather than a Uri.
            Cursor cursor = getActivity().getContentResolver().query(photosUri, filePathColumn, null, null, null);
            // A null cursor, an empty result or a missing column each end without calling
            // addPhoto.
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (columnIndex >= 0) {
                    String picturePath = cursor.getString(columnIndex);
                    presenter.addPhoto(picturePath);
                    Log.d("ReportProblemFragment", picturePath);
                }
            }
            // Closed on every branch, whether or not a path was read.
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Checks if the app has permission to write to device storage.
     *
     * If the app does not has permission then the user will be prompted to grant permissions.
     */

    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Asks for both storage permissions whenever write permission is missing, including after
        // an earlier denial.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Handles only the storage request. Any other request code falls out of the switch with no
        // action.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:

                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {

                    // Only an explicit denial of the first permission reaches the presenter. An
                    // empty result array means the request was cancelled and goes to the
                    // superclass instead.
                    presenter.writePermissionDenied();

                } else {
                    // permission was granted or the request was cancelled
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

                }
                return;
            }
        }

    /**
     * Called by the host activity for touches on the screen. Any touch asks the presenter to
     * dismiss the error banner.
     */
    @Override
    public void onTouch(MotionEvent ev) {
        // Touches can arrive before onCreateView has built the presenter, so the null check
        // prevents a crash.
        if(presenter != null) {
            presenter.acknowledgeError();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the presenter after the view is torn down. A fresh presenter is built if
        // onCreateView runs again.
        presenter.onDestroy();
    }
}
