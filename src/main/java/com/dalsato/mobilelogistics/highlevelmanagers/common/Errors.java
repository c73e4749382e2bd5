/*
 * Translates raw failure statuses from server calls into the app's ErrorCodes values, with a
 * separate lookup table for each kind of request. The static block fills the tables once, when the
 * class is first loaded, before any getter can run. Each getter looks up its table and returns
 * ErrorCodes.UnexpectedError (-1) for any status that has no entry. The keys are HTTP statuses
 * plus two negative codes, -1 and -2, which the tables map to connectivity errors. The same status
 * can mean different things in different tables, so callers must use the getter that matches their
 * request.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.common;

import java.util.HashMap;
import java.util.Map;

public final class Errors {

    /**
     * This has the same value as ErrorCodes.NoError, 0, and no table entry maps to it, so a getter
     * never returns it.
     */
    public static final int NoError = 0;

    /**
     * Each table maps a status to an ErrorCodes value. A capacity of 0 is only the starting size,
     * and HashMap grows as the initializers add entries.
     */
    private static final Map<Integer, Integer> DriverRegistrationErrors = new HashMap<>(0);
    private static final Map<Integer, Integer> DriverLoginErrors = new HashMap<>(0);
    private static final Map<Integer, Integer> DriverPasswordResetErrors = new HashMap<>(0);
    private static final Map<Integer, Integer> DriverConfirmPasswordResetErrors = new HashMap<>(0);
    private static final Map<Integer, Integer> DriverValidateTokenErrors = new HashMap<>(0);
    private static final Map<Integer, Integer> DriverChangePasswordErrors = new HashMap<>(0);
    private static final Map<Integer, Integer> LoadRequestErrors = new HashMap<>(0);
    private static final Map<Integer, Integer> SettingsErrors = new HashMap<>(0);
    private static final Map<Integer, Integer> NotificationsErrors = new HashMap<>(0);
    private static final Map<Integer, Integer> DiscountsErrors = new HashMap<>(0);

    /**
     * static initializer
     */
    static {
        // Each call fills only its own map, so their order does not matter, but all must finish
        // before the first lookup, which class initialization guarantees.
        initializeDriverRegistrationErrors();
        initializeDriverLoginErrors();
        initializeDriverChangePasswordErrors();
        initializeDriverPasswordResetErrors();
        initializeLoadRequestErrors();
        initializeSettingsErrors();
        initializeDiscountsInformationErrors();
    }

    private static void initializeDriverRegistrationErrors() {
        // Registration recognises only 400, read as an already registered driver; every other
        // status, including -1 and -2, becomes UnexpectedError.
        DriverRegistrationErrors.put(400, ErrorCodes.DriverAlreadyRegistered);
    }

    private static void initializeDiscountsInformationErrors() {
        DiscountsErrors.put(400, ErrorCodes.BadRequest);
        DiscountsErrors.put(401, ErrorCodes.TokenExpired);
        // Negative keys are not HTTP statuses but are looked up the same way: -1 gives
        // CannotConnectToHost and -2 gives Offline.
        DiscountsErrors.put(-1, ErrorCodes.CannotConnectToHost);
        DiscountsErrors.put(-2, ErrorCodes.Offline);
    }

    private static void initializeDriverLoginErrors() {
        DriverLoginErrors.put(400, ErrorCodes.BadRequest);
        DriverLoginErrors.put(404, ErrorCodes.DriverNotFound);
        DriverLoginErrors.put(403, ErrorCodes.AccountLockedOut);
        // Both 401 and 404 give DriverNotFound (1006), so callers cannot tell them apart after
        // mapping; -1 and -2 both give Offline.
        DriverLoginErrors.put(401, ErrorCodes.DriverNotFound);
        DriverLoginErrors.put(-1, ErrorCodes.Offline);
        DriverLoginErrors.put(-2, ErrorCodes.Offline);
    }

    /**
     * These entries are the same as the login table's.
     */
    private static void initializeDriverChangePasswordErrors() {
        DriverChangePasswordErrors.put(400, ErrorCodes.BadRequest);
        DriverChangePasswordErrors.put(404, ErrorCodes.DriverNotFound);
        DriverChangePasswordErrors.put(403, ErrorCodes.AccountLockedOut);
        DriverChangePasswordErrors.put(401, ErrorCodes.DriverNotFound);
        DriverChangePasswordErrors.put(-1, ErrorCodes.Offline);
        DriverChangePasswordErrors.put(-2, ErrorCodes.Offline);
    }

    private static void initializeDriverPasswordResetErrors() {
        DriverPasswordResetErrors.put(400, ErrorCodes.BadRequest);
        // Here 404 gives DriverNotFoundPWReset (1010), where the login table gives DriverNotFound
        // (1006).
        DriverPasswordResetErrors.put(404, ErrorCodes.DriverNotFoundPWReset);
        DriverPasswordResetErrors.put(403, ErrorCodes.AccountLockedOut);
        DriverPasswordResetErrors.put(401, ErrorCodes.DriverNotFound);
        DriverPasswordResetErrors.put(-1, ErrorCodes.Offline);
        DriverPasswordResetErrors.put(-2, ErrorCodes.Offline);
    }

    private static void initializeLoadRequestErrors() {
        LoadRequestErrors.put(400, ErrorCodes.BadRequest);
        LoadRequestErrors.put(401, ErrorCodes.TokenExpired);
        // CannOt connect to host
        LoadRequestErrors.put(-1, ErrorCodes.CannotConnectToHost);
        // Offline
        LoadRequestErrors.put(-2, ErrorCodes.Offline);
    }

    /**
     * Unlike the load-request and discounts tables, -1 gives Offline here rather than
     * CannotConnectToHost, so both negative codes read as Offline.
     */
    private static void initializeSettingsErrors() {
        SettingsErrors.put(400, ErrorCodes.BadRequest);
        SettingsErrors.put(401, ErrorCodes.TokenExpired);
        // CannOt connect to host
        SettingsErrors.put(-1, ErrorCodes.Offline);
        // Offline
        SettingsErrors.put(-2, ErrorCodes.Offline);
    }

    public static int getDriverRegistrationError(int httpStatusCode) {
        // The containsKey check keeps get from returning null for a missing key, which would fail
        // when unboxed to int; for example, 400 returns 1001 and 500 returns -1.
        return (DriverRegistrationErrors.containsKey(httpStatusCode))
                ? DriverRegistrationErrors.get(httpStatusCode)
                : ErrorCodes.UnexpectedError;
    }

    public static int getDiscountsError(int httpStatusCode) {
        return (DiscountsErrors.containsKey(httpStatusCode))
                ? DiscountsErrors.get(httpStatusCode)
                : ErrorCodes.UnexpectedError;
    }

    /**
     * For example, 403 returns AccountLockedOut (1009) and 502 returns UnexpectedError (-1).
     */
    public static int getDriverLoginError(int httpStatusCode) {
        return (DriverLoginErrors.containsKey(httpStatusCode))
                ? DriverLoginErrors.get(httpStatusCode)
                : ErrorCodes.UnexpectedError;
    }

    public static int getDriverPasswordResetError(int httpStatusCode) {
        return (DriverPasswordResetErrors.containsKey(httpStatusCode))
                ? DriverPasswordResetErrors.get(httpStatusCode)
                : ErrorCodes.UnexpectedError;
    }

    public static int getDriverConfirmPasswordResetError(int httpStatusCode) {
        return (DriverConfirmPasswordResetErrors.containsKey(httpStatusCode))
                ? DriverConfirmPasswordResetErrors.get(httpStatusCode)
                : ErrorCodes.UnexpectedError;
    }

    public static int getDriverValidateTokenError(int httpStatusCode) {
        return (DriverValidateTokenErrors.containsKey(httpStatusCode))
                ? DriverValidateTokenErrors.get(httpStatusCode)
                : ErrorCodes.UnexpectedError;
    }

    public static int getDriverChangePasswordErrors(int httpStatusCode) {
        return (DriverChangePasswordErrors.containsKey(httpStatusCode))
                ? DriverChangePasswordErrors.get(httpStatusCode)
                : ErrorCodes.UnexpectedError;
    }

    /**
     * For example, 401 returns TokenExpired (4005) and -1 returns CannotConnectToHost (3000).
     */
    public static int getLoadsRequestErrors(int httpStatusCode) {
        return (LoadRequestErrors.containsKey(httpStatusCode))
                ? LoadRequestErrors.get(httpStatusCode)
                : ErrorCodes.UnexpectedError;
    }

    public static int getSettingsErrors(int httpStatusCode) {
        return (SettingsErrors.containsKey(httpStatusCode))
                ? SettingsErrors.get(httpStatusCode)
                : ErrorCodes.UnexpectedError;
    }

}
