/*
 * Empty final subclass of PreviewController, with all behavior inherited unchanged from it.
 */
package com.jallelor.sdk.marker;

public final class ForMarker extends PreviewController {
}
