// Stand-in for Realm's RealmQuery: filters the objects Realm (the stand-in) keeps in memory by
// field values, compared through reflection on the model's fields.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E> {

    private final Class<E> clazz;
    private final List<String> fieldNames = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return addCondition(fieldName, value);
    }

    /** The first match in the order the objects were created, or null. */
    public E findFirst() {
        List<E> matches = matches();
        return matches.isEmpty() ? null : matches.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(matches());
    }

    /** The matches sorted by the field; objects with equal values keep their creation order. */
    public RealmResults<E> findAllSorted(final String fieldName, Sort sortOrder) {
        List<E> matches = matches();
        Collections.sort(matches, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                Comparable<Object> first = (Comparable<Object>) Realm.valueOf(a, fieldName);
                Object second = Realm.valueOf(b, fieldName);
                if (first == null || second == null) {
                    return first == null ? (second == null ? 0 : -1) : 1;
                }
                return first.compareTo(second);
            }
        });
        return new RealmResults<>(matches);
    }

    public long count() {
        return matches().size();
    }

    private RealmQuery<E> addCondition(String fieldName, Object value) {
        fieldNames.add(fieldName);
        values.add(value);
        return this;
    }

    private List<E> matches() {
        List<E> matches = new ArrayList<>();
        Realm.LOCK.lock();
        try {
            for (Object object : Realm.objectsOf(clazz)) {
                if (isMatch(object)) {
                    matches.add(clazz.cast(object));
                }
            }
        } finally {
            Realm.LOCK.unlock();
        }
        return matches;
    }

    private boolean isMatch(Object object) {
        for (int i = 0; i < fieldNames.size(); i++) {
            // Only direct fields match here: a linked path such as "owner.name", which Realm
            // queries follow, throws IllegalArgumentException.
            Object actual = Realm.valueOf(object, fieldNames.get(i));
            Object expected = values.get(i);
            // Whole numbers match by value whatever their width, as Realm stores them all as long.
            boolean same = actual instanceof Number && expected instanceof Number
                    ? ((Number) actual).longValue() == ((Number) expected).longValue()
                    : actual == null ? expected == null : actual.equals(expected);
            if (!same) {
                return false;
            }
        }
        return true;
    }
}
