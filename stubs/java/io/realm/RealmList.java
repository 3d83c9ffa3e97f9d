// Stand-in for Realm (io.realm): its native library does not load on a desktop JVM, so this in-memory
// version keeps the public names and meaning of the members the app calls.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;

/** An ordered list of stored objects held by a model field. */
public class RealmList<E extends RealmModel> extends ArrayList<E> {
    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        Collections.addAll(this, objects);
    }
}
