package com.jallelor.sdk.frame.status

/** Where the face stands in the LA scan. */
enum class FaceStatus { NO_FACE, TOO_FAR, TOO_CLOSE, TOO_BRIGHT, READY, FINISHED }
