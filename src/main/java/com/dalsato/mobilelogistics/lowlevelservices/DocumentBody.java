/*
 * Holds a document's type, its page label and the image file to upload.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

import java.io.File;

public final class DocumentBody {
    public String docType;
    public String page;
    public File path;
    public String fileName;
}
