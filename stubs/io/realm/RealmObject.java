// Stand-in for Realm's RealmObject, the base class of stored models. Realm's native library does
// not load on this JVM, so models stay plain Java objects kept in memory by Realm (the stand-in).
package io.realm;

public abstract class RealmObject {
}
