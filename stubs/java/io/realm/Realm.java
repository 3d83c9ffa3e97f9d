// Stand-in for Realm (io.realm): its native library does not load on a desktop JVM, so this in-memory
// version keeps the public names and meaning of the members the app calls.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An open handle on an in-memory database. Objects are kept as the model instances themselves
 * (managed objects); writes need a write transaction, and one thread at a time may hold it.
 */
public class Realm {
    static final String DEFAULT_REALM_NAME = "default.realm";

    /** The databases, by file path (the files directory of the app that built the configuration, and the name). */
    private static final Map<String, Store> STORES = new HashMap<>();
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        // A new application (as each Robolectric test starts one) gets its own files directory and so its own databases.
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Every call replaces the default configuration, so one set earlier with
        // setDefaultConfiguration is lost; Realm's own init does its setup only on the first call
        // in a process.
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static synchronized java.io.File filesDir() {
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return applicationContext.getFilesDir();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            if (defaultConfiguration == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
            configuration = defaultConfiguration;
        }
        return getInstance(configuration);
    }

    /**
     * Each call returns a new handle on the shared store; Realm instead reference-counts one
     * cached instance per thread and configuration, which close releases.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (STORES) {
            Store store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new Store();
                STORES.put(configuration.getPath(), store);
            }
            return new Realm(store);
        }
    }

    /** Drops every object stored under this configuration's name. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        // Realm throws IllegalStateException here while any instance of the file is still open;
        // this stub clears the store regardless, so open handles keep an emptied store and later
        // getInstance calls get a fresh one.
        synchronized (STORES) {
            Store store = STORES.remove(configuration.getPath());
            if (store != null) {
                store.clear();
            }
            return true;
        }
    }

    public void close() {
        if (store.owner == this && store.lock.isHeldByCurrentThread() && !closed) {
            // Closing inside a write transaction abandons it, as Realm does.
            store.rollback();
        }
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Only closing is checked: Realm also throws IllegalStateException when an instance is used
     * from a thread other than the one that opened it, which this stub never does.
     */
    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public void beginTransaction() {
        checkIfValid();
        if (store.lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.lock.lock();
        store.owner = this;
        store.snapshot();
    }

    public void commitTransaction() {
        checkIfValid();
        store.checkInTransaction();
        store.undo = null;
        store.owner = null;
        store.lock.unlock();
    }

    public void cancelTransaction() {
        checkIfValid();
        store.checkInTransaction();
        store.rollback();
    }

    public boolean isInTransaction() {
        return !closed && store.lock.isHeldByCurrentThread();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    /** Creates an object with the given primary key value; the key must not be stored yet. */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkIfValid();
        store.checkInTransaction();
        Field key = Schema.primaryKey(clazz);
        if (key == null) {
            throw new IllegalStateException(clazz.getSimpleName() + " has no primary key defined.");
        }
        if (store.find(clazz, key, primaryKeyValue) != null) {
            throw new RealmPrimaryKeyConstraintException("Value already exists: " + primaryKeyValue);
        }
        E object = Schema.newInstance(clazz);
        Schema.set(key, object, primaryKeyValue);
        // The cast means a model that only implements RealmModel, without extending RealmObject,
        // fails with ClassCastException here and in copyToRealm; Realm accepts such classes when
        // they are annotated with @RealmClass.
        store.add((RealmObject) object);
        return object;
    }

    /** Stores a copy of the object and the objects it links; a primary key already stored is an error. */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkIfValid();
        store.checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return copy(object, new HashMap<Object, Object>());
    }

    @SuppressWarnings("unchecked")
    private <E> E copy(E object, Map<Object, Object> done) {
        if (((RealmObject) object).store == store) {
            return object;
        }
        if (done.containsKey(object)) {
            return (E) done.get(object);
        }
        Class<E> clazz = (Class<E>) object.getClass();
        E target = target(clazz, Schema.primaryKey(clazz) == null ? null : Schema.get(Schema.primaryKey(clazz), object), false);
        done.put(object, target);
        for (Field field : Schema.fields(clazz)) {
            Object value = Schema.get(field, object);
            if (value instanceof RealmObject) {
                value = copy(value, done);
            } else if (value instanceof RealmList) {
                RealmList<RealmModel> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) {
                    list.add((RealmModel) copy(element, done));
                }
                value = list;
            } else if (value == null && RealmList.class.isAssignableFrom(field.getType())) {
                value = new RealmList<>();
            }
            Schema.set(field, target, value);
        }
        return target;
    }

    /** The stored object with this key (when update is set), else a new stored object. */
    @SuppressWarnings("unchecked")
    private <E> E target(Class<E> clazz, Object keyValue, boolean update) {
        Field key = Schema.primaryKey(clazz);
        if (key != null) {
            Object found = store.find(clazz, key, keyValue);
            if (found != null) {
                if (!update) {
                    throw new RealmPrimaryKeyConstraintException("Value already exists: " + keyValue);
                }
                return (E) found;
            }
        }
        E object = Schema.newInstance(clazz);
        if (key != null) {
            Schema.set(key, object, keyValue);
        }
        store.add((RealmObject) object);
        return object;
    }

    public <E extends RealmModel> void createOrUpdateAllFromJson(Class<E> clazz, String json) {
        try {
            createOrUpdateAllFromJson(clazz, new JSONArray(json));
        } catch (JSONException e) {
            // Realm wraps this failure in RealmException, a RuntimeException subclass; callers
            // catching RealmException will miss the plain RuntimeException thrown here, and the
            // same holds for the other JSON errors below.
            throw new RuntimeException("Could not create JSON array from string", e);
        }
    }

    public <E extends RealmModel> void createOrUpdateAllFromJson(Class<E> clazz, JSONArray json) {
        checkIfValid();
        store.checkInTransaction();
        requirePrimaryKey(clazz);
        try {
            for (int i = 0; i < json.length(); i++) {
                fromJson(clazz, json.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new RuntimeException("Could not map JSON", e);
        }
    }

    public <E extends RealmModel> E createOrUpdateObjectFromJson(Class<E> clazz, String json) {
        try {
            return createOrUpdateObjectFromJson(clazz, new JSONObject(json));
        } catch (JSONException e) {
            throw new RuntimeException("Could not create JSON object from string", e);
        }
    }

    public <E extends RealmModel> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        checkIfValid();
        store.checkInTransaction();
        requirePrimaryKey(clazz);
        try {
            return fromJson(clazz, json);
        } catch (JSONException e) {
            throw new RuntimeException("Could not map JSON", e);
        }
    }

    private static void requirePrimaryKey(Class<?> clazz) {
        if (Schema.primaryKey(clazz) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
        }
    }

    /**
     * Creates or updates one object from JSON: keys name fields, keys of no field are ignored, fields
     * whose key is absent keep their value. Linked objects and lists are imported the same way.
     */
    private <E> E fromJson(Class<E> clazz, JSONObject json) throws JSONException {
        Field key = Schema.primaryKey(clazz);
        Object keyValue = null;
        if (key != null) {
            if (!json.has(Schema.name(key))) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field '" + Schema.name(key) + "'.");
            }
            keyValue = json.isNull(Schema.name(key)) ? null : value(key, json);
        }
        E object = target(clazz, keyValue, true);
        for (Field field : Schema.fields(clazz)) {
            String name = Schema.name(field);
            if (field == key || !json.has(name)) {
                continue;
            }
            if (json.isNull(name)) {
                if (field.getType().isPrimitive()) {
                    throw new IllegalArgumentException("Trying to set non-nullable field '" + name + "' to null.");
                }
                Schema.set(field, object, RealmList.class.isAssignableFrom(field.getType()) ? new RealmList<>() : null);
            } else if (RealmObject.class.isAssignableFrom(field.getType())) {
                Schema.set(field, object, fromJson(field.getType(), json.getJSONObject(name)));
            } else if (RealmList.class.isAssignableFrom(field.getType())) {
                Class<?> elementType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                JSONArray array = json.getJSONArray(name);
                RealmList<RealmModel> list = new RealmList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add((RealmModel) fromJson(elementType, array.getJSONObject(i)));
                }
                Schema.set(field, object, list);
            } else {
                Schema.set(field, object, value(field, json));
            }
        }
        return object;
    }

    /** The JSON value converted to the field's type; strings hold any other JSON value as its text. */
    private static Object value(Field field, JSONObject json) throws JSONException {
        Class<?> type = Schema.boxed(field.getType());
        String name = Schema.name(field);
        if (type == Integer.class) return json.getInt(name);
        if (type == Long.class) return json.getLong(name);
        if (type == Double.class) return json.getDouble(name);
        if (type == Float.class) return (float) json.getDouble(name);
        if (type == Boolean.class) return json.getBoolean(name);
        if (type == String.class) return json.getString(name);
        // Date, byte[], short and byte fields end up here; Realm's JSON import accepts them,
        // taking a Date as milliseconds or as a string.
        throw new IllegalArgumentException("Field '" + name + "' of type " + type.getSimpleName() + " is not supported.");
    }

    /** The objects of one database, by class, and the undo record of an open write transaction. */
    static final class Store {
        final ReentrantLock lock = new ReentrantLock();
        private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
        /** Each stored object's field values and the table lists, as they were at beginTransaction. */
        Map<Object, Object> undo;
        /** The handle that began the open write transaction. */
        Realm owner;

        synchronized void add(RealmObject object) {
            List<RealmObject> table = tables.get(object.getClass());
            if (table == null) {
                table = new ArrayList<>();
                tables.put(object.getClass(), table);
            }
            table.add(object);
            object.store = this;
            // A managed object's list fields are never null, as in Realm.
            for (Field field : Schema.fields(object.getClass())) {
                if (RealmList.class.isAssignableFrom(field.getType()) && Schema.get(field, object) == null) {
                    Schema.set(field, object, new RealmList<>());
                }
            }
        }

        synchronized void remove(RealmObject object) {
            List<RealmObject> table = tables.get(object.getClass());
            if (table != null && table.remove(object)) {
                object.store = null;
            }
        }

        @SuppressWarnings("unchecked")
        synchronized <E> List<E> all(Class<E> clazz) {
            List<RealmObject> table = tables.get(clazz);
            return table == null ? new ArrayList<E>() : new ArrayList<>((List<E>) table);
        }

        synchronized Object find(Class<?> clazz, Field key, Object value) {
            for (Object object : all(clazz)) {
                if (Schema.same(Schema.get(key, object), value)) {
                    return object;
                }
            }
            return null;
        }

        void checkInTransaction() {
            if (!lock.isHeldByCurrentThread()) {
                throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
            }
        }

        synchronized void snapshot() {
            undo = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
                undo.put(table.getKey(), new ArrayList<>(table.getValue()));
                for (RealmObject object : table.getValue()) {
                    Map<Field, Object> values = new HashMap<>();
                    for (Field field : Schema.fields(object.getClass())) {
                        Object value = Schema.get(field, object);
                        values.put(field, value instanceof RealmList ? new ArrayList<>((RealmList<?>) value) : value);
                    }
                    undo.put(object, values);
                }
            }
        }

        @SuppressWarnings("unchecked")
        synchronized void rollback() {
            for (List<RealmObject> table : tables.values()) {
                for (RealmObject object : table) {
                    object.store = null;
                }
            }
            tables.clear();
            for (Map.Entry<Object, Object> entry : undo.entrySet()) {
                if (entry.getKey() instanceof Class) {
                    tables.put((Class<?>) entry.getKey(), (List<RealmObject>) entry.getValue());
                    for (RealmObject object : (List<RealmObject>) entry.getValue()) {
                        object.store = this;
                    }
                }
            }
            for (Map.Entry<Object, Object> entry : undo.entrySet()) {
                if (entry.getKey() instanceof RealmObject) {
                    for (Map.Entry<Field, Object> value : ((Map<Field, Object>) entry.getValue()).entrySet()) {
                        Object old = value.getValue();
                        if (old instanceof ArrayList && !(old instanceof RealmList)) {
                            // Rollback puts a new RealmList in each list field, so a list
                            // reference obtained before cancelling keeps its changed contents; a
                            // Realm list is live and would show the restored state.
                            RealmList<RealmModel> list = new RealmList<>();
                            list.addAll((List<RealmModel>) old);
                            old = list;
                        }
                        Schema.set(value.getKey(), entry.getKey(), old);
                    }
                }
            }
            undo = null;
            owner = null;
            lock.unlock();
        }

        synchronized void clear() {
            for (List<RealmObject> table : tables.values()) {
                for (RealmObject object : table) {
                    object.store = null;
                }
            }
            tables.clear();
        }
    }

    /** The stored fields of model classes, read by reflection. */
    static final class Schema {
        private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

        static synchronized List<Field> fields(Class<?> clazz) {
            List<Field> fields = FIELDS.get(clazz);
            if (fields == null) {
                fields = new ArrayList<>();
                for (Class<?> type = clazz; type != null && type != RealmObject.class && type != Object.class; type = type.getSuperclass()) {
                    for (Field field : type.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        // Fields marked with Realm's @Ignore are not skipped here, so they are
                        // copied, snapshotted and filled from JSON; Realm leaves them out of the
                        // schema.
                        if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                            field.setAccessible(true);
                            fields.add(field);
                        }
                    }
                }
                FIELDS.put(clazz, fields);
            }
            return fields;
        }

        /** The field's name in the Realm: its @RealmField name, else its Java name. */
        static String name(Field field) {
            RealmField realmField = field.getAnnotation(RealmField.class);
            return realmField == null ? field.getName() : realmField.value();
        }

        static Field field(Class<?> clazz, String name) {
            for (Field field : fields(clazz)) {
                if (name(field).equals(name)) {
                    return field;
                }
            }
            return null;
        }

        static Field primaryKey(Class<?> clazz) {
            for (Field field : fields(clazz)) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return field;
                }
            }
            return null;
        }

        static <E> E newInstance(Class<E> clazz) {
            try {
                java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not create an instance of " + clazz.getName(), e);
            }
        }

        static Object get(Field field, Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        static void set(Field field, Object object, Object value) {
            try {
                Class<?> type = boxed(field.getType());
                if (value instanceof Number && type != value.getClass() && Number.class.isAssignableFrom(type)) {
                    Number number = (Number) value;
                    value = type == Integer.class ? Integer.valueOf(number.intValue())
                            : type == Long.class ? Long.valueOf(number.longValue())
                            : type == Float.class ? Float.valueOf(number.floatValue())
                            : Double.valueOf(number.doubleValue());
                }
                if (value == null && field.getType().isPrimitive()) {
                    throw new IllegalArgumentException("Trying to set non-nullable field '" + field.getName() + "' to null.");
                }
                field.set(object, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        static Class<?> boxed(Class<?> type) {
            if (type == int.class) return Integer.class;
            if (type == long.class) return Long.class;
            if (type == float.class) return Float.class;
            if (type == double.class) return Double.class;
            if (type == boolean.class) return Boolean.class;
            if (type == short.class) return Short.class;
            if (type == byte.class) return Byte.class;
            return type;
        }

        /** Equality as a query compares: numbers by value, whatever their boxed type. */
        static boolean same(Object a, Object b) {
            if (a == null || b == null) {
                return a == b;
            }
            if (a instanceof Number && b instanceof Number) {
                if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double) {
                    return ((Number) a).doubleValue() == ((Number) b).doubleValue();
                }
                return ((Number) a).longValue() == ((Number) b).longValue();
            }
            return a.equals(b);
        }
    }
}
