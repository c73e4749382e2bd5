/*
 * Holds the string names used as Intent actions for local broadcasts. A sender builds an Intent
 * with one of these strings as its action, and a receiver filtering on the same string gets it.
 * DiscountsManager, for example, sends DISCOUNTS_REQUEST_MOREINFO. Every value in the class is
 * distinct, so no two constants can catch each other's broadcasts. Actions are matched on the
 * whole string, and the match is case-sensitive.
 */
package com.dalsato.mobilelogistics.highlevelmanagers.common;

public final class NotificationsIds {
    public static final String DRIVER_REGISTRATION_SENDCODE = "RegistrationCode";
    public static final String DRIVER_REGISTRATION_REGISTER = "RegistrationRegister";
    public static final String DRIVER_LOGIN_LOGIN = "LoginDriver";
    public static final String DRIVER_VALIDATION_SENDCODE = "ValidationCode";
    public static final String DRIVER_CHANGE_PASSWORD = "ChangePassword";
    public static final String DRIVER_RESETPASSWORD_REQUEST = "ResetPasswordRequest";
    public static final String DRIVER_RESETPASSWORD_CONFIRM = "ResetPasswordConfirm";
    public static final String DRIVER_SUBMIT_FEEDBACK = "SubmitFeedback";
    public static final String DRIVER_LOGOUT = "LogoutDriver";

    /**
     * This value is a prefix of DOCUMENTS_UPLOAD_FINISHED's value, but because actions match on
     * the whole string, the two broadcasts stay separate.
     */
    public static final String DOCUMENTS_UPLOAD_OFLOAD = "UploadLoadDocuments";

    public static final String DOCUMENTS_PENDING_UPLOAD = "UploadPendingDocuments";
    public static final String PROBLEMS_PHOTO_SAVE=  "ProblemsPhotoSaved";
    /**
     * DiscountsManager sends this action when a discounts information request succeeds, and for
     * every error except an expired token.
     */
    public static final String DISCOUNTS_REQUEST_MOREINFO = "DiscountsRequestMoreInfo";

    public static final String DRIVER_CHANGEPHONE_REQUEST = "ChangePhoneRequest";
    public static final String DRIVER_CHANGEPHONE_CONFIRM = "ChangePhoneConfirm";

    public static final String LOAD_GET_LOAD = "GetLoad";
    /**
     * "GetLoad" and "GetLoads" differ by one letter, so a typo in a literal string would silently
     * pair a receiver with the wrong broadcast.
     */
    public static final String LOAD_GET_OFDRIVER = "GetLoads";
    public static final String LOAD_ACKNOWLEDGE_CANCEL = "AcknowledgeCancelLoad";
    public static final String LOAD_ACCEPT_LOAD =  "AcceptLoad";
    public static final String LOAD_DECLINE_LOAD = "DeclineLoad";
    /**
     * The value does not echo the field name, so a search for the string "LocationTrackingUpdate"
     * finds this constant and not a tracking-specific one; the same holds for LOAD_SET_FINISHED,
     * LOAD_GET_PENDING and LOAD_UPDATE_LOAD_UPDATED.
     */
    public static final String LOAD_LOADS_UPDATED = "LocationTrackingUpdate";
    public static final String LOAD_DOCUMENTS_UPDATED = "LoadDocumentsUpdated";
    public static final String LOAD_LOCATION_UPDATE = "LoadLocationUpdate";
    public static final String LOAD_GET_FROMNOTIFICATION = "GetLoadFromNotifications";
    public static final String LOAD_GET_UPDATES = "GetLoadUpdates";
    public static final String LOAD_EVENT_ARRIVED = "LoadEventArrived";
    public static final String LOAD_EVENT_DEPARTED = "LoadEventDeparted";
    public static final String LOAD_SET_STARTED = "LoadSetStarted";
    public static final String LOAD_SET_FINISHED = "LoadFinished";
    public static final String LOAD_CRITICALALERT_CREATE = "LoadCriticalAlertCreate";
    public static final String LOAD_CRITICALALERT_ADDIMAGE = "LoadCriticalAlertAddImage";
    public static final String LOAD_CRITICALALERT_SUBMIT = "LoadCriticalAlertSubmit";
    public static final String LOAD_GET_PENDING = "PendingLoadAck";
    public static final String LOAD_ACKNOWLEDGE_REASSIGNED = "AcknowledgeReassignedLoad";
    public static final String LOAD_SWITCH_LOAD = "LoadSwitch";

    /**
     * This is the only value that starts with a lowercase letter, and because matching is
     * case-sensitive, "LoadTransferUploadDocuments" would not match it.
     */
    public static final String LOAD_TRANSFER_UPLOAD_DOCUMENTS = "loadTransferUploadDocuments";
    public static final String LOAD_UPDATE_LOAD_UPDATED = "UpdateDeliveredLoad";

    public static final String SETTINGS_GET_DECLINEREASONS = "SettingsGetDeclineReasons";
    public static final String SETTINGS_GET_PACKAGINGTYPES =  "SettingsGetPackagingTypes";

    public static final String NOTIFICATIONS_ACK = "NotificationsAck";

    public static final String NOTIFICATIONS_GET_PENDINGACK = "NotificationsGetPendingAck";
    public static final String NOTIFICATIONS_REGISTER_DEVICE = "NotificationsRegisterDevice";
    public static final String NOTIFICATIONS_DEREGISTER_DEVICE = "NotificationsDeRegisterDevice";

    public static final String GEOFENCES_ADDRESS_LOCATION = "GeofencesAddressLocation";

    public static final String DOCUMENTS_UPLOAD_FINISHED = "UploadLoadDocumentsFinished";
    public static final String DOCUMENTS_PAGE_PHOTO_SAVE = "DocumentPagePhotoSaved";
}
