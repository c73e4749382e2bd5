/*
 * Uploads one image document for a load as a multipart form, choosing between a direct OkHttp call
 * and a hand-off to ServiceBroker by current connectivity. loadUploadDocument builds the form and
 * request. When online, makeAsyncHttpCall enqueues the request and reports the HTTP outcome. When
 * offline, makeOfflineCall passes the file path, body and headers to the broker and reports
 * OFFLINE_MODE straight after the hand-off.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dalsato.mobilelogistics.servicebroker.HeaderEntity;
import com.dalsato.mobilelogistics.servicebroker.ServiceBroker;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class DocumentsServiceManager implements DocumentsServiceInterface {
    /**
     * Negative codes stay apart from HTTP statuses: -1 reports a transport failure on the direct
     * call, and -2 reports that the upload went to the broker while offline.
     */
    public static final int UNEXPECTED_ERROR_CODE = -1;
    public static final int OFFLINE_MODE = -2;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String TAG = DocumentsServiceManager.class.getSimpleName();

    private final OkHttpClient httpClient;
    private final String BASE_URL;
    /**
     * Kept for the connectivity check made on each upload.
     */
    private Context context;
    private ServiceBroker broker;

    public DocumentsServiceManager(OkHttpClient.Builder httpClientBuilder, ServicesEnvironments servicesEnvironments, Context context, ServiceBroker broker) {
        this.httpClient = httpClientBuilder.build();
        this.BASE_URL = servicesEnvironments.getLoadsUrl();
        this.context = context;
        this.broker = broker;
    }
    @Override
    public void loadUploadDocument(@NonNull String dalsatoToken, @NonNull Long loadId, @NonNull String dalsatoTimeStamp, @NonNull DocumentBody documentBody, DocumentsServiceDelegate Listener) {
        // Text parts carry docType, page and description, and the file part streams the image from
        // disk as image/jpeg under the given file name.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("docType", documentBody.docType)
                .addFormDataPart("page", documentBody.page)
                .addFormDataPart("description", documentBody.page)
                .addFormDataPart("picture",
                        documentBody.fileName,
                        RequestBody.create(MediaType.parse("image/jpeg"), documentBody.path))
                .build();

        // loadId is concatenated into the path, so 42 gives BASE_URL/loads/42/uploadDocument;
        // makeOfflineCall builds the same URL for the broker.
        final Request request = new Request.Builder()
                .addHeader("X-DALSATO-Token", dalsatoToken)
                .addHeader("X-DALSATO-Timestamp", dalsatoTimeStamp)
                .url(BASE_URL + "/loads/" + loadId + "/uploadDocument")
                .method("POST", body)
                .build();
        Log.d("uploadDocument", "uploading document type: " + documentBody.docType + " document name: " + documentBody.fileName);

        // Connectivity is checked once, before sending. If the network drops after this check,
        // onFailure reports -1 instead of going through the offline hand-off.
        if (ServiceBroker.isConnectedToInternet(context)) {
            makeAsyncHttpCall(request, Listener);
        } else {
            // documentBody.path must be non-null here; the broker receives its absolute path as a
            // string together with the body.
            String absolutePath = documentBody.path.getAbsolutePath();
            makeOfflineCall(absolutePath, documentBody, dalsatoToken, dalsatoTimeStamp, loadId, Listener);
        }
    }

    void makeAsyncHttpCall(Request httpRequest, final DocumentsServiceDelegate Listener) {
        Call call = httpClient.newCall(httpRequest);

        // enqueue runs these callbacks on an OkHttp worker thread, so the listener must not touch
        // UI directly.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                Listener.notifyRequestDocumentsError(UNEXPECTED_ERROR_CODE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any 2xx passes the body text to the listener, and string() reads the whole body
                // and closes it. Any other status, for example 413, closes the response and
                // reports that number.
                if(response.code() >= 200 && response.code() <= 299)
                {
                    Log.d(TAG, response.body().toString());
                    Listener.notifyRequestDocumentsSuccess(response.body().string());
                    return;
                }

                response.close();
                Listener.notifyRequestDocumentsError(response.code());


            }
        });
    }

    void makeOfflineCall(String absolutePath, DocumentBody documentBody, String dalsatoToken, String dalsatoTimeStamp, long loadId, DocumentsServiceDelegate Listener) {
        final HeaderEntity[] Headers = new HeaderEntity[2];
        Headers[0] = new HeaderEntity("X-DALSATO-Token", dalsatoToken);
        Headers[1] = new HeaderEntity("X-DALSATO-Timestamp", dalsatoTimeStamp);

        // Service type "180" tags the document for the broker. The error callback with
        // OFFLINE_MODE follows immediately, without waiting on the broker.
        broker.EnqueueDocument(absolutePath, "POST", documentBody, Headers,
                BASE_URL + "/loads/" + loadId + "/uploadDocument", "180");
        Listener.notifyRequestDocumentsError(OFFLINE_MODE);
    }
}
