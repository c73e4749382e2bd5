// Stand-in for Realm's RealmResults: the objects a RealmQuery found in the store Realm (the
// stand-in) keeps in memory, as they were when the query ran.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final List<E> objects;

    /**
     * A fixed list, unlike Realm's RealmResults, which update as the data changes.
     */
    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public E first() {
        return get(0);
    }

    /** Deletes the found objects from the store; true if there were any. */
    public boolean deleteAllFromRealm() {
        Realm.checkInTransaction();
        boolean deleted = !objects.isEmpty();
        Realm.deleteObjects(objects);
        objects.clear();
        return deleted;
    }
}
