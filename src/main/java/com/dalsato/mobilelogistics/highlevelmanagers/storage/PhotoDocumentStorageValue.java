/*
 * Holds one document page photo's load id, document type, page number and image bytes.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.storage;

public final class PhotoDocumentStorageValue {
    public long loadId;
    public int documentType;
    public int pageNumber;
    public byte[] docBitmapBytes;
}
