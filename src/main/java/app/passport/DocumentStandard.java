/*
 * Names two document standards, ICAO_MRTD and EU_EDL, as enum constants.
 */
package app.passport;

public enum DocumentStandard {
    ICAO_MRTD,
    EU_EDL,
}
