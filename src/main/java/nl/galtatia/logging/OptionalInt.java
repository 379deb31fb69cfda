package nl.galtatia.logging;

import java.util.Objects;

/**
 * An optional that wraps an Integer value. Used to simulate nullable Integer values efficiently.
 */
public final class OptionalInt {
    /**
     * Only the empty instance is shared. of() allocates every time, so compare with equals, not
     * ==.
     */
    private static final OptionalInt EMPTY = new OptionalInt();

    private final int value;
    private final boolean present;

    private OptionalInt() {
        this.present = false;
        // Placeholder; value is never read while present is false.
        this.value = 0;
    }

    private OptionalInt(int value) {
        this.present = true;
        this.value = value;
    }

    /**
     * @return A reference to the only instance of an empty OptionalInt. This is the only empty
     * instance.
     */
    public static OptionalInt empty() {
        return EMPTY;
    }

    /**
     * @param integral The value to wrap.
     * @return An OptionalInt that wraps the parameter.
     */
    public static OptionalInt of(int integral) {
        Objects.requireNonNull(Integer.valueOf(integral));
        return new OptionalInt(integral);
    }

    /**
     * @return true if the optional is not empty. False otherwise.
     */
    public boolean isPresent() {
        return present;
    }

    /**
     * @return The wrapped value, or null if the optional is empty.
     */
    public Integer getValue() {
        // Returns null when empty, so unboxing the result without checking isPresent throws
        // NullPointerException.
        return isPresent() ? Integer.valueOf(value) : null;
    }

    /**
     * @param o Another object reference to compare for equality.
     * @return true if any of these conditions hold: 1) The parameter is the same reference as this
     * object reference, 2) this object and the parameter are both present, the
     * OptionalInt wraps a Integer object and they wrap the same value, 3) both optionals
     * are empty.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OptionalInt)) {
            return false;
        }
        OptionalInt oi = (OptionalInt) o;
        if (!this.isPresent()) {
            return !oi.isPresent();
        } else if (!oi.isPresent()) {
            return false;
        } else {
            return this.value == oi.value;
        }
    }

    /**
     * @return A hashcode of the wrapped value or zero if the optional is empty.
     */
    @Override
    public int hashCode() {
        if (!isPresent()) {
            return 0;
        }
        // Integer.hashCode(0) is 0, so of(0) and the empty optional share a hash; equals still
        // tells them apart.
        return Integer.hashCode(this.value);
    }

    /**
     * @return A String representation of the optional that incorporates Integer.toString()
     * in the Strings "OptionalInt[]".
     */
    @Override
    public String toString() {
        // The format string holds only digits, a minus sign and brackets, so String.format sees no
        // % directive. Empty prints "OptionalInt[]"; of(-5) prints "OptionalInt[-5]".
        return String.format("OptionalInt[" + (present ? this.value : "") + "]");
    }
}
