/*
 * Pairs a numeric document type code with the string resource id of its display name. Only classes
 * in this package can create one.
 */
package com.dalsato.mobilelogistics.userinterface.common;

public final class DocumentTypeValue {
    private int type;
    private int nameResourceId;

    DocumentTypeValue(int type, int nameResourceId) {
        this.type = type;
        this.nameResourceId = nameResourceId;
    }

    public int getNameResourceId() {
        return this.nameResourceId;
    }
    public int getType() { return this.type; }
}
