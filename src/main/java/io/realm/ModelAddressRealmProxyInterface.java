/*
 * Declares getter and setter pairs for an address record: two address lines, city, stateProvince,
 * postalCode, countryCode and specialInstructions as strings, then id and loadId as longs.
 */
package io.realm;

public interface ModelAddressRealmProxyInterface {
    public String realmGet$addrLine1();
    public void realmSet$addrLine1(String addrLine1);
    public String realmGet$addrLine2();
    public void realmSet$addrLine2(String addrLine2);
    public String realmGet$city();
    public void realmSet$city(String city);
    public String realmGet$stateProvince();
    public void realmSet$stateProvince(String stateProvince);
    public String realmGet$postalCode();
    public void realmSet$postalCode(String postalCode);
    public String realmGet$countryCode();
    public void realmSet$countryCode(String countryCode);
    public String realmGet$specialInstructions();
    public void realmSet$specialInstructions(String specialInstructions);
    /**
     * id and loadId are primitive longs, so unlike the string fields they can never be null.
     */
    public long realmGet$id();
    public void realmSet$id(long id);
    public long realmGet$loadId();
    public void realmSet$loadId(long loadId);
}
