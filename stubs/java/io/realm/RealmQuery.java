// Stand-in for Realm (io.realm): its native library does not load on a desktop JVM, so this in-memory
// version keeps the public names and meaning of the members the app calls.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A query over one model class. Conditions are joined by AND; or() starts another alternative within
 * the current group (AND binds tighter than OR); beginGroup()/endGroup() bracket a sub-condition.
 * Field names may follow links with dots ("author.id"); a null link matches no comparison.
 */
public class RealmQuery<E extends RealmModel> {
    private interface Condition {
        boolean matches(Object object);
    }

    /** OR of AND-chains. */
    private static final class Group implements Condition {
        final List<List<Condition>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<Condition>());
        }

        void add(Condition condition) {
            alternatives.get(alternatives.size() - 1).add(condition);
        }

        @Override
        public boolean matches(Object object) {
            for (List<Condition> chain : alternatives) {
                boolean all = true;
                for (Condition condition : chain) {
                    if (!condition.matches(object)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final ArrayList<Group> groups = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new Group());
    }

    private RealmQuery<E> add(Condition condition) {
        groups.get(groups.size() - 1).add(condition);
        return this;
    }

    /** The field at the end of a dotted path, checked against the schema. */
    private List<Field> path(String fieldName) {
        List<Field> fields = new ArrayList<>();
        Class<?> type = clazz;
        for (String name : fieldName.split("\\.", -1)) {
            if (type == null) {
                throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' does not refer to a class.");
            }
            Field field = Realm.Schema.field(type, name);
            if (field == null) {
                throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + type.getSimpleName() + "'.");
            }
            fields.add(field);
            type = RealmObject.class.isAssignableFrom(field.getType()) ? field.getType() : null;
        }
        return fields;
    }

    /** Follows the path; {@code missing} is returned when a link on the way is null. */
    private static Object valueAt(List<Field> path, Object object, Object missing) {
        Object value = object;
        for (Field field : path) {
            if (value == null) {
                return missing;
            }
            value = Realm.Schema.get(field, value);
        }
        return value;
    }

    private static final Object NO_LINK = new Object();

    private Condition compare(String fieldName, final Object value, final boolean equal) {
        final List<Field> path = path(fieldName);
        Class<?> type = Realm.Schema.boxed(path.get(path.size() - 1).getType());
        if (value != null && !(type.isInstance(value) || (value instanceof Number && Number.class.isAssignableFrom(type)))) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + value.getClass().getSimpleName() + ", expected " + type.getSimpleName() + ".");
        }
        return new Condition() {
            @Override
            public boolean matches(Object object) {
                Object actual = valueAt(path, object, NO_LINK);
                if (actual == NO_LINK) {
                    return false;
                }
                return Realm.Schema.same(actual, value) == equal;
            }
        };
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(compare(fieldName, value, true));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(compare(fieldName, value, true));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(compare(fieldName, value, true));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return add(compare(fieldName, value, false));
    }

    public RealmQuery<E> isNull(final String fieldName) {
        final List<Field> path = path(fieldName);
        return add(new Condition() {
            @Override
            public boolean matches(Object object) {
                Object actual = valueAt(path, object, null);
                return actual == null;
            }
        });
    }

    public RealmQuery<E> isNotNull(final String fieldName) {
        final List<Field> path = path(fieldName);
        return add(new Condition() {
            @Override
            public boolean matches(Object object) {
                return valueAt(path, object, null) != null;
            }
        });
    }

    public RealmQuery<E> beginGroup() {
        groups.add(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("Missing left-parenthesis before right-parenthesis.");
        }
        Group group = groups.remove(groups.size() - 1);
        return add(group);
    }

    public RealmQuery<E> or() {
        Group group = groups.get(groups.size() - 1);
        if (group.alternatives.get(group.alternatives.size() - 1).isEmpty()) {
            throw new UnsupportedOperationException("Missing left-hand side of OR.");
        }
        group.alternatives.add(new ArrayList<Condition>());
        return this;
    }

    public long count() {
        return matching().size();
    }

    private List<E> matching() {
        realm.checkIfValid();
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Missing right-parenthesis.");
        }
        List<E> result = new ArrayList<>();
        for (E object : realm.store.all(clazz)) {
            if (groups.get(0).matches(object)) {
                result.add(object);
            }
        }
        return result;
    }

    /**
     * This returns a fixed copy of the objects that matched when it was called, unlike Realm,
     * whose RealmResults are live and reflect later writes; findAllSorted below returns the same
     * kind of copy.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, matching());
    }

    public E findFirst() {
        List<E> result = matching();
        return result.isEmpty() ? null : result.get(0);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(fieldName, Sort.ASCENDING);
    }

    /** Sorted by the field; nulls come first in ascending order, equal values keep their stored order. */
    public RealmResults<E> findAllSorted(String fieldName, final Sort sortOrder) {
        final List<Field> path = path(fieldName);
        List<E> result = matching();
        Collections.sort(result, new Comparator<E>() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public int compare(E first, E second) {
                Object a = valueAt(path, first, null);
                Object b = valueAt(path, second, null);
                int order;
                if (a == null || b == null) {
                    order = a == b ? 0 : (a == null ? -1 : 1);
                } else if (a instanceof Comparable) {
                    order = ((Comparable) a).compareTo(b);
                } else {
                    throw new IllegalArgumentException("Field '" + path.get(path.size() - 1).getName() + "' cannot be sorted.");
                }
                return sortOrder == Sort.ASCENDING ? order : -order;
            }
        });
        return new RealmResults<>(realm, result);
    }
}
