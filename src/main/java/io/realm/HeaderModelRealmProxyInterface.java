/*
 * Declares getter and setter pairs for a header: name and value as strings, plus a long timeStamp.
 */
package io.realm;

public interface HeaderModelRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String name);
    public String realmGet$value();
    public void realmSet$value(String value);
    public long realmGet$timeStamp();
    public void realmSet$timeStamp(long timeStamp);
}
