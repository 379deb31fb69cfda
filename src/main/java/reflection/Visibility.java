package reflection;

/**
 * Visibility of a declaration, as Callable.getVisibility reports it.
 */
public enum Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE
}
