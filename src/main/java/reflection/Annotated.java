package reflection;

/**
 * An element that can carry annotations; the base of the reflection interfaces here.
 */
public interface Annotated {
}
