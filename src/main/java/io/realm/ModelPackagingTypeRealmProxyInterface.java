/*
 * Declares getter and setter pairs for a packaging type: a code and a name, both strings.
 */
package io.realm;

public interface ModelPackagingTypeRealmProxyInterface {
    public String realmGet$code();
    public void realmSet$code(String code);
    public String realmGet$name();
    public void realmSet$name(String name);
}
