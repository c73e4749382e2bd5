package com.dalsato.mobilelogistics.servicebroker;

/*Esta clase es un Objeto Plano para agrupar las variables del header, este objeto se usa para enviarle al Service Broker
un array de http headers.
 */

public class HeaderEntity {

    public String name;
    public String value;

    /**
     * Used when rebuilding headers from stored HeaderModel rows before building the request.
     */
    public HeaderEntity(String Name, String Value){
        name = Name;
        value = Value;
    }

    public HeaderEntity(){

    }

}
