package com.jallelor.sdk.booleanstate

/** A flag that is raised and cleared, e.g. whether the current frame held a face. */
class FlagValue {
    @Volatile
    var isSet: Boolean = false
}
