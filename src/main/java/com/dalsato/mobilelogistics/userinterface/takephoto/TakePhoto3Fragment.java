package com.dalsato.mobilelogistics.userinterface.takephoto;

/**
 * The camera screen TakePhotoActivity picks on platform levels 24 and above.
 */
public class TakePhoto3Fragment extends TakePhotoFragment {

    public static TakePhoto3Fragment newInstance() {
        return new TakePhoto3Fragment();
    }
}
