/*
 * Immutable pair of a decline reason id and its details text, both set once by the constructor.
 */
package com.dalsato.mobilelogistics.lowlevelservices;

public final class DeclineReasonBody {
    private final int reasonId;
    private final String details;

    public DeclineReasonBody(int reason, String details) {
        reasonId = reason;
        this.details = details;
    }
}
