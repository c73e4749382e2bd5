/*
 * Sends HTTP requests through OkHttp and, when one can't go out at once, keeps it in a
 * Realm-backed queue that is replayed in order later. SendRequest builds the request with
 * BuildRequest and either sends it straight away or hands it to Enqueue. A queued request, its
 * headers and any document body all carry the same timeStamp key, which is how they are found and
 * deleted together. SendQueueRequests drains the queue one call at a time, recursing from each
 * response, while isSendingRequests marks a running drain; connectivity callbacks from the
 * registered receiver restart it.
 */
package com.dalsato.mobilelogistics.servicebroker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalsato.mobilelogistics.lowlevelservices.DocumentBody;
import com.dalsato.mobilelogistics.lowlevelservices.LoadsServiceManager;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/*Esta clase recibe el OkHttpClient.Builder, construye con este el OkHttpClient y lo mantiene activo.
 */
public class ServiceBroker implements NetworkStateReceiver.NetworkStateReceiverListener{

    /**
     * Extra keys of the local broadcast sent after a queued request gets a response; receivers
     * read the body, URL and document path by these.
     */
    private static final String URL_STRING = "URL";
    private static final String PATH_STRING = "PATH";
    private static final String JSON_STRING = "JSON";


    /**
     * Built once from the constructor's builder; only networkAvailable uses it, as SendRequest and
     * SendQueueRequests take a client argument.
     */
    private final OkHttpClient httpClient;
    private final Context context;
    /**
     * Set when SendQueueRequests starts and cleared when the drain stops on a failed call, an
     * empty queue, an unbuildable request or lost connectivity; SendRequest and networkAvailable
     * check it before starting a drain.
     */
    private boolean isSendingRequests;
    private NetworkStateReceiver networkStateReceiver;



//region Enums Type of Call
    public enum CallType {
        GET,
        POST
    }

//endregion


//region Init
    public ServiceBroker(OkHttpClient.Builder httpClientBuilder, Context context){
        httpClient = httpClientBuilder.build();
        this.context = context;
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        // Connectivity changes reach this instance through networkAvailable and
        // networkUnavailable.
        this.context.registerReceiver(networkStateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

//endregion

//region Connectivity
//Metodo para revisar el estado de la conexion
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected; no active network counts as
        // offline.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
//endregion


//region Call Methods

    //region POST
    private Realm realm;
    /**
     * Stores one request in a single Realm transaction. Each header becomes its own HeaderModel
     * with the request's key copied in, because RemoveQueueItemFromDB finds headers by key, not
     * through the list. Headers must not be null; an empty array stores a request with no headers,
     * which BuildRequest returns as null outside service type "180", so the drain drops it.
     */
    public void Enqueue(final String method,final String jsonBody,final HeaderEntity[] Headers,final String url,final String serviceType){
        Realm realmEnqueue = Realm.getDefaultInstance();
        realmEnqueue.executeTransaction(new Realm.Transaction() {


            @Override
            public void execute(Realm realm) {
                RequestModel requestModel = realm.createObject(RequestModel.class);
                // The key is set before the headers so each header copies the final value.
                requestModel.realmSet$timeStamp(newQueueKey(realm));
                requestModel.realmSet$jsonString(jsonBody);
                for (HeaderEntity header : Headers) {
                    HeaderModel headerModel = realm.createObject(HeaderModel.class);
                    headerModel.realmSet$name(header.name);
                    headerModel.realmSet$value(header.value);
                    headerModel.realmSet$timeStamp(requestModel.realmGet$timeStamp());
                    requestModel.realmGet$headers().add(headerModel);
                }
                requestModel.realmSet$method(method);
                requestModel.realmSet$url(url);
                requestModel.realmSet$serviceType(serviceType);
                Log.d("Answers", "Enqueue " + requestModel.realmGet$timeStamp()+ url);
            }
        });
        // executeTransaction runs synchronously on this thread, so the row is committed before the
        // instance is closed.
        realmEnqueue.close();
    }


    /**
     * Like Enqueue, but jsonString stays unset and a DocumentBodyModel holds the file to upload;
     * its path comes from the path argument, not from Body. BuildRequest reads that body only for
     * service type "180".
     */
    public void EnqueueDocument(final String path,final String method,final DocumentBody Body,final HeaderEntity[] Headers,final String url,final String ServiceType){
        Realm realmDoc = Realm.getDefaultInstance();
        realmDoc.executeTransaction(new Realm.Transaction() {


            @Override
            public void execute(Realm realm) {
                RequestModel requestModel = realm.createObject(RequestModel.class);
                requestModel.realmSet$timeStamp(newQueueKey(realm));
                for (HeaderEntity header : Headers) {
                    HeaderModel headerModel = realm.createObject(HeaderModel.class);
                    headerModel.realmSet$name(header.name);
                    headerModel.realmSet$value(header.value);
                    headerModel.realmSet$timeStamp(requestModel.realmGet$timeStamp());
                    requestModel.realmGet$headers().add(headerModel);
                }
                requestModel.realmSet$method(method);
                requestModel.realmSet$url(url);
                requestModel.realmSet$serviceType(ServiceType);
                // The body row also gets the request's key, so getPathSentFromDB and
                // RemoveQueueItemFromDB find it by key alone.
                requestModel.realmSet$documentBody(realm.createObject(DocumentBodyModel.class));
                requestModel.realmGet$documentBody().realmSet$docType(Body.docType);
                requestModel.realmGet$documentBody().realmSet$page(Body.page);
                requestModel.realmGet$documentBody().realmSet$fileName(Body.fileName);
                requestModel.realmGet$documentBody().realmSet$path(path);
                requestModel.realmGet$documentBody().realmSet$timeStamp(requestModel.realmGet$timeStamp());
                Log.d("Answers", "Enqueue " + requestModel.realmGet$timeStamp()+ url);
            }
        });
        realmDoc.close();
    }

    /**
     * Sends the oldest queued request and, on any HTTP response, broadcasts it, deletes it and
     * calls itself for the next, so one queued call is in flight per drain. The status code is not
     * checked: any response, 2xx or not, removes the row. On a network failure the row stays at
     * the head and the flag is cleared, so the next networkAvailable or SendRequest retries it.
     */
    public void SendQueueRequests(final OkHttpClient httpClient) {
        isSendingRequests = true;
        realm = Realm.getDefaultInstance();

        //Revisar si la cola esta vacia
        if (!realm.where(RequestModel.class).findAllSorted("timeStamp", Sort.ASCENDING).isEmpty()){

            // Smallest key first; newQueueKey keeps keys increasing, so this is enqueue order.
            RequestModel requestModel = realm.where(RequestModel.class).findAllSorted("timeStamp", Sort.ASCENDING).first();
            if (requestModel != null) {

              //Cargar El primer elemento en un objeto requestEntity para crear el Request
                final long timeStamp = requestModel.realmGet$timeStamp();
                RequestEntity requestEntity = new RequestEntity();
                requestEntity.headers = new HeaderEntity[requestModel.realmGet$headers().size()];

                for (int t = 0; t < requestModel.realmGet$headers().size();t++){
                    requestEntity.headers[t]= new HeaderEntity(
                            requestModel.realmGet$headers().get(t).realmGet$name(),
                            requestModel.realmGet$headers().get(t).realmGet$value());
                }

                requestEntity.jsonString = requestModel.realmGet$jsonString();
                requestEntity.method = requestModel.realmGet$method();
                requestEntity.url = requestModel.realmGet$url();
                requestEntity.serviceType = requestModel.realmGet$serviceType();

                if (requestModel.realmGet$serviceType().equals("180")) {
                    requestEntity.documentBody = requestModel.realmGet$documentBody();
                }


              //Enviar Request
                okhttp3.Request request = BuildRequest(requestEntity);

                if (request != null) {

                    Log.d("Answers", " request " +timeStamp+request.url().toString());
                    Call call = httpClient.newCall(request);
                    call.enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.d("Answers", "onFailure Method");
                            isSendingRequests = false;
                        }

                        //En la respuesta borramos el elemento del request Model y de los elementos en DB
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                                // Read before RemoveQueueItemFromDB, which deletes the rows these
                                // lookups need.
                                String requestId = getSentRequestIdFromDB(timeStamp);
                                String path = "";
                                if (requestId != null) {
                                    if (requestId.equals("180")) {
                                        path = getPathSentFromDB(timeStamp);
                                    }
                                    // The service type becomes the intent action; the body string
                                    // can be read only once.
                                    sendBroadcast(requestId, response.body().string(), response.request().url().toString(), path);
                                }
                                RemoveQueueItemFromDB(timeStamp);
                                Log.d("Answers", "onResponse Method " +timeStamp + call.request().url());
                                // The chain goes on from the callback thread until the queue is
                                // empty or a call fails.
                                SendQueueRequests(httpClient);
                            }
                    });
                } else {
                    // A request BuildRequest can't build would block the head of the queue, so it
                    // is dropped; the drain stops and restarts on the next trigger.
                    RemoveQueueItemFromDB(timeStamp);
                    isSendingRequests = false;
                }
            } else {
                isSendingRequests = false;
            }
        } else {
            isSendingRequests = false;
        }
    }

    /**
     * The current time in milliseconds, moved on past the newest key in the queue, so a request
     * enqueued in the same millisecond as another gets its own key and stays behind it.
     */
    private long newQueueKey(Realm realm) {
        long timeStamp = System.currentTimeMillis();
        RealmResults<RequestModel> queued = realm.where(RequestModel.class).findAllSorted("timeStamp", Sort.ASCENDING);
        // Example: now 1000 with newest key 1000 gives 1001, newest 1005 gives 1006, newest 990 or
        // an empty queue gives 1000. It runs inside the enqueue transaction, so the read and the
        // new row commit together.
        if (!queued.isEmpty() && queued.get(queued.size() - 1).realmGet$timeStamp() >= timeStamp) {
            timeStamp = queued.get(queued.size() - 1).realmGet$timeStamp() + 1;
        }
        return timeStamp;
    }

    /**
     * Returns "" when no body row has this key.
     */
    private String getPathSentFromDB(long timeStamp) {
        String sentPath = "";
        Realm realmPath = Realm.getDefaultInstance();
        DocumentBodyModel body = realmPath.where(DocumentBodyModel.class).equalTo("timeStamp", timeStamp).findFirst();
        if (body != null) {
            sentPath = body.realmGet$path();
        }
        realmPath.close();

        return sentPath;
    }

    /**
     * Deletes the body, headers and request that share this key in one transaction; Realm does not
     * follow links on delete, so each type needs its own query or orphan rows would stay.
     */
    private void RemoveQueueItemFromDB(final long timeStamp) {

        Realm realmRemove = Realm.getDefaultInstance();
        realmRemove.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<DocumentBodyModel> bodyResults = realm.where(DocumentBodyModel.class).equalTo("timeStamp", timeStamp).findAll();
                if (bodyResults.size() > 0) {
                    bodyResults.deleteAllFromRealm();
                }

                RealmResults<HeaderModel> headerResults = realm.where(HeaderModel.class).equalTo("timeStamp",timeStamp).findAll();
                if (headerResults.size() > 0) {
                    headerResults.deleteAllFromRealm();
                }

                RealmResults<RequestModel> requestResults = realm.where(RequestModel.class).equalTo("timeStamp", timeStamp).findAll();
                if (requestResults.size() > 0) {
                    requestResults.deleteAllFromRealm();
                }
            }
        });
        realmRemove.close();
    }

    /**
     * Returns the stored service type, or "" when no request has this key.
     */
    private String getSentRequestIdFromDB(long timeStamp) {
        String serviceType = "";
        Realm realmRequest = Realm.getDefaultInstance();
        RequestModel requestmodel = realmRequest.where(RequestModel.class).equalTo("timeStamp",timeStamp).findFirst();
        if (requestmodel != null){
            serviceType = requestmodel.realmGet$serviceType();
        }
        realmRequest.close();
        return serviceType;
    }

    /**
     * Opens and closes its own instance, so no Realm stays open on the calling thread.
     */
    private boolean queueIsEmpty(){
        Realm realmQueue = Realm.getDefaultInstance();
        RealmResults<RequestModel> requests = realmQueue.where(RequestModel.class).findAll();
        boolean result = requests.size() == 0;
        realmQueue.close();
        return result;
    }


    /**
     * Picks the request shape by service type, method and header count, returning null for an
     * unhandled count. Method "GET" with empty JSON gives a plain GET, but non-empty JSON goes
     * through post, so OkHttp sends a POST. Any other method, e.g. "PUT", is sent as POST with the
     * JSON body. Outside "180", only one or two headers are handled; zero or three give null.
     */
    public Request BuildRequest(RequestEntity requestEntity){
        Request request = null;

        if (requestEntity.serviceType.equals("180")) {
            // The description part repeats the page value; the picture part reads the file at the
            // stored path when the body is written, so the file must still exist when the queue
            // drains.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("docType", requestEntity.documentBody.realmGet$docType())
                    .addFormDataPart("page", requestEntity.documentBody.realmGet$page())
                    .addFormDataPart("description", requestEntity.documentBody.realmGet$page())
                    .addFormDataPart("picture", requestEntity.documentBody.realmGet$fileName(),
                            RequestBody.create(MediaType.parse("image/jpeg"), new File(requestEntity.documentBody.realmGet$path())))
                    .build();


            // Fewer than two headers throw here instead of giving null, and headers after the
            // second are not sent; the entity's method must be one OkHttp accepts with a body.
            request = new Request.Builder()
                    .addHeader(requestEntity.headers[0].name,requestEntity.headers[0].value)
                    .addHeader(requestEntity.headers[1].name,requestEntity.headers[1].value)
                    .url(requestEntity.url)
                    .method(requestEntity.method, requestBody)
                    .build();

        } else if (requestEntity.method.equals("GET")){
            if (!requestEntity.jsonString.isEmpty()) {
                RequestBody body = RequestBody.create(LoadsServiceManager.JSON, requestEntity.jsonString);
                if (requestEntity.headers.length == 1) {

                    request = new Request.Builder()
                            .addHeader(requestEntity.headers[0].name, requestEntity.headers[0].value)
                            .post(body)
                            .url(requestEntity.url)
                            .build();
                } else if (requestEntity.headers.length == 2) {

                    request = new Request.Builder()
                            .addHeader(requestEntity.headers[0].name, requestEntity.headers[0].value)
                            .addHeader(requestEntity.headers[1].name, requestEntity.headers[1].value)
                            .post(body)
                            .url(requestEntity.url)
                            .build();
                }
            } else {
                if (requestEntity.headers.length == 1){
                    request = new Request.Builder()
                            .addHeader(requestEntity.headers[0].name, requestEntity.headers[0].value)
                            .url(requestEntity.url)
                            .build();
                } else if (requestEntity.headers.length == 2){
                    request = new Request.Builder()
                            .addHeader(requestEntity.headers[0].name, requestEntity.headers[0].value)
                            .addHeader(requestEntity.headers[1].name, requestEntity.headers[1].value)
                            .url(requestEntity.url)
                            .build();
                }
            }

        } else {
            RequestBody body = RequestBody.create(LoadsServiceManager.JSON, requestEntity.jsonString);
            if (requestEntity.headers.length == 1) {
                request = new Request.Builder()
                        .url(requestEntity.url)
                        .addHeader(requestEntity.headers[0].name, requestEntity.headers[0].value)
                        .method("POST", body)
                        .build();
            } else if (requestEntity.headers.length == 2) {
                request = new Request.Builder()
                        .addHeader(requestEntity.headers[0].name, requestEntity.headers[0].value)
                        .addHeader(requestEntity.headers[1].name, requestEntity.headers[1].value)
                        .method("POST", body)
                        .url(requestEntity.url)
                        .build();
            }
        }

        return request;
    }

    /**
     * Sends directly only when online with an empty queue, so a new request never overtakes queued
     * ones. Online with a non-empty queue, the request goes to the back if enQueueRequest is set
     * and a drain starts unless one runs; the delegate still gets OFFLINE_MODE, as the answer
     * arrives later as a broadcast. Offline, it is queued if asked and OFFLINE_MODE is reported.
     */
    public void SendRequest(OkHttpClient httpClient, RequestEntity requestEntity,final ServiceBrokerDelegate delegate, final boolean enQueueRequest) {


        okhttp3.Request request = BuildRequest(requestEntity);
            // A null request (a header count other than 1 or 2) can be neither sent nor replayed
            // from the queue, so it is reported as an unexpected error.
            if (request == null) {
                delegate.notifyRequestError(LoadsServiceManager.UNEXPECTED_ERROR_CODE);
            } else if (isConnectedToInternet(context) && queueIsEmpty()) {


                Call call = httpClient.newCall(request);
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        // A direct call that fails is reported but not queued.
                        delegate.notifyRequestError(LoadsServiceManager.UNEXPECTED_ERROR_CODE);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // Only 2xx counts as success; other responses are closed unread and just
                        // the code is passed on.
                        if (response.code() >= 200 && response.code() <= 299) {
                            // Logs the body object, not its content; string() below reads the
                            // content, which can be done only once.
                            Log.d("Answers", response.body().toString());
                            delegate.notifyRequestSuccess(response.body().string());
                        } else {
                            response.close();
                            delegate.notifyRequestError(response.code());
                        }
                    }
                });
            } else if (isConnectedToInternet(context) && !queueIsEmpty()) {

                if (enQueueRequest) {

                    // encolar elemento
                    Enqueue(requestEntity.method, requestEntity.jsonString, requestEntity.headers, requestEntity.url, requestEntity.serviceType);

                    // si ya se esta enviando no hacer nada
                    if (!isSendingRequests) {
                        // enviar request cola
                        SendQueueRequests(httpClient);
                    }
                }
                delegate.notifyRequestError(LoadsServiceManager.OFFLINE_MODE);
            } else {
                if (enQueueRequest) {
                    Enqueue(requestEntity.method, requestEntity.jsonString, requestEntity.headers, requestEntity.url, requestEntity.serviceType);
                }
                delegate.notifyRequestError(LoadsServiceManager.OFFLINE_MODE);
            }
    }
    //endregion

    //endregion

    //region Utils
    private void sendBroadcast(String serviceNotificationIdentifier, String jsonString, String urlString, String pathString) {
        // The broadcast stays inside this app's process; receivers register for the service type
        // as action.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(serviceNotificationIdentifier);
        intent.putExtra(JSON_STRING, jsonString);
        intent.putExtra(URL_STRING, urlString);
        intent.putExtra(PATH_STRING, pathString);
        broadcastManager.sendBroadcast(intent);
    }

    //endregion

    @Override
    public void networkAvailable() {

        Log.d("Conectivity Manager", "Internet Available");

        // Resumes the queue when connectivity returns, unless it is empty or a drain already runs.
        if (isConnectedToInternet(context) && !queueIsEmpty() && !isSendingRequests) {
            SendQueueRequests(httpClient);
        }
    }

    @Override
    public void networkUnavailable() {
        Log.d("Conectivity Manager", "Internet Not Available");
        // Clearing the flag lets the next networkAvailable start a drain; a call already in flight
        // may still finish and continue its own chain.
        isSendingRequests = false;

    }
}
