/*
 * Wraps one event tab label, built as a type plus a per-type number, and compares labels by that
 * text alone.
 */
package com.dalsato.mobilelogistics.userinterface.home;

/**
 * Class containing the load event tab name object
 */

public class LoadEventTabName {
    String name;

    public LoadEventTabName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LoadEventTabName that = (LoadEventTabName) o;

        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, matching equals, which treats two null names as equal.
        return name != null ? name.hashCode() : 0;
    }
}
