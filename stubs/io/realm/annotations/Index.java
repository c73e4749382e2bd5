// Stand-in for Realm's @Index annotation, which marks a field Realm indexes.
// The in-memory stand-in store reads no annotations.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface Index {
}
