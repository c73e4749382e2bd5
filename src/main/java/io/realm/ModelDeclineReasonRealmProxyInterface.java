/*
 * Declares getter and setter pairs for a decline reason's long id and string name.
 */
package io.realm;

public interface ModelDeclineReasonRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long id);
    public String realmGet$name();
    public void realmSet$name(String name);
}
