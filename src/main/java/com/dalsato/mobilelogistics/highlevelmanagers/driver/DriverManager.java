/*
 * Sends driver registration, registration-code checks and feedback to the drivers service, and
 * reports each outcome as a local broadcast. When registration succeeds, the Gson-parsed response
 * and the phone details are stored in an AppSession. postRegistrationCode later reads the session
 * token from there, so registration must succeed before a code can be validated. Each callback
 * ends in sendBroadcast with an action name for its request and an int error code, where 0 means
 * success and any other value comes from the Errors mapping of the HTTP status.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.driver;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.dalsato.mobilelogistics.MobileLogisticsApplication;
import com.dalsato.mobilelogistics.highlevelmanagers.authentication.AppSession;
import com.dalsato.mobilelogistics.highlevelmanagers.common.Errors;
import com.dalsato.mobilelogistics.lowlevelservices.DriverRegistrationBody;
import com.dalsato.mobilelogistics.lowlevelservices.DriversServiceDelegate;
import com.dalsato.mobilelogistics.lowlevelservices.DriversServiceInterface;
import com.dalsato.mobilelogistics.userinterface.common.FormattingUtils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.google.gson.Gson;

/**
 * Receivers read the outcome from the int extra under ERROR_CODE_KEY. registrationResponse stays
 * null until a registration request succeeds.
 */
public final class DriverManager implements RegistrationInterface, DriverInterface {

    /** Key of the extra info in the notification */
    private static String ERROR_CODE_KEY = "ERROR_CODE";

    /** DriversServiceInterface that is responsible for http communication with the webservice  */
    private final DriversServiceInterface driversServiceInterface;

    /** App context */
    private final Context context;

    /** Data class that holds the registration response */
    private RegistrationResponse registrationResponse;

    /** Layer to store the registration session info */
    private AppSession registrationSession;

    /**
     * Public constructor to create an instance of this class
     */
    public DriverManager(Context context, DriversServiceInterface driversServiceManager) {
        super();
        this.context = context;
        this.driversServiceInterface = driversServiceManager;
        // One session object is created here and shared by every request, so the token saved after
        // registration is the one postRegistrationCode sends.
        this.registrationSession = new AppSession(context);
    }

    /********** REGISTRATION PHONE NUMBER *********/
    @Override
    public void postRegisterDriver(final @NonNull DriverRegistrationValues driverRegistrationValues) {
        final DriverRegistrationBody body = new DriverRegistrationBody();
        // The server gets the country prefix followed by the cleaned number, while the session
        // below keeps the number as the user typed it.
        body.phone = driverRegistrationValues.phoneCountryPrefix + FormattingUtils.cleanPhoneNumber(driverRegistrationValues.phoneNumber);
        body.password = driverRegistrationValues.password;
        body.firstName = driverRegistrationValues.firstName;
        body.lastName = driverRegistrationValues.lastName;
        // FormattingUtils turns the birthday text into an ISO date string before it is sent.
        body.dob = FormattingUtils.stringToISODate(driverRegistrationValues.birthDay);
        body.mcid = driverRegistrationValues.mcNumber;

        driversServiceInterface.driversRegister(body, new DriversServiceDelegate() {
            @Override
            public void notifyRequestDriversSuccess(String driversServiceResponse) {
                // Parses the JSON body into its tfaCode and sessionToken fields, which the session
                // setters below read.
                registrationResponse = new Gson().fromJson(driversServiceResponse, RegistrationResponse.class);
                Answers.getInstance().logSignUp(new SignUpEvent().putMethod("driversRegister").putSuccess(true));
                registrationSession.setTfaCode(registrationResponse.tfaCode);
                registrationSession.setSessionToken(registrationResponse.sessionToken);
                registrationSession.setPhoneNumber(driverRegistrationValues.phoneNumber);
                registrationSession.setCountryNumber(driverRegistrationValues.phoneCountryPrefix);
                registrationSession.setCountryCodeKey(driverRegistrationValues.phoneCountryCodeKey);
                // The status is marked registered only after every session value is written, and
                // the broadcast comes last, so receivers find the stored values already in place.
                registrationSession.setStatusRegistered();
                sendBroadcast("RegistrationRegister", 0);
            }

            @Override
            public void notifyRequestDriversError(int httpCode) {
                // Turns the HTTP status into the app's registration error code, which the
                // broadcast carries in place of 0.
                int error = Errors.getDriverRegistrationError(httpCode);
                Answers.getInstance().logSignUp(new SignUpEvent().putMethod("driversRegister").putSuccess(false));
                sendBroadcast("RegistrationRegister", error);
            }
        });
    }

    /*********** REGISTRATION TFA CODE *********/
    @Override
    public void postRegistrationCode(String formattedTfaCode) {
        // Spaces are removed so a code shown in groups, such as "123 456", is sent as "123456".
        final String tfaCode = formattedTfaCode.replace(" ", "");

        // Sends the session token that a successful postRegisterDriver stored.
        driversServiceInterface.driversValidateToken(registrationSession.getSessionToken(), tfaCode, new DriversServiceDelegate() {
            @Override
            public void notifyRequestDriversSuccess(String driversServiceResponse) {
                // The status moves on only on success; an error leaves the session unchanged and
                // only broadcasts the mapped code.
                registrationSession.setStatusRegistrationCodeOk();
                sendBroadcast("RegistrationCode", 0);
            }

            @Override
            public void notifyRequestDriversError(int httpCode) {
                int error = Errors.getDriverValidateTokenError(httpCode);
                sendBroadcast("RegistrationCode", error);
            }
        });
    }

    /*********** Send problem and comment to the server *********/
    @Override
    public void postSubmitFeedback(@NonNull String subject, @NonNull String comments) {
        // Sent with the signed-in session's token; this manager's own session only holds what registration stored.
        driversServiceInterface.submitFeedback(MobileLogisticsApplication.instance.getSessionInterface().getToken(), subject, comments, new DriversServiceDelegate() {
            @Override
            public void notifyRequestDriversSuccess(String driversServiceResponse) {
                sendBroadcast("SubmitFeedback", 0);
            }

            @Override
            public void notifyRequestDriversError(int httpCode) {
                int error = Errors.getDriverChangePasswordErrors(httpCode);
                sendBroadcast("SubmitFeedback", error);
            }
        });
    }

    /********************* BROADCASTER *******************/
    public void sendBroadcast(String notificationsIdentifier, int error) {
        // The intent stays inside the app process, and its action is the identifier, such as
        // "RegistrationCode", so a listener must register for that exact action.
        final LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
        final Intent intent = new Intent(notificationsIdentifier);
        intent.putExtra(ERROR_CODE_KEY, error);
        broadcaster.sendBroadcast(intent);
    }

    @Override
    public String getRegistrationCode() {
        // Returns the TFA code saved by the last successful registration, read from the session
        // and not from registrationResponse.
        return registrationSession.getTfaCode();
    }
}
