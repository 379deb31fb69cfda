package com.jallelor.sdk.errors

/** Liveness capture draws its own preview, so it can't run on a surface texture that the app supplies. */
class UnsupportedModeException : IllegalStateException("Liveness is not supported with a supplied SurfaceTexture")
