/*
 * Builds the fixed set of document types once at construction, with code 0 first. It returns
 * copies of that set in insertion order.
 */
package com.dalsato.mobilelogistics.userinterface.common;

import com.dalsato.mobilelogistics.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class DocumentTypeValues {
    /**
     * LinkedHashMap iterates in put order rather than key order, so the list reads 0, 3, 2, 1, 4,
     * 5.
     */
    private final LinkedHashMap<Integer, DocumentTypeValue> types;

    public DocumentTypeValues() {
        types = new LinkedHashMap<>(0);
        fillDocumentTypes();
    }

    private void fillDocumentTypes() {
        // Code 0 is put first so it heads every returned list.
        types.put(0, new DocumentTypeValue(0, R.string.documenttype_none));

        // Document type codes:
        // 1 = Scale Ticket
        // 2 = Labor Receipt
        // 3 = Proof of Delivery
        // 4 = Carrier Invoice
        // 5 = Miscellaneous / Other

        // Insertion order is the order of the returned list
        types.put(3, new DocumentTypeValue(3, R.string.documenttype_proof_of_delivery));
        types.put(2, new DocumentTypeValue(2, R.string.documenttype_labor_receipt));
        types.put(1, new DocumentTypeValue(1, R.string.documenttype_scale_ticket));
        types.put(4, new DocumentTypeValue(4, R.string.documenttype_carrier_invoice));
        types.put(5, new DocumentTypeValue(5, R.string.documenttype_miscellaneous_other));
    }

    public List<DocumentTypeValue> getDocumentTypeValues() {
        // A new list per call, so callers can reorder or trim it without affecting later calls.
        return new ArrayList<>(types.values());
    }
}
