// Stand-in for Realm (io.realm): the proxy interface that Realm generates for Message.
package io.realm;

import com.lornevan.android.model.Venue;

/**
 * Generated Realm proxies use realmGet$field and realmSet$field names instead.
 */
public interface MessageRealmProxyInterface {
    String getId();
    void setConversationId(String conversationId);
    void setRead(boolean read);
    void setCreatedAt(long createdAt);
    void setSender(Venue sender);
    String getConversationId();
    void setBody(String body);
    void setReadAt(long readAt);
    void setRecipient(Venue recipient);
    Venue getSender();
    void setSubject(String subject);
    Venue getRecipient();
    String getBody();
    boolean isRead();
    long getCreatedAt();
    long getReadAt();
    String getSubject();
}
