package com.dalsato.mobilelogistics.userinterface.problemphoto;

import android.content.Context;
import android.hardware.Camera;

import com.dalsato.mobilelogistics.userinterface.takephoto.TakePhotoPreview;

/**
 * The camera preview of the problem photo screen: the same preview as the document photo screen's.
 */
public class ProblemPhotoPreview extends TakePhotoPreview {

    /**
     * Adds nothing to TakePhotoPreview, so the preview starts and stops exactly as on the document
     * photo screen.
     */
    public ProblemPhotoPreview(Context context, Camera camera) {
        super(context, camera);
    }
}
