package com.jallelor.sdk.new_

/** The assurance a session gives: genuine presence (GPA) or liveness (LA). */
enum class VerificationMode { GENUINE_PRESENCE_ASSURANCE, LIVENESS }
