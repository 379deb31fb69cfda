package com.jallelor.sdk

/** Who ended a capture before it finished: the app, or the user (back or close). */
enum class Canceler { APP, USER }
