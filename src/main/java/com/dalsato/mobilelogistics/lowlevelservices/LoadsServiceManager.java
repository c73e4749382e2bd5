/*
 * Sends HTTP requests for load operations under one base URL, using a single OkHttpClient; both
 * are fixed at construction. Most operations build token and timestamp headers, a JSON text and a
 * URL path, then call makeAsyncHttpCall. That method packs them with a numeric service-type code
 * into a RequestEntity and hands it to ServiceBroker; the five read calls pass saveForLater as
 * false and the rest pass true. The three critical-alert operations skip the broker: they build an
 * OkHttp Request and makeAsyncOnlineHttpCall enqueues it, reporting the body text or an error code
 * to a LoadsServiceDelegate.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dalsato.mobilelogistics.servicebroker.HeaderEntity;
import com.dalsato.mobilelogistics.servicebroker.RequestEntity;
import com.dalsato.mobilelogistics.servicebroker.ServiceBroker;
import com.dalsato.mobilelogistics.servicebroker.ServiceBrokerDelegate;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/***
 * Preforms HTTP requests to DALSATO services.
 */
public final class LoadsServiceManager implements LoadServiceInterface {

    /**
     * Content type for the JSON bodies that the critical-alert create and submit calls post
     * directly through OkHttp.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Written as the "code" field of the error JSON built by generateErrorFromException.
     */
    public static final int UNEXPECTED_ERROR_CODE = -1;
    /**
     * Reported by makeAsyncOnlineHttpCall when OkHttp fails with an IOException before any HTTP
     * status arrives, so callers can tell it apart from real status codes, which are positive.
     */
    public static final int OFFLINE_MODE = -2;
    private static final String TAG = LoadsServiceManager.class.getSimpleName();
    /**
     * Built once and shared by both paths: it is handed to the broker on every SendRequest and
     * also used directly for the critical-alert calls.
     */
    private final OkHttpClient httpClient;
    /**
     * Read from the environment settings once; every endpoint path below is appended to it, e.g.
     * base + "/loads/42/accept".
     */
    private final String BASE_URL;
    private final ServiceBroker broker;

    /**
     * The builder is built here, so later changes to it are not seen by this instance.
     */
    public LoadsServiceManager(OkHttpClient.Builder httpClientBuilder, ServicesEnvironments environmentsUrls, ServiceBroker broker) {
        this.httpClient = httpClientBuilder.build();
        this.BASE_URL = environmentsUrls.getLoadsUrl();
        this.broker = broker;
    }

    /**
     * Fetches the load list with a GET and an empty body; passing false means the broker is not
     * asked to keep it for later sending.
     */
    @Override
    public void loads(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp, ServiceBrokerDelegate loadServiceDelegate) {

        // The token and timestamp travel as a header pair on every call in this class rather than
        // in the body.
        HeaderEntity[] headerEntities = {
                new HeaderEntity("X-DALSATO-Token", dalsatoToken),
                new HeaderEntity("X-DALSATO-Timestamp", dalsatoTimeStamp)};

        // Each call passes its own serviceType code to the broker along with the request; each
        // endpoint here has its own code.
        makeAsyncHttpCall(ServiceBroker.CallType.GET, "", headerEntities, BASE_URL + "/loads", "80", loadServiceDelegate, false);
    }

    /**
     * Same shape as loads, for the "/loadsPendingAck" path with service type 10.
     */
    @Override
    public void loadsPendingAck(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp, ServiceBrokerDelegate loadServiceDelegate) {

        HeaderEntity[] headerEntities = {
                new HeaderEntity("X-DALSATO-Token", dalsatoToken),
                new HeaderEntity("X-DALSATO-Timestamp", dalsatoTimeStamp)};
        makeAsyncHttpCall(ServiceBroker.CallType.GET, "", headerEntities, BASE_URL + "/loadsPendingAck", "10", loadServiceDelegate, false);
    }

    /**
     * Same shape as loads, for the "/loadUpdates" path with service type 20.
     */
    @Override
    public void loadUpdates(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp, ServiceBrokerDelegate loadServiceDelegate) {

        HeaderEntity[] headerEntities = {
                new HeaderEntity("X-DALSATO-Token", dalsatoToken),
                new HeaderEntity("X-DALSATO-Timestamp", dalsatoTimeStamp)};
        makeAsyncHttpCall(ServiceBroker.CallType.GET, "", headerEntities, BASE_URL + "/loadUpdates", "20", loadServiceDelegate, false);
    }

    /**
     * The id is joined into the path as text, so loadId 42 gives base + "/loads/42"; sent as a GET
     * with service type 90.
     */
    @Override
    public void loadGet(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp, @NonNull Long loadId, ServiceBrokerDelegate loadServiceDelegate) {

        HeaderEntity[] headerEntities = {
                new HeaderEntity("X-DALSATO-Token", dalsatoToken),
                new HeaderEntity("X-DALSATO-Timestamp", dalsatoTimeStamp)};
        makeAsyncHttpCall(ServiceBroker.CallType.GET, "", headerEntities, BASE_URL + "/loads/" + loadId, "90", loadServiceDelegate, false);

    }

    /**
     * For loadId 42 the path is "/loads/42/getLoadAsPreviousDriver", service type 190, not saved
     * for later.
     */
    @Override
    public void loadGetAsPreviousDriver(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp, @NonNull Long loadId, ServiceBrokerDelegate loadServiceDelegate) {

        HeaderEntity[] headerEntities = {
                new HeaderEntity("X-DALSATO-Token", dalsatoToken),
                new HeaderEntity("X-DALSATO-Timestamp", dalsatoTimeStamp)};
        makeAsyncHttpCall(ServiceBroker.CallType.GET, "", headerEntities, BASE_URL + "/loads/" + loadId + "/getLoadAsPreviousDriver", "190", loadServiceDelegate, false);

    }


    /**
     * Posts an empty JSON object, whose text is "{}", to "/loads/{id}/accept" with service type 50
     * and asks the broker to save it for later.
     */
    @Override
    public void loadAccept(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp, @NonNull Long loadId, ServiceBrokerDelegate loadServiceDelegate) {

        JsonObject object = new JsonObject();
        String jsonString = object.toString();
        RequestBody body = RequestBody.create(JSON, jsonString);

        HeaderEntity[] headerEntities = {
                new HeaderEntity("X-DALSATO-Token", dalsatoToken),
                new HeaderEntity("X-DALSATO-Timestamp", dalsatoTimeStamp)};

        makeAsyncHttpCall(ServiceBroker.CallType.POST, jsonString, headerEntities, BASE_URL + "/loads/" + loadId + "/accept", "50", loadServiceDelegate, true);


    }

    /**
     * Unlike the other posts, the body comes from serializing the whole DeclineReasonBody with
     * Gson, so its fields become the JSON properties; service type 40.
     */
    @Override
    public void loadDecline(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp, @NonNull Long loadId, @NonNull DeclineReasonBody declineReasonBody, ServiceBrokerDelegate loadServiceDelegate) {

        Gson gson = new Gson();
        String jsonString = gson.toJson(declineReasonBody);

        HeaderEntity[] headerEntities = {
                new HeaderEntity("X-DALSATO-Token", dalsatoToken),
                new HeaderEntity("X-DALSATO-Timestamp", dalsatoTimeStamp)};

        makeAsyncHttpCall(ServiceBroker.CallType.POST, jsonString, headerEntities, BASE_URL + "/loads/" + loadId + "/decline", "40", loadServiceDelegate, true);

    }

    /**
     * Posts "{}" to "/loads/{id}/setStarted" with service type 100, saved for later.
     */
    @Override
    public void loadsSetStarted(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp, @NonNull Long loadId, @NonNull ServiceBrokerDelegate loadServiceDelegate) {

        JsonObject object = new JsonObject();
        String jsonString = object.toString();

        HeaderEntity[] headerEntities = {
                new HeaderEntity("X-DALSATO-Token", dalsatoToken),
                new HeaderEntity("X-DALSATO-Timestamp", dalsatoTimeStamp)};

        makeAsyncHttpCall(ServiceBroker.CallType.POST, jsonString, headerEntities, BASE_URL + "/loads/" + loadId + "/setStarted", "100", loadServiceDelegate, true);

    }

    /**
     * Posts "{}" to "/loads/{id}/finishLoad" with service type 200, saved for later.
     */
    @Override
    public void loadFinish(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp, @NonNull Long loadId, @NonNull ServiceBrokerDelegate loadServiceDelegate) {
        Log.d(TAG, "loadFinish");
        JsonObject object = new JsonObject();
        String jsonString = object.toString();

        HeaderEntity[] headerEntities = {
                new HeaderEntity("X-DALSATO-Token", dalsatoToken),
                new HeaderEntity("X-DALSATO-Timestamp", dalsatoTimeStamp)};

        makeAsyncHttpCall(ServiceBroker.CallType.POST, jsonString, headerEntities, BASE_URL + "/loads/" + loadId + "/finishLoad", "200", loadServiceDelegate, true);
    }

    /**
     * Posts "{}" to "/loads/{id}/setUnStarted" with service type 210, saved for later.
     */
    @Override
    public void loadsSetUnStarted(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp, @NonNull Long loadId, @NonNull ServiceBrokerDelegate loadServiceDelegate) {

        JsonObject object = new JsonObject();
        String jsonString = object.toString();
        HeaderEntity[] headerEntities = {
                new HeaderEntity("X-DALSATO-Token", dalsatoToken),
                new HeaderEntity("X-DALSATO-Timestamp", dalsatoTimeStamp)};
        makeAsyncHttpCall(ServiceBroker.CallType.POST, jsonString, headerEntities, BASE_URL + "/loads/" + loadId + "/setUnStarted", "210", loadServiceDelegate, true);

    }


    /**
     * Token, timestamp, load id and event sequence number all come from the one values object; for
     * load 42, step 3 the path is "/loads/42/events/3/arrived", and the body holds only arrivedAt.
     */
    @Override
    public void loadsEventsArrived(@NonNull EventStepValues values, @NonNull ServiceBrokerDelegate loadServiceDelegate) {

        JsonObject object = new JsonObject();
        object.addProperty("arrivedAt",values.arrivedAt);
        String jsonString = object.toString();
        HeaderEntity[] headerEntities = {
                new HeaderEntity("X-DALSATO-Token", values.dalsatoToken),
                new HeaderEntity("X-DALSATO-Timestamp", values.dalsatoTimeStamp)};
        makeAsyncHttpCall(ServiceBroker.CallType.POST, jsonString, headerEntities, BASE_URL + "/loads/" + values.loadId + "/events/" + values.sequenceNum + "/arrived", "120", loadServiceDelegate, true);

    }

    /**
     * Mirror of loadsEventsArrived with a body of only departedAt, the "/departed" path and
     * service type 130, handed to the broker under the GET call type.
     */
    @Override
    public void loadsEventsDeparted(@NonNull EventStepValues values, @NonNull ServiceBrokerDelegate loadsServiceDelegate) {

        JsonObject object = new JsonObject();
        object.addProperty("departedAt",values.departedAt);
        String jsonString = object.toString();
        HeaderEntity[] headerEntities = {
                new HeaderEntity("X-DALSATO-Token", values.dalsatoToken),
                new HeaderEntity("X-DALSATO-Timestamp", values.dalsatoTimeStamp)};
        makeAsyncHttpCall(ServiceBroker.CallType.GET, jsonString, headerEntities, BASE_URL + "/loads/" + values.loadId + "/events/" + values.sequenceNum + "/departed", "130", loadsServiceDelegate, true);

    }


    /**
     * There is no separate timestamp argument: the body's timeStamp is sent both as the JSON
     * "timestamp" field and as the timestamp header.
     */
    @Override
    public void loadUpdateLocation(@NonNull String dalsatoToken, @NonNull Long loadId,
                                   @NonNull LocationUpdateBody locationUpdateBody, @NonNull ServiceBrokerDelegate locationUpdateServiceDelegate) {

        JsonObject object = new JsonObject();
        object.addProperty("lat", locationUpdateBody.lat);
        object.addProperty("lon", locationUpdateBody.lon);
        object.addProperty("timestamp", locationUpdateBody.timeStamp);
        String jsonString = object.toString();


        Log.wtf("Service","Service location: "+locationUpdateBody.lat+"---"+locationUpdateBody.lon);

        HeaderEntity[] headerEntities = {
                new HeaderEntity("X-DALSATO-Token", dalsatoToken),
                new HeaderEntity("X-DALSATO-Timestamp", locationUpdateBody.timeStamp)};
        makeAsyncHttpCall(ServiceBroker.CallType.GET, jsonString, headerEntities, BASE_URL + "/loads/" + loadId + "/updateLocation", "170", locationUpdateServiceDelegate, true);


    }

    /**
     * Posts "{}" to "/loads/{id}/cancellationAck" with service type 60, saved for later.
     */
    @Override
    public void loadCancellationAck(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp, @NonNull Long loadId, ServiceBrokerDelegate loadCancellationAckServiceDelegate) {

        JsonObject object = new JsonObject();
        String jsonString = object.toString();
        HeaderEntity[] headerEntities = {
                new HeaderEntity("X-DALSATO-Token", dalsatoToken),
                new HeaderEntity("X-DALSATO-Timestamp", dalsatoTimeStamp)};
        makeAsyncHttpCall(ServiceBroker.CallType.POST, jsonString, headerEntities, BASE_URL + "/loads/" + loadId + "/cancellationAck", "60", loadCancellationAckServiceDelegate, true);
    }

    /**
     * Posts "{}" to "/loads/{id}/markLoadAsSynced" with service type 250, saved for later.
     */
    @Override
    public void loadUpdatedAck(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp, @NonNull Long loadId, ServiceBrokerDelegate loadDataUpdateAckServiceDelegate) {

        JsonObject object = new JsonObject();
        String jsonString = object.toString();
        HeaderEntity[] headerEntities = {
                new HeaderEntity("X-DALSATO-Token", dalsatoToken),
                new HeaderEntity("X-DALSATO-Timestamp", dalsatoTimeStamp)};
        makeAsyncHttpCall(ServiceBroker.CallType.POST, jsonString, headerEntities, BASE_URL + "/loads/" + loadId + "/markLoadAsSynced", "250", loadDataUpdateAckServiceDelegate, true);

    }

    /**
     * Posts "{}" to "/loads/{id}/reAssignmentAck" with service type 70, saved for later.
     */
    @Override
    public void loadReAssignmentAck(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp, @NonNull Long loadId, ServiceBrokerDelegate loadReAssignmentAckServiceDelegate) {

        JsonObject object = new JsonObject();
        String jsonString = object.toString();
        HeaderEntity[] headerEntities = {
                new HeaderEntity("X-DALSATO-Token", dalsatoToken),
                new HeaderEntity("X-DALSATO-Timestamp", dalsatoTimeStamp)};
        makeAsyncHttpCall(ServiceBroker.CallType.POST, jsonString, headerEntities, BASE_URL + "/loads/" + loadId + "/reAssignmentAck", "70", loadReAssignmentAckServiceDelegate, true);

    }


    /**
     * Builds a six-field JSON body and posts it straight through OkHttp to
     * "/loads/{loadId}/criticalAlerts/create"; the loadId in the path and in the body come from
     * the same field.
     */
    @Override
    public void loadCriticalAlert(
            @NonNull String dalsatoToken,
            @NonNull String dalsatoTimestamp,
            @NonNull CriticalAlertBody criticalAlertBody, @NonNull LoadsServiceDelegate loadsServiceDelegate) {

        JsonObject object = new JsonObject();
        object.addProperty("completeAssignment", criticalAlertBody.completeAssignment);
        object.addProperty("comments", criticalAlertBody.comments);
        object.addProperty("createdDate", criticalAlertBody.createdDate);
        object.addProperty("lat", criticalAlertBody.lat);
        object.addProperty("lon", criticalAlertBody.lon);
        object.addProperty("loadId", criticalAlertBody.loadId);
        String jsonString = object.toString();
        RequestBody body = RequestBody.create(JSON, jsonString);

        Request request = new Request.Builder()
                .url(BASE_URL + "/loads/" + criticalAlertBody.loadId + "/criticalAlerts/" + "create")
                .addHeader("X-DALSATO-Token", dalsatoToken)
                .addHeader("X-DALSATO-Timestamp", dalsatoTimestamp)
                .post(body)
                .build();

        makeAsyncOnlineHttpCall(request, loadsServiceDelegate);

    }

    /**
     * Sends a multipart form POST with one file part, outside the broker, so the result reaches
     * the LoadsServiceDelegate only.
     */
    @Override
    public void loadCriticalAlertAddImage(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp,
                                          @NonNull CriticalAlertImageBody imageBody, LoadsServiceDelegate loadsServiceDelegate) {

        String imagePath = imageBody.path.getAbsolutePath();
        // Upload the image file's contents, not the path text
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("picture", imageBody.fileName,
                        RequestBody.create(MediaType.parse("image/jpeg"), new File(imagePath)))
                .build();

        // The URL nests the alert under its load, e.g. load 42, alert 7 gives
        // "/loads/42/criticalAlerts/7/addImage".
        Request request = new Request.Builder()
                .addHeader("X-DALSATO-Token", dalsatoToken)
                .addHeader("X-DALSATO-Timestamp", dalsatoTimeStamp)
                .url(BASE_URL + "/loads/" + imageBody.loadId + "/criticalAlerts/" + imageBody.criticalAlertId + "/addImage")
                .method("POST", requestBody)
                .build();

        makeAsyncOnlineHttpCall(request, loadsServiceDelegate);

    }

    /**
     * Posts "{}" to "/loads/{loadId}/criticalAlerts/{criticalAlertId}/submit" directly through
     * OkHttp.
     */
    @Override

    public void loadCriticalAlertSubmit(
            @NonNull String dalsatoToken,
            @NonNull String dalsatoTimestamp,
            @NonNull Long loadId,
            @NonNull Integer criticalAlertId,
            @NonNull LoadsServiceDelegate loadsServiceDelegate) {

        JsonObject object = new JsonObject();
        String jsonString = object.toString();
        RequestBody body = RequestBody.create(JSON, jsonString);

        Request request = new Request.Builder()
                .url(BASE_URL + "/loads/" + loadId + "/criticalAlerts/" + criticalAlertId + "/submit")
                .addHeader("X-DALSATO-Token", dalsatoToken)
                .addHeader("X-DALSATO-Timestamp", dalsatoTimestamp)
                .post(body)
                .build();

        makeAsyncOnlineHttpCall(request, loadsServiceDelegate);


    }

    /**
     * Turns the call type into the method text, with every value other than GET becoming "POST",
     * then fills a RequestEntity and passes it with the shared client, the delegate and
     * saveForLater to the broker.
     */
    void makeAsyncHttpCall(ServiceBroker.CallType callType, String jsonString, HeaderEntity[] headerEntities, String url, String serviceType, ServiceBrokerDelegate loadServiceDelegate, boolean saveForLater) {

        RequestEntity requestEntity = new RequestEntity();
        if (callType == ServiceBroker.CallType.GET) {
            requestEntity.method = "GET";
        } else {
            requestEntity.method = "POST";
        }
        requestEntity.jsonString = jsonString;
        requestEntity.headers = headerEntities;
        requestEntity.url = url;
        requestEntity.serviceType = serviceType;

        broker.SendRequest(httpClient, requestEntity, loadServiceDelegate, saveForLater);

    }

    /**
     * enqueue returns at once; OkHttp runs the callbacks on its own worker threads, so delegate
     * methods are not called on the Android main thread.
     */
    void makeAsyncOnlineHttpCall(Request request, final LoadsServiceDelegate loadsServiceDelegate) {

        Call call = httpClient.newCall(request);


        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any transport failure, such as no connection or a timeout, is reported as
                // OFFLINE_MODE rather than an HTTP code.
                loadsServiceDelegate.notifyRequestLoadsError(OFFLINE_MODE);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only statuses 200 to 299 inclusive count as success: 204 succeeds, while 304 or
                // 404 is passed on as the error code.
                if (response.code() >= 200 && response.code() <= 299) {
                    Log.d(TAG, response.body().toString());
                    // string() reads the whole body into memory and closes it, so the body is read
                    // once here.
                    loadsServiceDelegate.notifyRequestLoadsSuccess(response.body().string());
                } else {
                    // The body is closed before reporting, so the connection is released even
                    // though its content is not read.
                    response.close();
                    loadsServiceDelegate.notifyRequestLoadsError(response.code());
                }
            }
        });

    }

    /**
     * Produces text such as {"message":"timeout","code":-1}, taking the message from the
     * exception's localized message.
     */
    private String generateErrorFromException(IOException exception) {

        JsonObject error = new JsonObject();
        error.addProperty("message", exception.getLocalizedMessage());
        error.addProperty("code", UNEXPECTED_ERROR_CODE);
        return error.toString();
    }

}
