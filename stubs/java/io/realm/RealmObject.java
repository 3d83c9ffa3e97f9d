// Stand-in for Realm (io.realm): its native library does not load on a desktop JVM, so this in-memory
// version keeps the public names and meaning of the members the app calls.
package io.realm;

/** Base class of stored models. An object is managed once a Realm stores it. */
public abstract class RealmObject implements RealmModel {
    /** The database that stores this object, or null while the object is unmanaged. */
    transient Realm.Store store;

    /** Removes this object from its Realm; needs a write transaction. */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        store.checkInTransaction();
        store.remove(this);
    }
}
