package functions;

/**
 * Marks a type that stands for a function; Decoder carries it.
 */
public interface FunctionMarker {
}
