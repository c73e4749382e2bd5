/*
 * Mutable data holder for a critical alert: coordinates, load and alert ids, a completion flag,
 * comments and problem photos, with the photo list starting empty.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.loads;

import com.dalsato.mobilelogistics.highlevelmanagers.problemphotos.ProblemPhoto;

import java.util.ArrayList;

public final class CriticalAlertValues {
    public double lat;
    public double lon;
    public long loadId;
    int criticalAlertId;
    public boolean completeAssignment;
    public String comments;
    public ArrayList<ProblemPhoto> problemPhotos = new ArrayList<>(0);
}
