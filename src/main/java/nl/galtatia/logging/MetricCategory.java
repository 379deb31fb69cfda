/*
 * Names four metric categories, the same four groups ModelConverter maps for performance metrics
 * and status code counts.
 */
package nl.galtatia.logging;

public enum MetricCategory {
    ACCESS_CONTROL,
    LDS_BUFFERING,
    VERIFICATION,
    DOCUMENT
}
