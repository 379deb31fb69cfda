/*
 * Empty marker interface; it declares no methods or constants for implementers.
 */
package nl.galtatia.logging;

public interface ResultMarker {
}
