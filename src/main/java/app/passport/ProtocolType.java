/*
 * Enumerates protocol kinds BAC, BAP, PACE and TA, plus UNKNOWN.
 */
package app.passport;

public enum ProtocolType { UNKNOWN, BAC, BAP, PACE, TA }
