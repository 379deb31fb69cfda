package nl.galtatia.logging;

import java.util.NoSuchElementException;
import java.util.Objects;

public final class OptionalObject {
    /**
     * EMPTY wraps null. Because of() rejects null and ofNullable returns EMPTY for null, this is
     * the only instance with a null value.
     */
    private static final OptionalObject EMPTY = new OptionalObject();

    private final Object value;

    private OptionalObject() {
        this(null);
    }

    /**
     * A null value is what marks an instance as empty; isPresent, get and orNull all test it.
     */
    private OptionalObject(Object value) {
        this.value = value;
    }

    /**
     * @return A reference to the only instance of an empty OptionalObject. This is the only empty
     * instance.
     */
    public static OptionalObject empty() {
        return EMPTY;
    }

    /**
     * @param nonnull The object to wrap.
     * @return An OptionalObject wrapping the parameter.
     * @throws NullPointerException if the parameter was null.
     */
    public static OptionalObject of(Object nonnull) {
        Objects.requireNonNull(nonnull);
        return new OptionalObject(nonnull);
    }

    /**
     * @param nullsafe The object to wrap, possibly null.
     * @return An OptionalObject wrapping the parameter or an empty OptionalObject if the parameter
     * was null.
     */
    public static OptionalObject ofNullable(Object nullsafe) {
        return nullsafe == null ? EMPTY : new OptionalObject(nullsafe);
    }

    /**
     * @return A reference to the wrapped object.
     * @throws NoSuchElementException if the optional is empty.
     */
    public Object get() {
        if (value == null) {
            throw new NoSuchElementException("Optional is empty");
        }
        return value;
    }

    /**
     * @return true if the optional is not empty. False otherwise.
     */
    public boolean isPresent() {
        return value != null;
    }

    /**
     * @param o Another object reference to compare.
     * @return true if the parameter is the same reference, or if both optionals are empty, or if
     * both optionals wrap equal objects. False otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Exact class test. The class is final, so this behaves like instanceof apart from the
        // null case handled above.
        Class c = o.getClass();
        if (OptionalObject.class != c) {
            return false;
        } else {
            OptionalObject opt = ((OptionalObject) o);
            if (!isPresent()) {
                return !opt.isPresent();
            } else if (!opt.isPresent()) {
                return false;
            } else {
                // Compares the wrapped objects with their own equals.
                return get().equals(opt.get());
            }
        }
    }

    /**
     * @return The reference to the wrapped object, or null if the Optional is empty.
     */
    public Object orNull() {
        // Same as returning value directly, since value is null exactly when the optional is
        // empty.
        return isPresent() ? value : null;
    }

    /**
     * @return The hash code of the wrapped object or zero if the optional is empty.
     */
    @Override
    public int hashCode() {
        if (!isPresent()) {
            return 0;
        }
        // An empty optional and one wrapping an object whose hash is 0 both give 0; equals still
        // tells them apart.
        return get().hashCode();
    }

    /**
     * @return A String representation of the optional that incorporates Objects.toString(Object)
     * in the Strings "Optional[]".
     */
    @Override
    public String toString() {
        // Empty prints "Optional[null]" because Objects.toString(null) returns "null"; of("a")
        // prints "Optional[a]".
        return String.format("Optional[%s]", Objects.toString(value));
    }
}
