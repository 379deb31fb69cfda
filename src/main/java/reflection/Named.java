package reflection;

/**
 * An element with a name; MessageKey adds its key to it.
 */
public interface Named {
}
