package com.dalsato.mobilelogistics.servicebroker;

/*Esta clase es usada como un Objeto Plano para juntar todos sus elementos en uno y enviarlo al Service Broker para crear un
modelo realmModel y encolar el request.
 */

public class RequestEntity {
    public HeaderEntity[] headers;
    public String jsonString;
    public String url;
    public String method;
    public long id;
    public String serviceType;
    public boolean sent;
    public long timeStamp;
    /**
     * Only filled in when serviceType is "180", the document upload case.
     */
    public DocumentBodyModel documentBody;

    /**
     * The URL, Method and jsonString arguments are not stored; only sent and timeStamp are set
     * here.
     */
    public RequestEntity(String URL, String Method, String jsonString){
        sent = false;
        timeStamp = System.currentTimeMillis();
    }
    public RequestEntity(){}
}
