/*
 * Turns carrier contact details into a JSON contact request and hands it to the shared
 * ServiceBroker rather than calling OkHttp directly. discountsRequestInfo builds the JSON and the
 * two auth headers. makeAsyncHttpCall then packs the method, body, headers, URL and a service-type
 * code into a RequestEntity for the broker. The OkHttpClient is built once in the constructor and
 * passed with every request, and the base URL is fixed from the environment at construction.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

import android.support.annotation.NonNull;

import com.dalsato.mobilelogistics.servicebroker.HeaderEntity;
import com.dalsato.mobilelogistics.servicebroker.RequestEntity;
import com.dalsato.mobilelogistics.servicebroker.ServiceBroker;
import com.dalsato.mobilelogistics.servicebroker.ServiceBrokerDelegate;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public final class DiscountsServiceManager implements DiscountsServiceInterface {
    public static final int OFFLINE_MODE = -2;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final int CANNOT_CONNECT_TO_HOST_ERROR_CODE = -1;
    ServiceBroker broker;
    private final OkHttpClient httpClient;
    private final String BASE_URL;

    /**
     * build() is called once here, so changes made to the builder afterwards never reach this
     * manager's client.
     */
    public DiscountsServiceManager(OkHttpClient.Builder httpClientBuilder, ServicesEnvironments servicesEnvironments, ServiceBroker broker) {
        this.httpClient = httpClientBuilder.build();
        this.BASE_URL = servicesEnvironments.getDiscountsUrl();
        this.broker = broker;
    }

    @Override
    public void discountsRequestInfo(@NonNull String dalsatoToken, @NonNull String dalsatoTimeStamp, @NonNull DiscountsInformationBody discountsInformationBody, ServiceBrokerDelegate Delegate) {

        JsonObject json = new JsonObject();
        // Flags map to fixed labels in the order Fuel, Tire, Service, Other. For example, fuel and
        // other set gives ["Fuel","Other"], and no flags still sends an empty "services" array.
        JsonArray serviceArray = new JsonArray();
        json.addProperty("carrierName", discountsInformationBody.carrier);
        json.addProperty("carrierEmail", discountsInformationBody.email);
        json.addProperty("carrierPhone", discountsInformationBody.phone);
        json.addProperty("carrierMCID", discountsInformationBody.mcId);
        if(discountsInformationBody.fuelDiscounts) {
            serviceArray.add("Fuel");
        }
        if(discountsInformationBody.tireDiscounts) {
            serviceArray.add("Tire");
        }
        if(discountsInformationBody.serviceDiscounts) {
            serviceArray.add("Service");
        }
        if(discountsInformationBody.otherDiscounts) {
            serviceArray.add("Other");
        }
        json.add("services",serviceArray);
        String jsonBodyString = json.toString();
        RequestBody body = RequestBody.create(JSON, jsonBodyString);
        final HeaderEntity[] Headers = new HeaderEntity[2];
        // Both auth headers go on every contact request, so the token and timestamp must be
        // non-null as annotated.
        Headers[0] = new HeaderEntity("X-DALSATO-Token", dalsatoToken);
        Headers[1] = new HeaderEntity("X-DALSATO-Timestamp", dalsatoTimeStamp);
        // Posts to BASE_URL plus "/contactMe/" under service type "220"; the final true is the
        // enQueueRequest flag passed unchanged to SendRequest.
        makeAsyncHttpCall(ServiceBroker.CallType.POST, jsonBodyString, Headers, BASE_URL + "/contactMe/", "220", Delegate, true);

    }

    /**
     * Any call type other than GET is written as the string "POST"; the broker receives only this
     * string, not the enum.
     */
    void makeAsyncHttpCall(ServiceBroker.CallType Type, String jsonBody, final HeaderEntity[] Headers, String
            Url, String ServiceType, ServiceBrokerDelegate Delegate, boolean enQueueRequest) {
        final RequestEntity requestEntity = new RequestEntity();
        if(Type == ServiceBroker.CallType.GET ) {
            requestEntity.method = "GET";
        } else {
            requestEntity.method = "POST";
        }
        requestEntity.jsonString = jsonBody;
        requestEntity.headers = Headers;
        requestEntity.url = Url;
        requestEntity.serviceType = ServiceType;
        broker.SendRequest(httpClient, requestEntity, Delegate, enQueueRequest);

    }

    private String generateErrorFromException(IOException exception) {
        JsonObject serviceErrorObject = new JsonObject();
        serviceErrorObject.addProperty("message", exception.getLocalizedMessage());
        serviceErrorObject.addProperty("code", CANNOT_CONNECT_TO_HOST_ERROR_CODE);

        return serviceErrorObject.toString();
    }
}
