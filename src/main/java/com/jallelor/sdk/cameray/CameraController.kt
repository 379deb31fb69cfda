package com.jallelor.sdk.cameray

/** The lens the frames come from, as the capture sends it to the server. */
enum class CameraController { FRONT, BACK, EXTERNAL }
