/*
 * Persists a packaging type as a code and name pair, keyed by the String code, with accessors that
 * read or write the public fields.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.model;

import io.realm.ModelPackagingTypeRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ModelPackagingType extends RealmObject implements ModelPackagingTypeRealmProxyInterface {
    /**
     * Unlike the other models, the key is text, so lookups match on the exact code string.
     */
    @PrimaryKey
    public String code;
    public String name;

    @Override
    public String realmGet$code() {
        return code;
    }

    @Override
    public void realmSet$code(String code) {
        this.code = code;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }
}
