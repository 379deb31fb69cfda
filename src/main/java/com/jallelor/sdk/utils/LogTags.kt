package com.jallelor.sdk.utils

/** The log tag of [owner]: its class's simple name. */
fun logTag(owner: Any): String = owner.javaClass.simpleName

/** The log tag of this object. */
@JvmName("tagOf")
fun Any.logTag(): String = logTag(this)
