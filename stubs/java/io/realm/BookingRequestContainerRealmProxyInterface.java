// Stand-in for Realm (io.realm): the proxy interface that Realm generates for BookingRequestContainer.
package io.realm;

public interface BookingRequestContainerRealmProxyInterface {
    int getBookingRequestContainerId();
    void setConversationId(String text);
    String getConversationId();
}
