package com.dalsato.mobilelogistics.userinterface.takephoto;

/**
 * The camera screen TakePhotoActivity picks on platform levels 21 to 23.
 */
public class TakePhoto2Fragment extends TakePhotoFragment {

    public static TakePhoto2Fragment newInstance() {
        return new TakePhoto2Fragment();
    }
}
