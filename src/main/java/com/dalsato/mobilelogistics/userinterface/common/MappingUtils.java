/*
 * Converts document types between the int codes 1 to 5 and two kinds of string resource: a display
 * title and an upload code. It also maps type names such as "ScaleTicket" back to those codes. The
 * two int-to-string methods share the same numbering, so a code added in one switch needs matching
 * cases in the others.
 */
package com.dalsato.mobilelogistics.userinterface.common;

import android.content.Context;

import com.dalsato.mobilelogistics.R;

public final class MappingUtils
{
    /**
     * Looks up the localized title for codes 1 to 5. Any other code, including 0 or a negative
     * value, falls through the switch and returns null, so callers that display the result must
     * handle null.
     */
    public static String getDocumentTypeString(Context context, int currentDocumentType)
    {
        String documentTypeTitle = null;
        switch (currentDocumentType)
        {
            case 1:
                documentTypeTitle = context.getResources().getString(R.string.documenttype_scale_ticket);
                break;
            case 2:
                documentTypeTitle = context.getResources().getString(R.string.documenttype_labor_receipt);
                break;
            case 3:
                documentTypeTitle = context.getResources().getString(R.string.documenttype_proof_of_delivery);
                break;
            case 4:
                documentTypeTitle = context.getResources().getString(R.string.documenttype_carrier_invoice);
                break;
            case 5:
                documentTypeTitle = context.getResources().getString(R.string.documenttype_miscellaneous_other);
                break;
        }

        return documentTypeTitle;
    }

    /**
     * Uses the same 1 to 5 numbering as getDocumentTypeString, but returns the upload code
     * resource instead. An unknown code also returns null.
     */
    public static String getDocumentTypeForUpload(Context context, int currentDocumentType)
    {
        String documentTypeCode = null;
        switch (currentDocumentType)
        {
            case 1:
                documentTypeCode = context.getResources().getString(R.string.documenttype_scale_ticket_upload_code);
                break;
            case 2:
                documentTypeCode = context.getResources().getString(R.string.documenttype_labor_receipt_upload_code);
                break;
            case 3:
                documentTypeCode = context.getResources().getString(R.string.documenttype_proof_of_delivery_upload_code);
                break;
            case 4:
                documentTypeCode = context.getResources().getString(R.string.documenttype_carrier_invoice_upload_code);
                break;
            case 5:
                documentTypeCode = context.getResources().getString(R.string.documenttype_miscellaneous_other_upload_code);
                break;
        }

        return documentTypeCode;
    }

    /**
     * Matches the name case-sensitively. Unknown names and "MiscellaneousOther" both give 5, so a
     * result of 5 does not prove the name was recognised. A null name throws NullPointerException,
     * because Java's switch on a String calls hashCode.
     */
    public static int getDocumentTypeInt(Context context, String currentDocumentType)
    {
        int documentTypeId = 5;

        switch(currentDocumentType)
        {
            case "ScaleTicket":
                documentTypeId = 1;
                break;
            case "LaborReceipt":
                documentTypeId = 2;
                break;
            case "ProofOfDelivery":
                documentTypeId = 3;
                break;
            case "CarrierInvoice":
                documentTypeId = 4;
                break;
            case "MiscellaneousOther":
                documentTypeId = 5;
                break;
            default:
                documentTypeId = 5;
                break;
        }

        return documentTypeId;
    }
}
