package docreader.error;

/**
 * Why a chip read or journey step failed; IdvJourneyState.errorType carries it by name.
 */
public enum ErrorCode {
    NO_ERROR,
    ACCESS_CONTROL_FAILED,
    BAC_INPUT_PARAM_EMPTY,
    BAC_INPUT_PARAM_NO_GOOD,
    BAC_INPUT_PARAM_NULL,
    NFC_DATA_COMMIT_FAILED,
    NFC_TIMED_OUT,
    NFC_TIMED_OUT_MAX_ATTEMPTS,
    READ_INTERRUPTED,
    AA_CHECK_FAILED,
    API_SUBMIT_FAILED,
    DEVICE_HAS_NO_NFC
}
