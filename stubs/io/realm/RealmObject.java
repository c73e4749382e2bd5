// Stand-in for Realm's RealmObject, the base class of stored models. Realm's native library does
// not load on this JVM, so models stay plain Java objects that Realm (the stand-in) keeps in memory.
package io.realm;

public abstract class RealmObject {
}
