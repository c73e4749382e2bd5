/*
 * Callback pair carrying a document upload's response text or an integer error code.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

public interface DocumentsServiceDelegate {
    void notifyRequestDocumentsSuccess(String Response);
    void notifyRequestDocumentsError(int ErrorCode);
}
