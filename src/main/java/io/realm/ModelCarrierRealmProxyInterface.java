/*
 * Declares getter and setter pairs for a carrier record: id and loadId as longs, and mcId, name
 * and phone as strings.
 */
package io.realm;

public interface ModelCarrierRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long id);
    public long realmGet$loadId();
    public void realmSet$loadId(long loadId);
    public String realmGet$mcId();
    public void realmSet$mcId(String mcId);
    public String realmGet$name();
    public void realmSet$name(String name);
    public String realmGet$phone();
    public void realmSet$phone(String phone);
}
