/*
 * Declares getter and setter pairs for a transportation coordinator: email, name and phone as
 * strings, plus id and loadId as longs.
 */
package io.realm;

public interface ModelTransportationCordinatorRealmProxyInterface {
    public String realmGet$email();
    public void realmSet$email(String email);
    public long realmGet$id();
    public void realmSet$id(long id);
    public long realmGet$loadId();
    public void realmSet$loadId(long loadId);
    public String realmGet$name();
    public void realmSet$name(String name);
    public String realmGet$phone();
    public void realmSet$phone(String phone);
}
