package app.function;

/**
 * Marker for the function types of app.callback; it declares nothing itself.
 */
public interface BaseFunction {
}
