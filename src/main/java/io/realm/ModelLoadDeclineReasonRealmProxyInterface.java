/*
 * Declares getter and setter pairs for a load decline reason: a long id, a string name, and
 * createdAt and updatedAt kept as strings rather than numbers.
 */
package io.realm;

public interface ModelLoadDeclineReasonRealmProxyInterface {
    public String realmGet$createdAt();
    public void realmSet$createdAt(String createdAt);
    public long realmGet$id();
    public void realmSet$id(long id);
    public String realmGet$name();
    public void realmSet$name(String name);
    public String realmGet$updatedAt();
    public void realmSet$updatedAt(String updatedAt);
}
