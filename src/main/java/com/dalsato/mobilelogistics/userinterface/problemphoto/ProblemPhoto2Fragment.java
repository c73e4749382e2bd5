package com.dalsato.mobilelogistics.userinterface.problemphoto;

/**
 * The camera screen ProblemPhotoActivity picks on platform levels 21 to 23.
 */
public class ProblemPhoto2Fragment extends ProblemPhotoFragment {

    /**
     * Takes no arguments; all behaviour comes from ProblemPhotoFragment.
     */
    public static ProblemPhoto2Fragment newInstance() {
        return new ProblemPhoto2Fragment();
    }
}
