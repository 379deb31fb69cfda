package com.jallelor.sdk.new_

/** The kinds of assurance a session can give. */
enum class VerificationMode {
    GENUINE_PRESENCE_ASSURANCE,
    LIVENESS,
}
