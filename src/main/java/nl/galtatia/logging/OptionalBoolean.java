package nl.galtatia.logging;

import java.util.Objects;

/**
 * An optional that wraps a Boolean value. Used to simulate nullable Boolean values efficiently.
 */
public final class OptionalBoolean {
    /**
     * of() hands out only TRUE and FALSE, so exactly three instances ever exist: TRUE, FALSE and
     * EMPTY.
     */
    private static final OptionalBoolean TRUE = new OptionalBoolean(true);
    private static final OptionalBoolean FALSE = new OptionalBoolean(false);
    private static final OptionalBoolean EMPTY = new OptionalBoolean();

    private final boolean present;
    private final boolean value;

    private OptionalBoolean() {
        this.present = false;
        // Placeholder; value is never read while present is false.
        this.value = false;
    }

    private OptionalBoolean(boolean value) {
        this.present = true;
        this.value = value;
    }

    /**
     * @return A reference to the only instance of an empty OptionalBoolean. This is the only empty
     * instance.
     */
    public static OptionalBoolean empty() {
        return EMPTY;
    }

    /**
     * @param bool The value to wrap.
     * @return An OptionalBoolean that wraps the parameter.
     */
    public static OptionalBoolean of(boolean bool) {
        Objects.requireNonNull(Boolean.valueOf(bool));
        // Returns the shared instances, so no allocation happens per call.
        return bool ? TRUE : FALSE;
    }

    /**
     * @return true if the optional is not empty. False otherwise.
     */
    public boolean isPresent() {
        return this.present;
    }

    /**
     * @return The wrapped value, or null if the optional is empty.
     */
    public Boolean getValue() {
        if (!this.present) {
            return null;
        }
        // Autoboxed through Boolean.valueOf.
        return value;
    }

    /**
     * @param o Another object reference to compare for equality.
     * @return true if any of these conditions hold: 1) The parameter is the same reference as this
     * object reference, 2) this object and the parameter are both present, the
     * OptionalBoolean wraps a Boolean object and they wrap the same value, 3) both optionals
     * are empty.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OptionalBoolean)) {
            return false;
        }
        OptionalBoolean ob = (OptionalBoolean) o;
        if (!this.isPresent()) {
            return !ob.isPresent();
        } else if (!ob.isPresent()) {
            return false;
        } else {
            // Both present: equal when the primitive values match.
            return this.value == ob.value;
        }
    }

    /**
     * @return A hashcode of the wrapped value or zero if the optional is empty.
     */
    @Override
    public int hashCode() {
        if (!this.present) {
            return 0;
        }
        // Empty, false and true hash to 0, -1 and 1, which differ from Boolean.hashCode's 1237 and
        // 1231.
        if (!this.value) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * @return A String representation of the optional that incorporates String.valueOf(Boolean)
     * in the Strings "OptionalBoolean[]".
     */
    @Override
    public String toString() {
        // The format string is built first, and its only variable text is "true", "false" or "",
        // so no % reaches String.format. Empty prints "OptionalBoolean[]"; of(true) prints
        // "OptionalBoolean[true]".
        return String.format("OptionalBoolean[" + (present ? String.valueOf(this.value) : "") + "]");
    }
}
