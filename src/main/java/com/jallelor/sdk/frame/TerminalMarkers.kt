/*
 * Two singleton markers separating a successful end from a failed one.
 */
package com.jallelor.sdk.frame

sealed class TerminalMarkers {

    object Done : TerminalMarkers()

    object Failed : TerminalMarkers()
}
