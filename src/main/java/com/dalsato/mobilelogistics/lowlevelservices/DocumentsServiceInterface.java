/*
 * Contract for uploading one document for a load with a token and timestamp; the outcome goes to a
 * DocumentsServiceDelegate.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

import android.support.annotation.NonNull;

public interface DocumentsServiceInterface {


    void loadUploadDocument(@NonNull String dalsatoToken, @NonNull Long loadId, @NonNull String dalsatoTimeStamp,
                            @NonNull DocumentBody documentBodyParameters, DocumentsServiceDelegate Listener);

}
