// Stand-in for Realm (io.realm): the proxy interface that Realm generates for UserProfile.
package io.realm;

/**
 * Bodiless accessors for the string and boolean fields of UserProfile, plus an int id that has
 * only a getter.
 */
public interface UserProfileRealmProxyInterface {
    int getId();
    void setFilename(String email);
    void setPrimary(boolean verified);
    String getFilename();
    void setBucket(String firstName);
    void setSecondary(boolean subscribed);
    String getBucket();
    void setUrl(String lastName);
    String getUrl();
    void setSecureUrl(String phone);
    String getSecureUrl();
    void setSecureBaseUrl(String avatarUrl);
    String getSecureBaseUrl();
    void setBaseUrl(String locale);
    String getBaseUrl();
    void setFormat(String timezone);
    void setCreatedAt(String token);
    boolean isPrimary();
    void setPublicId(String deviceId);
    boolean isSecondary();
    String getFormat();
    void setUpdatedAt(String gender);
    String getCreatedAt();
    void setCaption(String birthday);
    String getPublicId();
    String getUpdatedAt();
    String getCaption();
}
