/*
 * Runs the app's document-photo and problem-report flows end to end under Robolectric, checking
 * both the screens and the load JSON that the backend returns over HTTP. Each step clicks a view
 * and pumps the main looper. The next activity is then built from the intent the shadow
 * application recorded, and its ActivityController is kept in `screens`, so that closeFinished can
 * later pause, stop and destroy screens that have finished. Pictures come from the JpegCamera
 * shadow and the Gallery content provider. Setup order matters: permissions and the media provider
 * are set up before signIn, and the camera feature after it.
 */
package com.dalsato.mobilelogistics.userinterface;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsato.mobilelogistics.BackendTestCase;
import com.dalsato.mobilelogistics.R;
import com.dalsato.mobilelogistics.userinterface.common.HomeNavigationNotifications;
import com.dalsato.mobilelogistics.userinterface.documentpages.DocumentPagesActivity;
import com.dalsato.mobilelogistics.userinterface.home.ConfirmationFragment;
import com.dalsato.mobilelogistics.userinterface.home.DocumentsSummaryFragment;
import com.dalsato.mobilelogistics.userinterface.home.HomeActivity;
import com.dalsato.mobilelogistics.userinterface.home.HomeNavigationState;
import com.dalsato.mobilelogistics.userinterface.home.LoadDetailsFragment;
import com.dalsato.mobilelogistics.userinterface.home.NoActiveLoadFragment;
import com.dalsato.mobilelogistics.userinterface.home.SelectDocumentFragment;
import com.dalsato.mobilelogistics.userinterface.home.UploadDocumentsFragment;
import com.dalsato.mobilelogistics.userinterface.problemphoto.ProblemPhotoActivity;
import com.dalsato.mobilelogistics.userinterface.reportproblem.ReportProblemActivity;
import com.dalsato.mobilelogistics.userinterface.takephoto.TakePhotoActivity;
import com.dalsato.mobilelogistics.userinterface.viewphoto.ViewPhotoActivity;
import com.dalsato.mobilelogistics.userinterface.viewproblemphoto.ViewProblemPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Document photos and their upload, and problem reports with photos, from Home, against the backend
 * stand-in started with a load at its last stop (201) and a finished one (103).
 */
@Config(shadows = DocumentJobsTest.JpegCamera.class)
public class DocumentJobsTest extends BackendTestCase {

    /** The device camera: a real JPEG for each picture, focus answered at once, parameters copied out as a device does. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The last Parameters object handed to setParameters. It is static so tests can read it
         * through the class without reaching the shadow instance, and nothing here resets it
         * between tests.
         */
        static Camera.Parameters applied;
        /**
         * Robolectric injects the Camera this shadow belongs to. Every callback receives that same
         * Camera, so the app sees the camera it opened.
         */
        @RealObject private Camera camera;

        /**
         * The shutter and raw callbacks are never invoked. Only the jpeg callback runs,
         * synchronously, with an 8x8 bitmap compressed at quality 90, so the app's picture
         * handling finishes inside the click that triggered it.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }

        /**
         * Reports a successful focus synchronously, so a flow that shoots after focusing takes its
         * picture within the same click.
         */
        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            callback.onAutoFocus(true, camera);
        }

        /**
         * Builds a new Parameters through reflection and fills it from a flatten/unflatten round
         * trip of the shadow's own values. Edits the app makes to the returned object therefore
         * reach the camera only through setParameters, and a flash mode read from `applied`
         * reflects what the app actually applied.
         */
        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                    ReflectionHelpers.ClassParameter.from(Camera.class, camera));
            copy.unflatten(super.getParameters().flatten());
            return copy;
        }

        /**
         * Delegates first so the shadow's stored parameters change, then keeps the very object the
         * app passed, for the flash-mode assertions.
         */
        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            super.setParameters(parameters);
            applied = parameters;
        }
    }

    /**
     * Every activity opened, in order. closeFinished walks this list, and the camera tests pause
     * and resume its last entry, which is the screen opened most recently.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * The seed file for the backend. resumedOnTheNextStart passes this same path when it starts
     * the server again.
     */
    @Override
    protected String seedPath() {
        return "src/test/resources/documents/seed.json";
    }

    /**
     * Permissions are granted before any screen exists, so the camera, location and storage checks
     * pass. This covers all tests except the one that denies CAMERA afterwards.
     */
    @Before
    public void signInWithCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Gallery.class, "media");
        signIn();
        // Only FEATURE_CAMERA_ANY is set here. A test gets the autofocus path only if it also sets
        // FEATURE_CAMERA_AUTOFOCUS itself.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    @Test
    public void documentsOfTheActiveLoadAreSentAndTheLoadCompleted() throws Exception {
        // TakePhoto: flash on, then the shutter with the preview running focuses and shoots.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        // Opened with autofocus available, so the shutter below goes through JpegCamera.autoFocus
        // before the picture is taken.
        TakePhotoActivity camera = documentCamera();
        click(camera, R.id.takephoto_flash_imagebutton);
        // The preview view is the first child of the review layout. The test calls surfaceCreated
        // on it itself so the activity starts the camera preview before the shutter.
        SurfaceView preview = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.takephoto_review_layout)).getChildAt(0);
        ((android.view.SurfaceHolder.Callback) preview).surfaceCreated(preview.getHolder());
        click(camera, R.id.takephoto_takephoto_button);
        // A single flash click from the screen's initial state must leave FLASH_MODE_ON in the
        // parameters the app applied.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, JpegCamera.applied.getFlashMode());

        // ViewPhoto shows it; retake replaces it; done shows the document's pages.
        ViewPhotoActivity photo = next(ViewPhotoActivity.class);
        assertNotNull(((ImageView) photo.findViewById(R.id.viewphoto_photo_imageview)).getDrawable());
        click(photo, R.id.viewphoto_retake_button);
        shoot(next(TakePhotoActivity.class));
        click(next(ViewPhotoActivity.class), R.id.viewphoto_done_button);
        DocumentPagesActivity pages = next(DocumentPagesActivity.class);
        // Retake replaced the photo rather than adding one, so the grid still holds exactly one
        // page.
        assertEquals(1, grid(pages).getAdapter().getCount());

        // Add a page, cancel one on the camera, add another, delete the first from the grid.
        click(pages, R.id.documentpages_addpage_button);
        shoot(next(TakePhotoActivity.class));
        click(next(ViewPhotoActivity.class), R.id.viewphoto_done_button);
        pages = next(DocumentPagesActivity.class);
        click(pages, R.id.documentpages_addpage_button);
        click(next(TakePhotoActivity.class), R.id.takephoto_cancel_imagebutton);
        pages = next(DocumentPagesActivity.class);
        // Pages: one from the first shot, plus one added; the cancelled camera adds none, giving
        // 2.
        assertEquals(2, grid(pages).getAdapter().getCount());
        click(pages, R.id.documentpages_addpage_button);
        shoot(next(TakePhotoActivity.class));
        click(next(ViewPhotoActivity.class), R.id.viewphoto_done_button);
        pages = next(DocumentPagesActivity.class);
        // getView(0, null, grid) inflates a fresh cell for position 0. Its delete icon removes the
        // first page, so the third added page brings the count from 3 back to 2.
        grid(pages).getAdapter().getView(0, null, grid(pages)).findViewById(R.id.documentpage_delete_imageview).performClick();
        assertEquals(2, grid(pages).getAdapter().getCount());
        click(pages, R.id.documentpages_done_button);

        // The summary lists the document with its page count; tapping it shows its pages.
        HomeActivity home = next(HomeActivity.class);
        RecyclerView list = showing(home, DocumentsSummaryFragment.class).getView().findViewById(R.id.documentssummary_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        // The plural page-count string formatted with 2 must match the row's text exactly.
        assertEquals(home.getString(R.string.documentsummary_pagecount_many, 2),
                ((TextView) row.findViewById(R.id.documentsummary_documentpages_textview)).getText().toString());
        row.performClick();
        // Idle lets the row click start the pages screen before next looks for it.
        idle();
        click(next(DocumentPagesActivity.class), R.id.documentpages_done_button);
        home = next(HomeActivity.class);
        showing(home, DocumentsSummaryFragment.class);

        // Send uploads the pages as the load's documents and shows the trip summary.
        click(home, R.id.documentssummary_sendtobnsfl_button);
        showing(home, ConfirmationFragment.class);
        // The confirmation shows "2" for the single document that has two pages.
        assertEquals("2", ((TextView) home.findViewById(R.id.confirmation_documents_number_textview)).getText().toString());
        // Page "2" appearing in the load means the last page reached the server. Only then does
        // the test check that page 1 was filed under ProofOfDelivery, the type at spinner position
        // 1.
        idleUntil("the pages uploaded", new Callable<Boolean>() {
            public Boolean call() throws Exception { return get("/driver/loads/201").contains("\"page\":\"2\""); }
        });
        String load = get("/driver/loads/201");
        assertTrue(load, load.contains("\"documentType\":\"ProofOfDelivery\",\"page\":\"1\""));
        // The load's local page directory is removed only after the upload, so this waits
        // separately from the pages check.
        idleUntil("the files deleted", new Callable<Boolean>() {
            public Boolean call() { return !new File(RuntimeEnvironment.getApplication().getFilesDir(), "Documents/201").exists(); }
        });

        // Complete finishes the load on the server and returns home.
        click(home, R.id.confirmation_complete_button);
        showing(home, NoActiveLoadFragment.class);
        // Only checks that finishedAt is now set to a value beginning with "20".
        assertTrue(get("/driver/loads/201").contains("\"finishedAt\":\"20"));
    }

    @Test
    public void theDocumentCameraKeepsOnePreviewUsesTheFlashWithoutAutofocusAndPutsBackTheCrashHandler() {
        // Captured before the camera screen exists, to check that the screen restores it once it
        // is destroyed.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The driver leaves the camera and comes back: one preview, of the camera opened again.
        TakePhotoActivity camera = documentCamera();
        // Pausing and resuming the camera's controller must release and reopen the camera. A
        // single child in the review layout shows that the old preview was removed before a new
        // one was added.
        screens.get(screens.size() - 1).pause().resume();
        assertEquals(1, ((ViewGroup) camera.findViewById(R.id.takephoto_review_layout)).getChildCount());

        // Without autofocus the picture is taken at once, with the flash chosen.
        click(camera, R.id.takephoto_flash_imagebutton);
        // No autofocus feature is set in this test, so the shutter takes the picture without any
        // focus call.
        shoot(camera);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, JpegCamera.applied.getFlashMode());

        // The camera screen gone, the crash handler is the one before it.
        next(ViewPhotoActivity.class);
        assertEquals(handler, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void theCameraPermissionDeniedOnceIsAskedForAgainByTheNextCameraScreen() {
        // CAMERA is denied and a rationale is marked as due. The camera screen must therefore ask
        // again, and the first permission in its last request must be CAMERA.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        TakePhotoActivity camera = documentCamera();
        assertNotNull(shadowOf(camera).getLastRequestedPermission());
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aDocumentAddedToAFinishedLoadIsSentAndListedInItsDetails() throws Exception {
        HomeActivity home = open(HomeActivity.class, null);
        showing(home, UploadDocumentsFragment.class);
        // Load 103 is the finished load. Its details start with the two documents in the seed.
        HomeNavigationNotifications.gotoLoadDetails(home, 103);
        RecyclerView documents = showing(home, LoadDetailsFragment.class).getView().findViewById(R.id.loaddetails_documents_recycler_view);
        assertEquals(2, documents.getAdapter().getItemCount());
        click(home, R.id.loaddetails_documents_adddocument_button);
        // Spinner position 2 is the type the server must then list as LaborReceipt.
        home = onePageDocument(home, 2);
        click(home, R.id.documentssummary_sendtobnsfl_button);

        // After sending a finished load's document, Home returns to that load's details rather
        // than to the confirmation.
        RecyclerView listed = showing(home, LoadDetailsFragment.class).getView().findViewById(R.id.loaddetails_documents_recycler_view);
        idleUntil("the document sent", new Callable<Boolean>() {
            public Boolean call() throws Exception { return get("/driver/loads/103").contains("\"documentType\":\"LaborReceipt\",\"page\":\"1\""); }
        });
        // A further idle delivers the refreshed list, growing from 2 to 3 documents, once the
        // server has the document.
        idle();
        assertEquals(3, listed.getAdapter().getItemCount());

        // That refresh left Home listening for location errors: location turned off is still shown.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertEquals(home.getString(R.string.home_error_location_services_disabled), text(home, R.id.home_errorbanner_textview));
    }

    @Test
    public void aFinishedLoadsDocumentLeftWithoutPagesReturnsToItsUploadScreenWithNoActiveLoad() {
        // Load 201 is finished first through the no-document path, so it is no longer active when
        // its details are opened.
        HomeActivity home = open(HomeActivity.class, null);
        showing(home, UploadDocumentsFragment.class);
        click(home, R.id.uploaddocuments_nodocument_button);
        showing(home, ConfirmationFragment.class);
        click(home, R.id.confirmation_complete_button);
        showing(home, NoActiveLoadFragment.class);

        HomeNavigationNotifications.gotoLoadDetails(home, 201);
        showing(home, LoadDetailsFragment.class);
        click(home, R.id.loaddetails_documents_adddocument_button);
        showing(home, SelectDocumentFragment.class);
        ((Spinner) home.findViewById(R.id.selectdocument_documenttype_spinner)).setSelection(1);
        idle();
        click(home, R.id.selectdocument_takephoto_button);
        shoot(next(TakePhotoActivity.class));
        click(next(ViewPhotoActivity.class), R.id.viewphoto_done_button);
        DocumentPagesActivity pages = next(DocumentPagesActivity.class);
        // Deleting the only page leaves the document empty. Done then returns to the upload screen
        // for load 201, named in the subtitle.
        grid(pages).getAdapter().getView(0, null, grid(pages)).findViewById(R.id.documentpage_delete_imageview).performClick();
        click(pages, R.id.documentpages_done_button);

        home = next(HomeActivity.class);
        showing(home, UploadDocumentsFragment.class);
        assertTrue(text(home, R.id.uploaddocuments_subtitle_textiew).contains("MG-201"));
    }

    @Test
    public void anInterruptedUploadResumesOnTheNextStart() throws Exception {
        twoDocumentsSentAsTheConnectionIsLost();
        resumedOnTheNextStart();
    }

    @Test
    public void anUploadInterruptedByTheAppEndingResumesWhenItStartsAgain() throws Exception {
        twoDocumentsSentAsTheConnectionIsLost();
        // Runs the application's onCreate again, as a fresh process start would, before the server
        // comes back.
        app().onCreate();
        // Signing in again passes the reminder screen, which forgets the home screen last shown.
        new HomeNavigationState(app()).removeStoredValues();
        resumedOnTheNextStart();
    }

    /** Two documents of the active load sent while the connection is lost; the driver then leaves the app. */
    private void twoDocumentsSentAsTheConnectionIsLost() {
        // Adds documents of types 1 and 2, one page each. The server is stopped before Send, so
        // the upload cannot complete.
        HomeActivity home = open(HomeActivity.class, null);
        showing(home, UploadDocumentsFragment.class);
        click(home, R.id.uploaddocuments_adddocument_button);
        home = onePageDocument(home, 1);
        click(home, R.id.documentssummary_adddocument_button);
        home = onePageDocument(home, 2);
        server.stop();
        click(home, R.id.documentssummary_sendtobnsfl_button);
        showing(home, ConfirmationFragment.class);
        // Waits until the uploader reports wasUploading, then finishes Home and destroys it, as
        // the driver leaving would.
        idleUntil("the upload stopped", new Callable<Boolean>() {
            public Boolean call() { return app().getDocumentsUploaderInterface().wasUploading(); }
        });
        home.finish();
        closeFinished();
    }

    /** With the connection back, Home's next start sends the stored pages and removes them. */
    private void resumedOnTheNextStart() throws Exception {
        // Restarts the server on the port parsed from the app's server_url, so the URL the app
        // already uses reaches it again.
        server = backend.BackendServer.start(seedPath(), new URL(app().getString(R.string.server_url)).getPort());
        signIn();
        // Opening Home is what restarts the upload. The wait needs both document types on the load
        // and the uploader no longer reporting wasUploading, and only then is the page directory
        // checked.
        open(HomeActivity.class, null);
        idleUntil("the pending pages uploaded", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                String load = get("/driver/loads/201");
                return load.contains("\"documentType\":\"ProofOfDelivery\"") && load.contains("\"documentType\":\"LaborReceipt\"")
                        && !app().getDocumentsUploaderInterface().wasUploading();
            }
        });
        assertTrue(!new File(app().getFilesDir(), "Documents/201").exists());
    }

    @Test
    public void aProblemIsReportedWithPhotosFromTheCameraAndTheGallery() throws Exception {
        HomeActivity home = open(HomeActivity.class, null);
        showing(home, UploadDocumentsFragment.class);
        click(home, R.id.home_drawer_reportproblem);
        ReportProblemActivity report = next(ReportProblemActivity.class);
        // The report screen names the active load as MG-201 in its reference line.
        assertEquals(report.getString(R.string.reportproblem_reference_lid, "MG-201"), text(report, R.id.reportproblem_reference_textview));
        // Registers an activity with a DEFAULT-category ACTION_DIAL filter for the tel scheme, so
        // the phone button's intent resolves and is recorded.
        ComponentName dialer = new ComponentName("dialer", "dialer.Dial");
        shadowOf(report.getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter dialing = new IntentFilter(Intent.ACTION_DIAL);
        dialing.addCategory(Intent.CATEGORY_DEFAULT);
        dialing.addDataScheme("tel");
        shadowOf(report.getPackageManager()).addIntentFilterForActivity(dialer, dialing);
        click(report, R.id.reportproblem_phonenumber_button);
        // The dial intent's data must be "tel:" followed by the number shown on the button.
        assertEquals("tel:" + text(report, R.id.reportproblem_phonenumber_button), started().getDataString());

        // A missing answer, then empty comments, each show their message.
        click(report, R.id.reportproblem_send_button);
        assertEquals(report.getString(R.string.reportproblem_error_assignmentcompleted_unselected), text(report, R.id.reportproblem_errorbanner_textview));
        ((RadioButton) report.findViewById(R.id.reportproblem_yes_checkbox)).setChecked(true);
        click(report, R.id.reportproblem_send_button);
        assertEquals(report.getString(R.string.reportproblem_error_comments_empty), text(report, R.id.reportproblem_errorbanner_textview));

        // A photo from the camera, retaken, then used; the form comes back as it was.
        ((EditText) report.findViewById(R.id.reportproblem_comments_edittext)).setText("Pallets crushed");
        // Option 0 is the camera entry of the photo dialog.
        option(report, 0);
        ProblemPhotoActivity camera = next(ProblemPhotoActivity.class);
        click(camera, R.id.problemphoto_takephoto_button);
        click(next(ViewProblemPhotoActivity.class), R.id.viewproblemphoto_retake_button);
        // Retake only closes the review screen and returns to the same camera activity, so the
        // test clicks `camera` again without opening a new screen.
        click(camera, R.id.problemphoto_takephoto_button);
        click(next(ViewProblemPhotoActivity.class), R.id.viewproblemphoto_use_button);
        report = next(ReportProblemActivity.class);
        // The comments typed before leaving for the camera survive the round trip.
        assertEquals("Pallets crushed", text(report, R.id.reportproblem_comments_edittext));

        // Two from the gallery; one deleted from the strip.
        for (int i = 0; i < 2; i++) {
            fromGallery(report, i);
        }
        RecyclerView strip = (RecyclerView) report.findViewById(R.id.reportproblem_recyclerview);
        // One camera photo plus two gallery photos gives 3. Deleting the row at position 2 leaves
        // 2.
        assertEquals(3, strip.getAdapter().getItemCount());
        row(strip, 2).findViewById(R.id.reportproblem_photodelete_imageview).performClick();
        assertEquals(2, strip.getAdapter().getItemCount());

        // Send creates, illustrates and submits the alert, then clears the form and goes home.
        click(report, R.id.reportproblem_send_button);
        next(HomeActivity.class);
        // After sending, the app's problem-photo store holds no photos and its comments are
        // cleared to null.
        assertEquals(false, app().getProblemPhotoInterface().hasAnyPhoto());
        assertNull(app().getProblemPhotoInterface().getComments());
    }

    @Test
    public void aReportStillBeingSentWhenTheDriverLeavesIsSubmittedWithoutTheScreen() {
        HomeActivity home = open(HomeActivity.class, null);
        showing(home, UploadDocumentsFragment.class);
        click(home, R.id.home_drawer_reportproblem);
        final ReportProblemActivity report = next(ReportProblemActivity.class);
        ((RadioButton) report.findViewById(R.id.reportproblem_no_checkbox)).setChecked(true);
        ((EditText) report.findViewById(R.id.reportproblem_comments_edittext)).setText("Dock closed");
        // The driver sends, then presses Back before the answer comes.
        assertEquals(0, await("LoadCriticalAlertSubmit", new Runnable() {
            public void run() {
                report.findViewById(R.id.reportproblem_send_button).performClick();
                report.onBackPressed();
                closeFinished();
            }
        }));
        assertTrue(report.isDestroyed());
    }

    @Test
    public void theProblemCameraKeepsOnePreviewUsesTheFlashWithoutAutofocusAndPutsBackTheCrashHandler() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        HomeActivity home = open(HomeActivity.class, null);
        showing(home, UploadDocumentsFragment.class);
        click(home, R.id.home_drawer_reportproblem);
        option(next(ReportProblemActivity.class), 0);

        // The driver leaves the camera and comes back: one preview, of the camera opened again.
        ProblemPhotoActivity camera = next(ProblemPhotoActivity.class);
        // Pauses and resumes the problem camera, the last controller, to check that exactly one
        // preview is left in its layout.
        screens.get(screens.size() - 1).pause().resume();
        assertEquals(1, ((ViewGroup) camera.findViewById(R.id.problemphoto_review_layout)).getChildCount());

        // Without autofocus the picture is taken at once, with the flash chosen.
        click(camera, R.id.problemphoto_flash_imagebutton);
        // No autofocus is set, so the picture is taken at once, with the flash the app applied.
        click(camera, R.id.problemphoto_takephoto_button);
        assertEquals(Camera.Parameters.FLASH_MODE_ON, JpegCamera.applied.getFlashMode());

        // Retake, then cancel: the camera screen gone, the crash handler is the one before it.
        click(next(ViewProblemPhotoActivity.class), R.id.viewproblemphoto_retake_button);
        // Retake returned to this same camera. Cancel then ends it, and reopening the report
        // destroys it before the handler check.
        click(camera, R.id.problemphoto_cancel_imagebutton);
        next(ReportProblemActivity.class);
        assertEquals(handler, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void aPhotoThatCannotBeSentShowsTheErrorAndBackClearsTheForm() {
        HomeActivity home = open(HomeActivity.class, null);
        showing(home, UploadDocumentsFragment.class);
        click(home, R.id.home_drawer_reportproblem);
        ReportProblemActivity report = next(ReportProblemActivity.class);
        ((RadioButton) report.findViewById(R.id.reportproblem_no_checkbox)).setChecked(true);
        ((EditText) report.findViewById(R.id.reportproblem_comments_edittext)).setText("Late at the dock");
        option(report, 0);
        ProblemPhotoActivity camera = next(ProblemPhotoActivity.class);
        click(camera, R.id.problemphoto_takephoto_button);
        click(next(ViewProblemPhotoActivity.class), R.id.viewproblemphoto_use_button);
        report = next(ReportProblemActivity.class);
        // Deleting the stored photo file makes the send fail. The assertion confirms that the file
        // existed and was removed.
        assertTrue(app().getProblemPhotoInterface().getPhotos().get(0).getPath().delete());

        click(report, R.id.reportproblem_send_button);
        final ReportProblemActivity sending = report;
        idleUntil("the error shown", new Callable<Boolean>() {
            public Boolean call() { return sending.findViewById(R.id.reportproblem_errorbanner_textview).getVisibility() == View.VISIBLE; }
        });
        // After the failure the form layout stays visible, so the driver can still edit or leave.
        assertEquals(View.VISIBLE, report.findViewById(R.id.reportproblem_relativelayout).getVisibility());

        // Back after a failed send must still empty the photo store and comments once Home opens.
        report.findViewById(R.id.reportproblem_back_button).performClick();
        idle();
        next(HomeActivity.class);
        assertEquals(false, app().getProblemPhotoInterface().hasAnyPhoto());
        assertNull(app().getProblemPhotoInterface().getComments());
    }

    @Test
    public void aProblemReportWhosePhotoUploadStoppedSendsThePhotosLeftWhenHomeStarts() throws Exception {
        HomeActivity home = open(HomeActivity.class, null);
        showing(home, UploadDocumentsFragment.class);
        click(home, R.id.home_drawer_reportproblem);
        final ReportProblemActivity report = next(ReportProblemActivity.class);
        ((RadioButton) report.findViewById(R.id.reportproblem_no_checkbox)).setChecked(true);
        ((EditText) report.findViewById(R.id.reportproblem_comments_edittext)).setText("Seal broken");
        for (int i = 0; i < 2; i++) {
            fromGallery(report, i);
        }
        // The alert is created, then the upload stops at the first photo, which is empty: the server refuses it.
        new FileOutputStream(app().getProblemPhotoInterface().getPhotos().get(0).getPath()).close();
        click(report, R.id.reportproblem_send_button);
        idleUntil("the upload stopped", new Callable<Boolean>() {
            public Boolean call() { return report.findViewById(R.id.reportproblem_errorbanner_textview).getVisibility() == View.VISIBLE; }
        });
        // The driver deletes the empty photo and goes Home, whose start sends the photo left to the alert.
        row((RecyclerView) report.findViewById(R.id.reportproblem_recyclerview), 0)
                .findViewById(R.id.reportproblem_photodelete_imageview).performClick();
        // The submission is checked through what the app prints, so System.out is redirected into
        // an auto-flushing buffer. The finally block restores it even if the wait fails.
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            click(report, R.id.home_tabbar_home_button);
            next(HomeActivity.class);
            idleUntil("the report submitted", new Callable<Boolean>() {
                public Boolean call() { return printed.toString().contains("on load 201 submitted"); }
            });
        } finally {
            System.setOut(console);
        }
        // Only one photo must have gone with the alert, and the load's problem-photo upload flag
        // must have been cleared.
        assertTrue(printed.toString(), printed.toString().contains("submitted with 1 photo(s)"));
        assertEquals(false, app().getLoadInterface().wasUploadingProblemPhotos());
    }

    /** The picture a driver picks in the gallery: a JPEG in the device's pictures. */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] arguments, String order) {
            File picture = new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (java.io.IOException e) {
                // A failed write fails the test at once instead of returning a cursor that points
                // to a missing file.
                throw new AssertionError(e);
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }

        /**
         * Returning true from onCreate lets the provider load. Insert, update, delete and getType
         * do nothing, because the flows here only query.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] arguments) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] arguments) { return 0; }
    }

    // ---- helpers: screens as the user moves through them

    /** From Home's upload screen, a document of the first type added and its photo asked for: the camera. */
    private TakePhotoActivity documentCamera() {
        HomeActivity home = open(HomeActivity.class, null);
        showing(home, UploadDocumentsFragment.class);
        click(home, R.id.uploaddocuments_adddocument_button);
        showing(home, SelectDocumentFragment.class);
        ((Spinner) home.findViewById(R.id.selectdocument_documenttype_spinner)).setSelection(1);
        idle();
        click(home, R.id.selectdocument_takephoto_button);
        return next(TakePhotoActivity.class);
    }

    /** From the select-document screen, a one-page document of the type at that place in the list; Home shows the summary. */
    private HomeActivity onePageDocument(HomeActivity home, int type) {
        showing(home, SelectDocumentFragment.class);
        ((Spinner) home.findViewById(R.id.selectdocument_documenttype_spinner)).setSelection(type);
        idle();
        click(home, R.id.selectdocument_takephoto_button);
        shoot(next(TakePhotoActivity.class));
        click(next(ViewPhotoActivity.class), R.id.viewphoto_done_button);
        click(next(DocumentPagesActivity.class), R.id.documentpages_done_button);
        home = next(HomeActivity.class);
        showing(home, DocumentsSummaryFragment.class);
        return home;
    }

    /** Picks an entry of the report screen's photo options: 0 camera, 1 gallery. */
    private static void option(ReportProblemActivity report, int which) {
        // Opens the photo options dialog, then clicks the requested list entry on the latest
        // dialog. Idle lets the chosen action start.
        click(report, R.id.reportproblem_photo_relativelayout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        idle();
    }

    /** Adds the gallery's picture number i through the report screen's photo options. */
    private static void fromGallery(ReportProblemActivity report, int i) throws InterruptedException {
        Thread.sleep(1000); // a photo is named by the second it is added in
        option(report, 1);
        // started() takes the pick intent off the application's queue, so a later next() does not
        // mistake it for a screen to open.
        assertEquals(Intent.ACTION_PICK, started().getAction());
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/" + i)));
        idle();
    }

    private static Intent started() {
        // Removes and returns the oldest activity intent recorded since the last read, or null if
        // there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Screens finished by the previous step are destroyed before the new one is created, so
        // their onDestroy work runs first.
        closeFinished();
        // setup takes the activity through create, start and resume. The intent, possibly null,
        // carries any extras the previous screen set.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        idle();
        return controller.get();
    }

    private void closeFinished() {
        for (ActivityController<? extends Activity> screen : screens) {
            // Skips screens already destroyed, so repeated calls never destroy the same screen
            // twice.
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    /** The screen the app starts next, once its calls and saves are done. */
    private <T extends Activity> T next(Class<T> type) {
        // Waits until some activity has been started, then takes its intent. The assertion
        // compares the component's class name with the expected type, so a null component or a
        // different screen fails and prints the intent with its extras.
        idleUntil(type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() { return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null; }
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(intent.toString() + intent.getExtras(), type.getName(), intent.getComponent() == null ? null : intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static <T extends Fragment> T showing(final FragmentActivity home, final Class<T> type) {
        idleUntil(type.getSimpleName(), new Callable<Boolean>() {
            // Home swaps fragments asynchronously. This waits until the main panel holds an
            // instance of the type, then returns it cast.
            public Boolean call() { return type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.home_main_panel)); }
        });
        return type.cast(home.getSupportFragmentManager().findFragmentById(R.id.home_main_panel));
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idle after each click runs the tasks the click posted before the next step.
        idle();
    }

    private static void shoot(TakePhotoActivity camera) {
        click(camera, R.id.takephoto_takephoto_button);
    }

    private static GridView grid(Activity pages) {
        return (GridView) pages.findViewById(R.id.documentpages_thumbnails_gridview);
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at 480x800 makes the RecyclerView bind its view holders.
        // Without it findViewHolderForAdapterPosition returns null, and the position must fall
        // within the rows that fit.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle() {
        // Runs every task queued on the main looper, including ones posted while running.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A plain GET to the stand-in with the app's session token. */
    static String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                RuntimeEnvironment.getApplication().getString(R.string.server_url) + path).openConnection();
        // Sends the session token the app holds, so the server answers as the signed-in driver.
        connection.setRequestProperty("X-DALSATO-Token", app().getSessionInterface().getToken());
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole body one token. An empty body makes next() throw,
            // and an HTTP error status makes getInputStream throw.
            return in.useDelimiter("\\A").next();
        }
    }
}
