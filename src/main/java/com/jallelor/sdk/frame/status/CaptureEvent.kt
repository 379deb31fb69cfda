package com.jallelor.sdk.frame.status

/** What the LA scan tells the capture screen. */
interface CaptureEvent {
    /** The scan's last stage is done. */
    object Finished : CaptureEvent

    /** The scan has ended and its frames are in. */
    object Ended : CaptureEvent
}
