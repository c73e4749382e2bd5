// Stand-in for Realm's RealmList: the list a model field holds to link other stored objects.
// Realm (the stand-in) gives every new object empty lists and drops deleted objects from them.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
