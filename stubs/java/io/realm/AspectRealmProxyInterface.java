// Stand-in for Realm (io.realm): the proxy interface that Realm generates for Aspect.
package io.realm;

public interface AspectRealmProxyInterface {
    int getId();
    void setName(String name);
    String getName();
    void setDescription(String description);
    String getDescription();
    void setIcon(String icon);
    String getIcon();
}
