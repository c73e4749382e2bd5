/*
 * Wraps the driver account endpoints as OkHttp requests: registration, login, logout, token
 * validation, password reset and change, phone change, and feedback. Each public method builds a
 * JSON body or query string, adds the X-DALSATO-Token header for the calls that take one, and
 * passes the request to makeHttpAsyncCall. makeHttpAsyncCall enqueues the request and maps the
 * outcome onto DriversServiceDelegate. Every request goes to the drivers base URL except
 * submitFeedback, which uses the notifications URL. Both URLs are fixed at construction and no
 * other state changes between calls, so the methods share nothing but the client.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class DriversServiceManager implements DriversServiceInterface {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Negative codes never collide with HTTP statuses. makeHttpAsyncCall reports -2 for every I/O
     * failure, whether the device is offline, the host is unreachable or the call times out.
     */
    public static final int OFFLINE_MODE_ERROR_CODE = -2;
    public static final int UNEXPECTED_ERROR_CODE = -1;
    private final OkHttpClient httpClient;
    private final String BASE_URL;
    private final String NOTIFICATIONS_URL;


    /**
     * One client and both base URLs are fixed here, so a different environment needs a new
     * manager.
     */
    public DriversServiceManager(OkHttpClient.Builder httpClientBuilder, ServicesEnvironments servicesEnvironments) {
        this.httpClient = httpClientBuilder.build();
        this.BASE_URL = servicesEnvironments.getDriversUrl();
        this.NOTIFICATIONS_URL = servicesEnvironments.getNotificationsUrl();
    }


    @Override
    public void driversValidateToken(@NonNull String dalsatoToken, @NonNull String tfaToken, DriversServiceDelegate Listener) {
        // OkHttp requires a body for POST, so an empty "{}" object is sent; the tfa token travels
        // as a query parameter and the session as a header.
        final JsonObject serviceJson = new JsonObject();
        final String serviceJsonString = serviceJson.toString();
        final RequestBody serviceBody = RequestBody.create(JSON, serviceJsonString);
        // addQueryParameter percent-encodes the value, so a token containing '&' or a space cannot
        // split the query. HttpUrl.parse returns null for a malformed base URL, which would throw
        // here.
        final HttpUrl url = HttpUrl.parse(BASE_URL + "/validateTfaToken").newBuilder()
                .addQueryParameter("tfaToken", tfaToken)
                .build();
        final Request request = new Request.Builder()
                .addHeader("X-DALSATO-Token", dalsatoToken)
                .url(url)
                .post(serviceBody)
                .build();

        makeHttpAsyncCall(request, Listener);
    }

    @Override
    public void driversRegister(@NonNull DriverRegistrationBody driverRegistrationBodyParameters, DriversServiceDelegate Listener) {
        // All six fields become JSON properties of the same names, and the request carries no
        // token header.
        final JsonObject serviceJson = new JsonObject();
        serviceJson.addProperty("phone", driverRegistrationBodyParameters.phone);
        serviceJson.addProperty("password", driverRegistrationBodyParameters.password);
        serviceJson.addProperty("firstName", driverRegistrationBodyParameters.firstName);
        serviceJson.addProperty("lastName", driverRegistrationBodyParameters.lastName);
        serviceJson.addProperty("dob", driverRegistrationBodyParameters.dob);
        serviceJson.addProperty("mcid", driverRegistrationBodyParameters.mcid);

        final String serviceJsonString = serviceJson.toString();
        final RequestBody serviceBody = RequestBody.create(JSON, serviceJsonString);
        final Request request = new Request.Builder()
                .url(BASE_URL + "/registerDriver")
                .post(serviceBody)
                .build();

        makeHttpAsyncCall(request, Listener);
    }

    @Override
    public void driversLogin(@NonNull String phone, @NonNull String password, DriversServiceDelegate Listener) {
        // The credentials go in the JSON body rather than the URL, with no token header. The
        // success callback gets the raw response text for the caller to parse.
        final JsonObject serviceJson = new JsonObject();
        serviceJson.addProperty("phone", phone);
        serviceJson.addProperty("password", password);

        final String serviceJsonString = serviceJson.toString();
        final RequestBody serviceBody = RequestBody.create(JSON, serviceJsonString);
        final Request request = new Request.Builder()
                .url(BASE_URL + "/login")
                .post(serviceBody)
                .build();

        makeHttpAsyncCall(request, Listener);
    }

    @Override
    public void driversLogout(@NonNull String dalsatoToken, DriversServiceDelegate Listener) {
        // Empty JSON body; only the token header identifies the session being closed.
        final JsonObject serviceJson = new JsonObject();

        final String serviceJsonString = serviceJson.toString();
        final RequestBody serviceBody = RequestBody.create(JSON, serviceJsonString);
        final Request request = new Request.Builder()
                .addHeader("X-DALSATO-Token", dalsatoToken)
                .url(BASE_URL + "/logout")
                .post(serviceBody)
                .build();

        makeHttpAsyncCall(request, Listener);
    }

    @Override
    public void driversResetPassword(@NonNull String phone, DriversServiceDelegate Listener) {
        // No method is set, so OkHttp sends a GET with the phone as an encoded query parameter;
        // "555 1234" becomes phone=555%201234.
        final HttpUrl url = HttpUrl.parse(BASE_URL + "/requestPasswordReset").newBuilder()
                .addQueryParameter("phone", phone)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .build();

        makeHttpAsyncCall(request, Listener);
    }

    @Override
    public void driversConfirmPasswordReset(@NonNull String phone, @NonNull String tfaToken, DriversServiceDelegate Listener) {
        // The phone and the tfa token both go in the query string, and the empty JSON body only
        // meets the POST requirement.
        final JsonObject serviceJson = new JsonObject();

        final String serviceJsonString = serviceJson.toString();
        final RequestBody serviceBody = RequestBody.create(JSON, serviceJsonString);
        final HttpUrl url = HttpUrl.parse(BASE_URL + "/confirmPasswordReset").newBuilder()
                .addQueryParameter("phone", phone)
                .addQueryParameter("tfaToken", tfaToken)
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(serviceBody)
                .build();

        makeHttpAsyncCall(request, Listener);
    }

    @Override
    public void driversChangePassword(@NonNull String dalsatoToken, @NonNull DriverChangePasswordBody bodyParameters, DriversServiceDelegate Listener) {
        // The token goes in a header, while the phone and both passwords go in the body.
        final JsonObject serviceJson = new JsonObject();
        serviceJson.addProperty("phone", bodyParameters.phone);
        serviceJson.addProperty("oldPassword", bodyParameters.oldPassword);
        serviceJson.addProperty("newPassword", bodyParameters.newPassword);

        final String serviceJsonString = serviceJson.toString();
        final RequestBody serviceBody = RequestBody.create(JSON, serviceJsonString);
        final Request request = new Request.Builder()
                .url(BASE_URL + "/changePassword")
                .post(serviceBody)
                .addHeader("X-DALSATO-Token", dalsatoToken)
                .build();

        makeHttpAsyncCall(request, Listener);
    }

    @Override
    public void submitFeedback(@NonNull String dalsatoToken, @NonNull String title, @NonNull String comments, DriversServiceDelegate Listener) {
        final JsonObject serviceJson = new JsonObject();
        serviceJson.addProperty("title", title);
        serviceJson.addProperty("comments", comments);

        final String serviceJsonString = serviceJson.toString();
        final RequestBody serviceBody = RequestBody.create(JSON, serviceJsonString);
        // The only call sent to NOTIFICATIONS_URL rather than BASE_URL.
        final Request request = new Request.Builder()
                .url(NOTIFICATIONS_URL + "/submitFeedback")
                .post(serviceBody)
                .addHeader("X-DALSATO-Token", dalsatoToken)
                .build();

        makeHttpAsyncCall(request, Listener);
    }

    @Override
    public void driversRequestPhoneChange(@NonNull String dalsatoToken, @NonNull DriverChangePhoneBody bodyParameters, DriversServiceDelegate Listener) {
        // tfaToken is not sent here; only driversConfirmPhoneChange reads it, sending it along
        // with the same two numbers.
        final JsonObject serviceJson = new JsonObject();
        serviceJson.addProperty("newPhone", bodyParameters.newPhone);
        serviceJson.addProperty("oldPhone", bodyParameters.oldPhone);

        final String serviceJsonString = serviceJson.toString();
        final RequestBody serviceBody = RequestBody.create(JSON, serviceJsonString);
        final Request request = new Request.Builder()
                .url(BASE_URL + "/requestPhoneChange")
                .method("POST", serviceBody)
                .addHeader("X-DALSATO-Token", dalsatoToken)
                .build();

        makeHttpAsyncCall(request, Listener);
    }

    @Override
    public void driversConfirmPhoneChange(@NonNull String dalsatoToken, @NonNull DriverChangePhoneBody bodyParameters, DriversServiceDelegate Listener) {
        final JsonObject serviceJson = new JsonObject();
        serviceJson.addProperty("newPhone", bodyParameters.newPhone);
        serviceJson.addProperty("oldPhone", bodyParameters.oldPhone);
        serviceJson.addProperty("tfaToken", bodyParameters.tfaToken);

        final String serviceJsonString = serviceJson.toString();
        final RequestBody serviceBody = RequestBody.create(JSON, serviceJsonString);
        final Request request = new Request.Builder()
                .url(BASE_URL + "/confirmPhoneChange")
                .method("POST", serviceBody)
                .addHeader("X-DALSATO-Token", dalsatoToken)
                .build();

        makeHttpAsyncCall(request, Listener);
    }

    /**
     * Shared by every endpoint, this method runs its callbacks on an OkHttp worker thread. An
     * IOException reports -2 regardless of its cause.
     */
    void makeHttpAsyncCall(Request httpRequest, final DriversServiceDelegate Listener) {
        Call call = httpClient.newCall(httpRequest);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                Listener.notifyRequestDriversError(OFFLINE_MODE_ERROR_CODE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any 2xx, for example 201, passes the full body text to
                // notifyRequestDriversSuccess. Any other status, for example 401, closes the
                // response and reports that number.
                if(response.code() >= 200 && response.code() <= 299)
                {
                    Listener.notifyRequestDriversSuccess(response.body().string());
                    return;
                }

                response.close();
                Listener.notifyRequestDriversError(response.code());
            }
        });
    }

    private String generateErrorFromException(IOException exception) {
        JsonObject serviceErrorObject = new JsonObject();
        serviceErrorObject.addProperty("message", exception.getLocalizedMessage());
        serviceErrorObject.addProperty("code", UNEXPECTED_ERROR_CODE);

        return serviceErrorObject.toString();
    }
}
