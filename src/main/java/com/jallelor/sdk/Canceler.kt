package com.jallelor.sdk

/** Who ended the session early: the app or the user. */
enum class Canceler {
    APP,
    USER,
}
