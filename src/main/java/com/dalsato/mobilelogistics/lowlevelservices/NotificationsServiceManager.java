package com.dalsato.mobilelogistics.lowlevelservices;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.servicebroker.HeaderEntity;
import com.dalsato.mobilelogistics.servicebroker.RequestEntity;
import com.dalsato.mobilelogistics.servicebroker.ServiceBroker;
import com.dalsato.mobilelogistics.servicebroker.ServiceBrokerDelegate;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class NotificationsServiceManager implements NotificationsServiceInterface {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final int OFFLINE_MODE_ERROR_CODE = -2;
    private final OkHttpClient httpClient;
    private final String BASE_URL;
    private final ServiceBroker broker;

    public NotificationsServiceManager(OkHttpClient.Builder httpClientBuilder, ServicesEnvironments servicesEnvironments, ServiceBroker broker) {
        this.httpClient = httpClientBuilder.build();
        this.BASE_URL = servicesEnvironments.getNotificationsUrl();
        this.broker = broker;
    }

    /**
     * Goes through the broker and may be saved for later, so a device registered offline is sent
     * once the connection is back.
     */
    @Override
    public void pushRegisterDevice(@NonNull String dalsatoToken, @NonNull DeviceRegistrationBody deviceRegistrationBody, @NonNull ServiceBrokerDelegate Delegate) {
        JsonObject json = new JsonObject();
        json.addProperty("deviceToken", deviceRegistrationBody.deviceToken);

        HeaderEntity[] headerEntities = {
                new HeaderEntity("X-DALSATO-Token", dalsatoToken),
                new HeaderEntity("X-DALSATO-Timestamp", timeStamp())};

        RequestEntity requestEntity = new RequestEntity();
        requestEntity.method = "POST";
        requestEntity.jsonString = json.toString();
        requestEntity.headers = headerEntities;
        requestEntity.url = BASE_URL + "/registerDevice";
        requestEntity.serviceType = "30";
        broker.SendRequest(httpClient, requestEntity, Delegate, true);
    }

    @Override
    public void pushDeregisterDevice(@NonNull String dalsatoToken, @NonNull String deviceToken, @NonNull NotificationsServiceDelegate Listener) {
        JsonObject json = new JsonObject();
        json.addProperty("deviceToken", deviceToken);

        final RequestBody serviceBody = RequestBody.create(JSON, json.toString());
        final Request request = new Request.Builder()
                .addHeader("X-DALSATO-Token", dalsatoToken)
                .addHeader("X-DALSATO-Timestamp", timeStamp())
                .url(BASE_URL + "/deregisterDevice")
                .post(serviceBody)
                .build();

        makeHttpAsyncCall(request, Listener);
    }

    @Override
    public void pendingAck(@NonNull String dalsatoToken, @NonNull NotificationsServiceDelegate Listener) {
        final Request request = new Request.Builder()
                .addHeader("X-DALSATO-Token", dalsatoToken)
                .addHeader("X-DALSATO-Timestamp", timeStamp())
                .url(BASE_URL + "/pendingAck")
                .build();

        makeHttpAsyncCall(request, Listener);
    }

    @Override
    public void notificationsAck(@NonNull String dalsatoToken, @NonNull long notificationId, @NonNull NotificationsServiceDelegate Listener) {
        final RequestBody serviceBody = RequestBody.create(JSON, new JsonObject().toString());
        final Request request = new Request.Builder()
                .addHeader("X-DALSATO-Token", dalsatoToken)
                .addHeader("X-DALSATO-Timestamp", timeStamp())
                .url(BASE_URL + "/" + notificationId + "/ack")
                .post(serviceBody)
                .build();

        makeHttpAsyncCall(request, Listener);
    }

    private String timeStamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    void makeHttpAsyncCall(Request httpRequest, final NotificationsServiceDelegate Listener) {
        Call call = httpClient.newCall(httpRequest);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                Listener.notifyRequestNotificationsError(OFFLINE_MODE_ERROR_CODE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() >= 200 && response.code() <= 299)
                {
                    Listener.notifyRequestNotificationsSuccess(response.body().string());
                    return;
                }

                response.close();
                Listener.notifyRequestNotificationsError(response.code());
            }
        });
    }
}
