/*
 * Declares getter and setter pairs for a document attached to a load: documentType and page as
 * strings, and id and loadId as longs.
 */
package io.realm;

public interface ModelLoadDocumentRealmProxyInterface {
    public String realmGet$documentType();
    public void realmSet$documentType(String documentType);
    public long realmGet$id();
    public void realmSet$id(long id);
    public long realmGet$loadId();
    public void realmSet$loadId(long loadId);
    public String realmGet$page();
    public void realmSet$page(String page);
}
