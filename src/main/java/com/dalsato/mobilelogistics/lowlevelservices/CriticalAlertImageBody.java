/*
 * Holds the load, the alert id and the image file for an alert image.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

import java.io.File;

public final class CriticalAlertImageBody {
    public long loadId;
    public int criticalAlertId;
    public File path;
    public String fileName;
}
