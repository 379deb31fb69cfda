/*
 * Selects the match-bit field applyMatchResult fills: front, back or custom.
 */
package nl.galtatia.logging;

public enum ScanSide {

    FRONT,
    BACK,
    CUSTOM
}
