package com.dalsato.mobilelogistics.highlevelmanagers.documents;

import java.io.File;

/**
 * One page of a document: its 1-based number, its file name ("<pageNum>.jpg") and the stored
 * photo file, null until the photo is saved.
 */
public final class Page
{
    int pageNum;
    String fileName;
    File path;

    public Page(int pageNum, String fileName)
    {
        this.pageNum = pageNum;
        this.fileName = fileName;
    }

    public int getPageNum()
    {
        return pageNum;
    }

    public File getPath()
    {
        return path;
    }

    boolean hasValidFile()
    {
        return path != null && path.exists();
    }
}
