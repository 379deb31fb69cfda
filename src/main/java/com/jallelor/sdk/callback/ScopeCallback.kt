package com.jallelor.sdk.callback

/** Listener that a processing scope keeps for its session. */
interface ScopeCallback
