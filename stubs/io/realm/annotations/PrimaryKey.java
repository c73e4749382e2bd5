// Stand-in for Realm's @PrimaryKey annotation, which marks a model's primary key field.
// The in-memory stand-in store reads no annotations.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
