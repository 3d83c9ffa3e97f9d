// Stand-in for Realm (io.realm): its native library does not load on a desktop JVM, so this in-memory
// version keeps the public names and meaning of the members the app calls.
package io.realm;

/** Sort order of query results. */
public enum Sort {
    ASCENDING,
    DESCENDING
}
