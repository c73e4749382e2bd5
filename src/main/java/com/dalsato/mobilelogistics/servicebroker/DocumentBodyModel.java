package com.dalsato.mobilelogistics.servicebroker;

import io.realm.DocumentBodyModelRealmProxyInterface;
import io.realm.RealmObject;

/*Esta clase es un modelo generado por realm para contener los datos y metodo del envio de la imagen relacionado con un request por eso
Lleva el timeStamp como relacion.
 */

public class DocumentBodyModel extends RealmObject implements DocumentBodyModelRealmProxyInterface {
    /**
     * Each field is read and written through the realmGet$/realmSet$ accessors below; the document
     * is tied to its request only by sharing the same timeStamp value.
     */
    public String docType;
    public String fileName;
    public String page;
    public String path;
    /**
     * Copied from the owning RequestModel's timeStamp, so lookups and deletes by timeStamp find
     * this body together with its request.
     */
    public long timeStamp;

    @Override
    public String realmGet$docType() {
        return docType;
    }

    @Override
    public String realmGet$fileName() {
        return fileName;
    }

    @Override
    public String realmGet$page() {
        return page;
    }

    @Override
    public String realmGet$path() {
        return path;
    }

    @Override
    public long realmGet$timeStamp() {
        return timeStamp;
    }

    @Override
    public void realmSet$docType(String docType) {
        this.docType = docType;
    }

    @Override
    public void realmSet$fileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void realmSet$page(String page) {
        this.page = page;
    }

    @Override
    public void realmSet$path(String path) {
        this.path = path;
    }

    @Override
    public void realmSet$timeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
