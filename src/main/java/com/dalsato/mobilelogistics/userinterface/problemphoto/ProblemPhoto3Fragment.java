package com.dalsato.mobilelogistics.userinterface.problemphoto;

/**
 * The camera screen ProblemPhotoActivity picks on platform levels 24 and above.
 */
public class ProblemPhoto3Fragment extends ProblemPhotoFragment {

    /**
     * Takes no arguments; all behaviour comes from ProblemPhotoFragment.
     */
    public static ProblemPhoto3Fragment newInstance() {
        return new ProblemPhoto3Fragment();
    }
}
