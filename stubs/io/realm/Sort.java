// Stand-in for Realm's Sort, the order RealmQuery.findAllSorted returns results in.
package io.realm;

public enum Sort {
    /**
     * Only ascending here; Realm's Sort also has DESCENDING.
     */
    ASCENDING
}
