package com.dalsato.mobilelogistics.lowlevelservices;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class SettingsServiceManager implements SettingsServiceInterface {
    public static final int OFFLINE_MODE_ERROR_CODE = -2;
    private final OkHttpClient httpClient;
    private final String BASE_URL;

    public SettingsServiceManager(OkHttpClient.Builder httpClientBuilder, ServicesEnvironments servicesEnvironments) {
        this.httpClient = httpClientBuilder.build();
        this.BASE_URL = servicesEnvironments.getSettingsUrl();
    }

    @Override
    public void declineReasons(@NonNull String dalsatoToken, @NonNull SettingsServiceDelegate Listener) {
        final Request request = new Request.Builder()
                .addHeader("X-DALSATO-Token", dalsatoToken)
                .addHeader("X-DALSATO-Timestamp", timeStamp())
                .url(BASE_URL + "/declineReasons")
                .build();

        makeHttpAsyncCall(request, Listener);
    }

    @Override
    public void packagingTypes(@NonNull String dalsatoToken, @NonNull SettingsServiceDelegate Listener) {
        final Request request = new Request.Builder()
                .addHeader("X-DALSATO-Token", dalsatoToken)
                .addHeader("X-DALSATO-Timestamp", timeStamp())
                .url(BASE_URL + "/packagingTypes")
                .build();

        makeHttpAsyncCall(request, Listener);
    }

    private String timeStamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    void makeHttpAsyncCall(Request httpRequest, final SettingsServiceDelegate Listener) {
        Call call = httpClient.newCall(httpRequest);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                Listener.notifyRequestSettingsError(OFFLINE_MODE_ERROR_CODE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code() >= 200 && response.code() <= 299)
                {
                    Listener.notifyRequestSettingsSuccess(response.body().string());
                    return;
                }

                response.close();
                Listener.notifyRequestSettingsError(response.code());
            }
        });
    }
}
