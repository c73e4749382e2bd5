package com.dalsato.mobilelogistics.userinterface.resetpassword;

/**
 * This PMVC Presenter listens to user actions from the UI and updates the view as required.
 */
class ResetPasswordPresenter implements ResetPasswordContract.Presenter {

    private ResetPasswordContract.View resetPasswordView;

    ResetPasswordPresenter(ResetPasswordContract.View resetPasswordView) {

        this.resetPasswordView = resetPasswordView;

    }

    @Override
    public void onStart() {
        // do nothing.
    }

    @Override
    public void onDestroy() {
        // Calls to login after this fail because the view reference is gone.
        resetPasswordView = null;
    }

    @Override
    public void login() {
        resetPasswordView.goToLogin();
    }

    @Override
    public void acknowledgeError() {
        // do nothing
    }
}
