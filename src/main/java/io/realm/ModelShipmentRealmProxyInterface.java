/*
 * Declares getter and setter pairs for a shipment: id, loadId, quantity and weight as boxed Long,
 * and quantityUom and status as strings.
 */
package io.realm;

public interface ModelShipmentRealmProxyInterface {
    /**
     * Long, unlike the primitive long used in the other records, can be null, and unboxing a null
     * into a long throws NullPointerException.
     */
    public Long realmGet$id();
    public void realmSet$id(Long id);
    public Long realmGet$loadId();
    public void realmSet$loadId(Long loadId);
    public Long realmGet$quantity();
    public void realmSet$quantity(Long quantity);
    public String realmGet$quantityUom();
    public void realmSet$quantityUom(String quantityUom);
    public String realmGet$status();
    public void realmSet$status(String status);
    public Long realmGet$weight();
    public void realmSet$weight(Long weight);
}
