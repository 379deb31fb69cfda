package com.jallelor.sdk.options

/** Which way the capture's camera faces. */
enum class CameraFacing { FRONT, BACK }

class CameraOptions(val facing: CameraFacing = CameraFacing.FRONT)
