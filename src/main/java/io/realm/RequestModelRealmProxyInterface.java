/*
 * Declares getter and setter pairs for a stored request: url, method and serviceType as strings, a
 * RealmList of HeaderModel headers, a DocumentBodyModel body reference, a raw jsonString, a sent
 * flag, and timeStamp and id as longs.
 */
package io.realm;

import com.dalsato.mobilelogistics.servicebroker.DocumentBodyModel;
import com.dalsato.mobilelogistics.servicebroker.HeaderModel;

public interface RequestModelRealmProxyInterface {
    public DocumentBodyModel realmGet$documentBody();
    public void realmSet$documentBody(DocumentBodyModel documentBody);
    public RealmList<HeaderModel> realmGet$headers();
    public void realmSet$headers(RealmList<HeaderModel> headers);
    public long realmGet$id();
    public void realmSet$id(long id);
    public String realmGet$jsonString();
    public void realmSet$jsonString(String jsonString);
    public String realmGet$method();
    public void realmSet$method(String method);
    /**
     * sent is stored on the record itself, beside the request data.
     */
    public boolean realmGet$sent();
    public void realmSet$sent(boolean sent);
    public String realmGet$serviceType();
    public void realmSet$serviceType(String serviceType);
    public long realmGet$timeStamp();
    public void realmSet$timeStamp(long timeStamp);
    public String realmGet$url();
    public void realmSet$url(String url);
}
