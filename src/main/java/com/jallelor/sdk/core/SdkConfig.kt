package com.jallelor.sdk.core

/** The SDK settings a session was started with. */
class SdkConfig
