/*
 * Declares getter and setter pairs for a driver record: id and loadId as longs, and firstName,
 * lastName and phone as strings.
 */
package io.realm;

public interface ModelDriverRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long id);
    public long realmGet$loadId();
    public void realmSet$loadId(long loadId);
    public String realmGet$firstName();
    public void realmSet$firstName(String firstName);
    public String realmGet$lastName();
    public void realmSet$lastName(String lastName);
    public String realmGet$phone();
    public void realmSet$phone(String phone);
}
