/*
 * Maps numeric backend error codes to string resource ids for display, with key -1 as the
 * catch-all message. The table is filled once at construction and only read afterwards, through
 * getResourceId.
 */
package com.dalsato.mobilelogistics.userinterface.common;

import com.dalsato.mobilelogistics.R;

import java.util.HashMap;

public final class ErrorDescriptions {
    /**
     * Error code to string resource id. The -1 key must stay in the map because getResourceId
     * falls back to it, and removing it would make the fallback unbox a null.
     */
    private final HashMap<Integer, Integer> errors;

    public ErrorDescriptions() {
        errors = new HashMap<>(0);
        fillErrorDescriptions();
    }

    private void fillErrorDescriptions() {
        errors.put(-1, R.string.backend_error_code__1);
        errors.put(1000, R.string.backend_error_code_1000);
        errors.put(1001, R.string.backend_error_code_1001);
        errors.put(1002, R.string.backend_error_code_1002);
        errors.put(1003, R.string.backend_error_code_1003);
        errors.put(1004, R.string.backend_error_code_1004);
        errors.put(1005, R.string.backend_error_code_1005);
        errors.put(1006, R.string.backend_error_code_1006);
        errors.put(1007, R.string.backend_error_code_1007);
        errors.put(1008, R.string.backend_error_code_1008);
        errors.put(1009, R.string.backend_error_code_1009);
        errors.put(1010, R.string.backend_error_code_1010);
        errors.put(3000, R.string.backend_error_code_3000);
        // 3001 has no message of its own and reuses the 3000 resource.
        errors.put(3001, R.string.backend_error_code_3000);
        errors.put(3010, R.string.backend_error_code_3010);
        errors.put(3020, R.string.backend_error_code_3020);
        errors.put(3030, R.string.backend_error_code_3030);
        errors.put(3040, R.string.backend_error_code_3040);
        errors.put(3050, R.string.backend_error_code_3050);
        errors.put(3060, R.string.backend_error_code_3060);
        errors.put(4000, R.string.backend_error_code_4000);
        errors.put(4001, R.string.backend_error_code_4001);
        errors.put(4002, R.string.backend_error_code_4002);
    }

    /**
     * Code 0, and any code absent from the map, falls back to the -1 message.
     */
    public int getResourceId(int errorcode) {
        // containsKey is checked before get, so the chosen branch never unboxes a missing entry.
        // Example: 1003 returns the 1003 resource. 2000 is not in the map and 0 is excluded
        // explicitly, so both return the -1 resource.
        return (errorcode != 0 && errors.containsKey(errorcode)) ? errors.get(errorcode) : errors.get(-1);
    }
}
