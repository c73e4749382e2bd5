/*
 * Holds one document of a load: a load id, an int type code and an ordered page list in which the
 * page at index i is normally numbered i + 1. New pages are appended and numbered from the current
 * size. Removing a page from the middle renumbers the later pages but keeps their file names, so a
 * caller can then rename the files to match. All access to the page list is synchronized on the
 * document, while equality and hash use only the load id and the type, never the pages.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.documents;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;

public final class Document
{
    /**
     * Source-retained, so these constants serve only as the int type codes; setDocumentType
     * accepts any int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DocumentType
    {
        int NONE = 0;
        int SCALE_TICKET = 1;
        int LABOR_RECEIPT = 2;
        int PROOF_OF_DELIVERY = 3;
        int CARRIER_INVOICE = 4;
        int MISCELLANEOUS_OTHER = 5;
    }

    private static final String JPEG_EXTENSION = ".jpg";

    private long loadId;
    private int documentType;
    private ArrayList<Page> pages;

    public Document()
    {
        pages = new ArrayList<>(0);
    }

    public long getLoadId()
    {
        return loadId;
    }

    public void setLoadId(long loadId)
    {
        this.loadId = loadId;
    }

    public int getDocumentType()
    {
        return documentType;
    }

    public void setDocumentType(int documentType)
    {
        this.documentType = documentType;
    }

    public synchronized void addPage(@NonNull Page page)
    {
        pages.add(page);
    }

    /**
     * Numbers the new page one past the current size and names its file after that number, so with
     * two pages it appends page 3 as "3.jpg"; an empty list yields page 1, "1.jpg".
     */
    public synchronized void addPage()
    {
        if (pages != null && pages.size() > 0)
        {
            pages.add(new Page(pages.size() + 1, Integer.toString(pages.size() + 1) + JPEG_EXTENSION));
        }
        else
        {
            pages.add(new Page(1, "1" + JPEG_EXTENSION));
        }
    }

    public synchronized int totalPages()
    {
        return pages.size();
    }

    synchronized void removePageInDocument(int pageNum)
    {
        int idxToRemove = pageNum - 1;
        if (idxToRemove < 0 || idxToRemove >= pages.size())
        {
            return;
        }
        pages.remove(idxToRemove);

        // Each later page moves down one index and is replaced by a page whose number matches its
        // new position but whose file name is unchanged; for pages 1..3, removing 2 leaves page 2
        // still named "3.jpg".
        for (int pageIndex = idxToRemove; pageIndex < pages.size(); pageIndex++)
        {
            pages.set(pageIndex, new Page(pageIndex + 1, pages.get(pageIndex).fileName));
        }
    }

    synchronized void removePage(int pageNum)
    {
        Iterator<Page> it = pages.iterator();
        while (it.hasNext())
        {
            Page page = it.next();
            if (page.pageNum == pageNum)
            {
                it.remove();
                break;
            }
        }
    }

    synchronized void removeCurrentPage()
    {
        // Drops the highest-numbered page; on an empty list the index is -1 and the removal
        // throws.
        pages.remove(pages.size() - 1);
    }

    /**
     * pageNum is 1-based; a number outside 1..size throws.
     */
    synchronized void setPath(int pageNum, File path)
    {
        pages.get(pageNum - 1).path = path;
    }

    synchronized boolean hasPages()
    {
        return pages != null && pages.size() > 0;
    }

    public synchronized ArrayList<Page> getPages()
    {
        return new ArrayList<>(pages);
    }

    /**
     * Takes a 0-based list index, unlike the 1-based page numbers elsewhere, and returns null
     * outside the range.
     */
    @Nullable
    synchronized Page getPage(int index)
    {
        Page page = null;
        if (index >= 0 && index < pages.size())
        {
            page = pages.get(index);
        }
        return page;
    }

    @Nullable
    synchronized Page getFirstPageWithFile()
    {
        Page validPage = null;
        for (Page page : pages)
        {
            if (page.path != null && page.path.exists())
            {
                validPage = page;
                break;
            }
        }
        return validPage;
    }

    synchronized boolean hasPagesWithFile()
    {
        boolean validPage = false;
        for (Page page : pages)
        {
            if (page.path != null && page.path.exists())
            {
                validPage = true;
                break;
            }
        }
        return validPage;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Document document = (Document) o;

        return getLoadId() == document.getLoadId() && getDocumentType() == document.getDocumentType();

    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit load id into 32 bits by xoring its two halves, then mixes in the type;
        // load id 5 and type 3 give 5 * 31 + 3 = 158.
        int result = (int) (getLoadId() ^ (getLoadId() >>> 32));
        result = 31 * result + getDocumentType();
        return result;
    }
}
