package com.dalsato.mobilelogistics.highlevelmanagers.common;

/**
 * Public error codes grouped by range; NoError is 0 and UnexpectedError is -1, so callers test
 * against these constants rather than raw HTTP statuses.
 */
public interface ErrorCodes {
    // Values of 1000 and greater are for authentication errors
    public static final int NoError = 0;
    public static final int DriverNotRegistered = 1000;
    public static final int DriverAlreadyRegistered = 1001;
    public static final int MissingToken = 1002;
    public static final int InvalidDriverPhoneNumber = 1003;
    public static final int InvalidDriverPassword = 1004;
    public static final int InvalidDriverCredentials = 1005;
    public static final int DriverNotFound = 1006;
    public static final int VerificationCodeLengthIncorrect = 1007;
    public static final int VerificationCodeIsInvalid = 1008;
    public static final int AccountLockedOut = 1009;
    public static final int DriverNotFoundPWReset=1010;

    // Values of 2000 and greater are for loads requests
    public static final int EmptyLoadsList = 2000;
    public static final int NoNewAssignments = 2001;
    public static final int CannotStartLoad = 2002;
    public static final int LoadAlreadyStarted = 2003;
    public static final int DeclineReasonsArrayEmpty = 2004;
    public static final int PackagingTypesArrayEmpty = 2005;

    // Values of 3000 are for connectivity errors
    public static final int CannotConnectToHost = 3000;
    public static final int Offline = 3001;

    public static final int BadRequest = 4000;
    public static final int Unauthorized = 4001;
    public static final int NotFound = 4002;
    public static final int TokenExpired = 4005;

    /**
     * PermissionNotGranted (5000) is declared after LocationsSettingsDisabled (5001); order here
     * has no effect, only the values matter.
     */
    public static final int LocationsSettingsDisabled = 5001;
    public static final int PermissionNotGranted = 5000;
    public static final int UnableToSavePagePhotoToFile = 6000;

    /**
     * Written without final, but fields of an interface are constants all the same.
     */
    public static int UnexpectedError = -1;
    public static int ServerError = 4004;

}
