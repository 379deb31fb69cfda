/*
 * Mutable box around one float, printed as the bare float value.
 */
package kotlin.jvm.internal;

import java.io.Serializable;

public final class FloatRef implements Serializable {
    public float element;

    public String toString() {
        return String.valueOf(this.element);
    }
}
