package reflection;

/**
 * The accessor side of a property, extended by Getter.
 */
public interface ChipAuthCallback {
}
