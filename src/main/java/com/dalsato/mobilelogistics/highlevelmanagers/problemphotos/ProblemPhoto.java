package com.dalsato.mobilelogistics.highlevelmanagers.problemphotos;

import java.io.File;

/**
 * A photo of a problem reported for a load; the path is null until the photo is stored.
 */
public final class ProblemPhoto {
    private final long loadId;
    private final String fileName;
    private File path;

    public ProblemPhoto(long loadId, String fileName) {
        this.loadId = loadId;
        this.fileName = fileName;
    }

    public String getFilename() {
        return fileName;
    }

    public File getPath() {
        return path;
    }

    public void setPath(File path) {
        this.path = path;
    }
}
