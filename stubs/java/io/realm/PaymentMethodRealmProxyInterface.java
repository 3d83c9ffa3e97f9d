// Stand-in for Realm (io.realm): the proxy interface that Realm generates for PaymentMethod.
package io.realm;

/**
 * Generated Realm proxies name these realmGet$field and realmSet$field instead.
 */
public interface PaymentMethodRealmProxyInterface {
    int getId();
    void setExpiryMonth(int expiryMonth);
    void setToken(String token);
    void setPrimary(boolean primary);
    String getToken();
    void setExpiryYear(int expiryYear);
    void setLast4(String last4);
    String getLast4();
    void setBrand(String brand);
    String getBrand();
    void setHolderName(String holderName);
    int getExpiryMonth();
    void setType(String type);
    int getExpiryYear();
    void setCountry(String country);
    String getHolderName();
    void setCurrency(String currency);
    boolean isPrimary();
    String getType();
    String getCountry();
    String getCurrency();
}
