/*
 * Declares getter and setter pairs for a document body record: docType, fileName, page and path as
 * strings, and timeStamp as a long.
 */
package io.realm;

public interface DocumentBodyModelRealmProxyInterface {
    public String realmGet$docType();
    public void realmSet$docType(String docType);
    public String realmGet$fileName();
    public void realmSet$fileName(String fileName);
    public String realmGet$page();
    public void realmSet$page(String page);
    public String realmGet$path();
    public void realmSet$path(String path);
    public long realmGet$timeStamp();
    public void realmSet$timeStamp(long timeStamp);
}
