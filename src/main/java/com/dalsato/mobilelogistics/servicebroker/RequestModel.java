package com.dalsato.mobilelogistics.servicebroker;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RequestModelRealmProxyInterface;

/*Esta calse es un  modelo generado por realm para construir el objeto Request y poderlo almacenar y procesar.
 */

public class RequestModel extends RealmObject implements RequestModelRealmProxyInterface {
    /**
     * Never set; queue order, lookups and deletes all use timeStamp instead.
     */
    public long id;

    /**
     * Read as a live Realm list in Enqueue, so headers are appended to it inside the same
     * transaction.
     */
    public RealmList<HeaderModel> headers;
    public String jsonString;
    public String url;
    public String method;
    public String serviceType;
    public boolean sent;
    /**
     * Works as the queue key: SendQueueRequests sends the smallest value first. Enqueue and
     * EnqueueDocument move it past the newest key in the queue, so no two requests share one.
     */
    public long timeStamp;
    public DocumentBodyModel documentBody;

    @Override
    public DocumentBodyModel realmGet$documentBody() {
        return documentBody;
    }

    @Override
    public RealmList<HeaderModel> realmGet$headers() {
        return headers;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$jsonString() {
        return jsonString;
    }

    @Override
    public String realmGet$method() {
        return method;
    }

    @Override
    public boolean realmGet$sent() {
        return sent;
    }

    @Override
    public String realmGet$serviceType() {
        return serviceType;
    }

    @Override
    public long realmGet$timeStamp() {
        return timeStamp;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$documentBody(DocumentBodyModel documentBody) {
        this.documentBody = documentBody;
    }

    @Override
    public void realmSet$headers(RealmList<HeaderModel> headers) {
        this.headers = headers;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$jsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    @Override
    public void realmSet$method(String method) {
        this.method = method;
    }

    @Override
    public void realmSet$sent(boolean sent) {
        this.sent = sent;
    }

    @Override
    public void realmSet$serviceType(String serviceType) {
        this.serviceType = serviceType;
    }

    @Override
    public void realmSet$timeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }
}
