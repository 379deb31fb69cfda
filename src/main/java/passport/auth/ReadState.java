/*
 * Lists the phases of a read; the finished flag tells PassportReader's step loop to stop, and only
 * FAILED_FATAL and STOP_REQUESTED are finished.
 */
package passport.auth;

public enum ReadState {
    INIT(false),
    READING(false),
    FAILED_CAN_CONTINUE(false),
    FAILED_FATAL(true),
    STOP_REQUESTED(true);
    
    /**
     * Enum constants are single shared instances, so withReason changes this reason for every
     * holder of the constant.
     */
    private ErrorReason errorReason;
    private boolean finished;

    public enum ErrorReason {
        UNKNOWN,
        FINE,
        TAG_LOST,
        ACCESS_DENIED,
        COULD_NOT_SELECT_AID,
        COULD_NOT_READ_SOD
    }

    private ReadState(boolean finished) {
        this.finished = finished;
        this.errorReason = ErrorReason.UNKNOWN;
    }

    /**
     * INIT, FAILED_FATAL and STOP_REQUESTED pass through unchanged, while READING and
     * FAILED_CAN_CONTINUE become STOP_REQUESTED. A null argument throws NullPointerException from
     * the switch.
     */
    public static ReadState sanitize(ReadState readState) {
        switch (readState) {
            case INIT:
            case FAILED_FATAL:
            case STOP_REQUESTED:
                return readState;
            default:
                return STOP_REQUESTED.withReason(ErrorReason.UNKNOWN);
        }
    }

    /**
     * Only INIT and READING change, both to FAILED_CAN_CONTINUE; the default branch is not reached
     * by the current constants.
     */
    public static ReadState markFailed(ReadState readState) {
        switch (readState) {
            case INIT:
            case READING:
                return FAILED_CAN_CONTINUE.withReason(ErrorReason.UNKNOWN);
            case FAILED_FATAL:
            case STOP_REQUESTED:
            case FAILED_CAN_CONTINUE:
                return readState;
            default:
                return FAILED_CAN_CONTINUE.withReason(ErrorReason.UNKNOWN);
        }
    }

    public ErrorReason getErrorReason() {
        return this.errorReason;
    }

    public boolean isFinished() {
        return this.finished;
    }

    protected ReadState withReason(ErrorReason errorReason) {
        this.errorReason = errorReason;
        return this;
    }
}
