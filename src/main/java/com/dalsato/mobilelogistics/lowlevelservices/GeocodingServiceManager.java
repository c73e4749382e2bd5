/*
 * Looks up an address through a geocoding web service and reports the outcome to a delegate. One
 * OkHttp client is built at construction; getAddressGeocode forms the URL from the environment's
 * base URL, the encoded address and the API key, and makeHttpCall enqueues it. A 2xx reply's body
 * reaches the success method as text, while other statuses and network failures reach the error
 * method as strings.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class GeocodingServiceManager implements GeocodingServiceInterface {

    /**
     * Set to -1, outside every HTTP status range, so it cannot be mistaken for a code a server
     * sent.
     */
    public static final int UNEXPECTED_ERROR_CODE = -1;

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    JsonObject json = new JsonObject();

    /**
     * Concatenated directly before the encoded address with no separator, so it must already end
     * where the address value begins.
     */
    private final String BASE_URL;
    private final String GOOGLE_API_KEY;
    private final OkHttpClient httpClient;

    public GeocodingServiceManager(OkHttpClient.Builder httpClientBuilder, ServicesEnvironments servicesEnvironments) {
        httpClient = httpClientBuilder.build();      //HTTP client for requests and responses
        BASE_URL = servicesEnvironments.getGoogleGeocodingUrl();
        GOOGLE_API_KEY = servicesEnvironments.getGoogleGeocodingApiKey();
    }

    /**
     * Geocoding -- requests the geocode of the given address.
     */
    @Override
    public void getAddressGeocode(@NonNull String address, GeocodingServiceDelegate delegate) {
        // Build GET request; the address is encoded for the query string, keeping the "+" that
        // stands for its spaces and its commas
        Request request = new Request.Builder()
                .url(BASE_URL + Uri.encode(address, "+,") + "&" + GOOGLE_API_KEY)
                .build();

        // Enqueue request for asynchronous processing
        makeHttpCall(request, delegate);
    }

    void makeHttpCall(Request request, final GeocodingServiceDelegate delegate) {
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Notify delegate
                delegate.notifyRequestGeocodingError(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Both bounds are inclusive: 204 counts as success, while 304 or 404 goes to the
                // error branch.
                if(response.code() >= 200 && response.code() <= 299) { // Success
                    // Notify delegate
                    delegate.notifyRequestGeocodingSuccess(response.body().string());
                } else { // Failure
                    // This path never reads the body, so the response is closed here to release
                    // its connection.
                    response.close();
                    delegate.notifyRequestGeocodingError(response.toString());
                }
            }
        });
    }
}
