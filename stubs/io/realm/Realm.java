// Stand-in for Realm's Realm (the default database of the app): keeps the objects of each model
// class in memory for the process and answers queries from them; Realm's native library does not
// load on this JVM. A transaction that throws is rolled back; deleted objects leave every link and
// list that held them.
package io.realm;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    /** Held by a write transaction, and briefly by a query while it reads the store. */
    static final ReentrantLock LOCK = new ReentrantLock();
    /** The stored objects of each model class, in the order they were created. */
    private static final Map<Class<?>, List<Object>> STORE = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    private static File defaultRealmFile;

    private boolean closed;

    private Realm() {
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * The data belongs to the default.realm file of the app's files directory, so a new data
     * directory (a new installation) starts empty.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        File file = new File(context.getFilesDir(), "default.realm");
        LOCK.lock();
        try {
            if (!file.equals(defaultRealmFile)) {
                STORE.clear();
                defaultRealmFile = file;
            }
        } finally {
            LOCK.unlock();
        }
    }

    public static Realm getDefaultInstance() {
        if (defaultRealmFile == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm();
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        // The lock is reentrant, so a nested executeTransaction runs inside the outer one, where
        // Realm throws IllegalStateException.
        LOCK.lock();
        try {
            Runnable rollback = snapshot();
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                rollback.run();
                throw e;
            }
        } finally {
            LOCK.unlock();
        }
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz);
    }

    /** A new object of the class, stored at once, with an empty list in each RealmList field. */
    public <E> E createObject(Class<E> clazz) {
        checkOpen();
        checkInTransaction();
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            for (Field field : fieldsOf(clazz)) {
                if (field.getType() == RealmList.class && field.get(object) == null) {
                    field.set(object, new RealmList<>());
                }
            }
            // A plain object, whose fields can be set outside a transaction, where a Realm-managed
            // object throws IllegalStateException.
            objectsOf(clazz).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an object of " + clazz.getName(), e);
        }
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkOpen();
        checkInTransaction();
        deleteObjects(new ArrayList<>(objectsOf(clazz)));
    }

    public void close() {
        closed = true;
    }

    /**
     * Checks only closing; Realm also throws when an instance is used from a thread other than its
     * own.
     */
    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    static void checkInTransaction() {
        if (!LOCK.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** The live list of stored objects of the class; the caller holds LOCK. */
    static List<Object> objectsOf(Class<?> clazz) {
        List<Object> objects = STORE.get(clazz);
        if (objects == null) {
            objects = new ArrayList<>();
            STORE.put(clazz, objects);
        }
        return objects;
    }

    /** Removes the objects from the store, from every RealmList and from every link to them. */
    static void deleteObjects(Collection<?> objects) {
        final Set<Object> deleted = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        deleted.addAll(objects);
        for (List<Object> stored : STORE.values()) {
            stored.removeIf(deleted::contains);
        }
        for (List<Object> stored : STORE.values()) {
            for (Object object : stored) {
                for (Field field : fieldsOf(object.getClass())) {
                    Object value = get(field, object);
                    if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(deleted::contains);
                    } else if (value != null && deleted.contains(value)) {
                        set(field, object, null);
                    }
                }
            }
        }
    }

    /** The value of the named field of a stored object, as queries compare and sort by it. */
    static Object valueOf(Object object, String fieldName) {
        for (Field field : fieldsOf(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                return get(field, object);
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + object.getClass().getSimpleName());
    }

    /** Records the store as it is, and returns what puts it back: objects, fields and lists. */
    private static Runnable snapshot() {
        final Map<Class<?>, List<Object>> objects = new HashMap<>();
        final Map<Object, Object[]> values = new IdentityHashMap<>();
        final Map<RealmList<Object>, List<Object>> listItems = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<Object>> entry : STORE.entrySet()) {
            objects.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            for (Object object : entry.getValue()) {
                List<Field> fields = fieldsOf(object.getClass());
                Object[] fieldValues = new Object[fields.size()];
                for (int i = 0; i < fieldValues.length; i++) {
                    fieldValues[i] = get(fields.get(i), object);
                    if (fieldValues[i] instanceof RealmList) {
                        @SuppressWarnings("unchecked")
                        RealmList<Object> list = (RealmList<Object>) fieldValues[i];
                        listItems.put(list, new ArrayList<>(list));
                    }
                }
                values.put(object, fieldValues);
            }
        }
        return new Runnable() {
            @Override
            public void run() {
                STORE.clear();
                STORE.putAll(objects);
                for (Map.Entry<Object, Object[]> entry : values.entrySet()) {
                    List<Field> fields = fieldsOf(entry.getKey().getClass());
                    for (int i = 0; i < fields.size(); i++) {
                        set(fields.get(i), entry.getKey(), entry.getValue()[i]);
                    }
                }
                for (Map.Entry<RealmList<Object>, List<Object>> entry : listItems.entrySet()) {
                    entry.getKey().clear();
                    entry.getKey().addAll(entry.getValue());
                }
            }
        };
    }

    /** The instance fields a model class stores, its own and those of its superclasses. */
    private static List<Field> fieldsOf(Class<?> clazz) {
        synchronized (FIELDS) {
            List<Field> fields = FIELDS.get(clazz);
            if (fields == null) {
                fields = new ArrayList<>();
                for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        if (!Modifier.isStatic(field.getModifiers())) {
                            field.setAccessible(true);
                            fields.add(field);
                        }
                    }
                }
                FIELDS.put(clazz, fields);
            }
            return fields;
        }
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
