/*
 * Gathers the int result codes and the exit error descriptions of a journey as static final
 * constants with literal values. Java copies such constants into the classes that use them at
 * compile time, so a changed value reaches other code only once that code is recompiled. @Keep
 * keeps the class from being removed by code shrinking.
 */
package com.solvenix.wrcore.util;

import androidx.annotation.Keep;

@Keep
public class WRResult {
    /**
     * Same value as Android's Activity.RESULT_OK; IdvJourneyState also starts resultCode at it.
     */
    public static final int RESULT_OK = -1;
    public static final String INTENT_RESULT_DESCRIPTION = "RESULT_DESCRIPTION";

    /**
     * The failure codes are plain ints from 101 up; two constants sharing a value could not be
     * told apart, so a new code needs a value not already used here.
     */
    public static final int CONTEXT_ERROR = 102;
    public static final int DECLINED_TERMS_OF_SERVICE = 103;
    public static final int SUBMIT_CANCELED = 104;
    public static final int TIMEOUT = 105;
    public static final int NON_RECOVERABLE = 106;
    public static final int NO_INTERNET_CONNECTION = 107;
    public static final int STO_ERROR = 108;
    public static final int DTC_ERROR = 109;
    public static final int LIBRARY_OUT_OF_DATE = 110;
    public static final int MAINTENANCE_WINDOW = 111;
    public static final int DEVICE_BLOCKED = 112;
    public static final int NFC_NOT_AVAILABLE = 113;
    public static final int INSECURE_DEVICE = 114;
    public static final int ABANDONED = 115;
    public static final int CLOSED = 116;
    public static final int CORRELATIONID_ERROR = 117;
    public static final int INVALID_URL = 118;
    public static final int UNDER_AGE = 120;
    public static final int DOC_READER_ERROR = 121;
    /**
     * THROTTLED has the lowest value, 101, though it is declared last; declaration order has no
     * effect on the values.
     */
    public static final int THROTTLED = 101;

    //============ error description ============
    public static final String EXIT_ERROR_CLOSED_BY_USER = "IDV journey closed by user";
    /**
     * These texts stand apart from the codes: nothing in this class links a text to a code, and
     * there are more texts than codes, such as four STO texts beside the single STO_ERROR code.
     */
    public static final String EXIT_ERROR_TOS_DECLINED = "Terms of service declined";
    public static final String EXIT_ERROR_CLIENT_CONTEXT = "Client context invalid format";
    public static final String EXIT_ERROR_CLIENT_CONTEXT_NOT_FOUND = "Client context doesn't exist";
    public static final String EXIT_ERROR_UNDER_AGE = "Age does not meet criteria for IDV";
    public static final String EXIT_ERROR_IDENTITY_VERIFICATION_CANCELLED = "Identity verification journey cancelled";
    public static final String EXIT_ERROR_SESSION_TIMEOUT = "Session time-out";
    public static final String EXIT_ERROR_SESSION_EXPIRED = "Session token expired";
    public static final String EXIT_ERROR_SERVER = "Server error";
    public static final String EXIT_ERROR_DTC_DECODE_ERROR = "DTC decode failed";
    public static final String EXIT_ERROR_CONNECTION_LOST = "Connection lost";
    public static final String EXIT_ERROR_THROTTLED = "System busy - Throttled";
    public static final String EXIT_ERROR_SERVICE_UNAVAILABLE = "Service unavailable";
    public static final String EXIT_ERROR_SERVICE = "Service error";
    public static final String EXIT_ERROR_CALL_BACK_ABANDONED = "Call back to wrapper responded with abandon journey";
    public static final String EXIT_ERROR_INVALID_URL = "Invalid URL provided to start IDV";
    public static final String EXIT_ERROR_CORRELATION_ID_INVALID = "Correlation Id invalid";
    public static final String EXIT_ERROR_STO_RETRIEVE_ERROR = "STO retrieve failed";
    public static final String EXIT_ERROR_STO_VERIFY_ERROR = "STO verification failed";
    public static final String EXIT_ERROR_STO_GET_CONTENT_ERROR = "STO parsing failed";
    public static final String EXIT_ERROR_STO_DELETE_ERROR = "STO deletion failed";
    public static final String EXIT_ERROR_LIBRARY_OUT_OF_DATE = "Library version outdated";
    public static final String EXIT_ERROR_DOC_READER_DB_ERROR = "Unable to load DB";
    public static final String EXIT_ERROR_MAINTENANCE_WINDOW = "Service under maintenance";
    public static final String EXIT_ERROR_DEVICE_BLOCKED = "Device not supported";
    public static final String EXIT_ERROR_NFC_NOT_AVAILABLE = "NFC not supported by the device";
    public static final String EXIT_ERROR_DEVICE_SECURITY = "Device security checks failed";
    public static final String EXIT_ERROR_JOURNEY_MISSING_STEPS = "Missing mandatory steps to complete IDV";
    public static final String EXIT_ERROR_DOC_READER_INVALID_LICENSE = "Invalid license";
    public static final String EXIT_ERROR_MISSING_LIVENESS_DATA = "Missing data required to complete liveness step";
}
