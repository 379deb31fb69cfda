/*
 * Holds up to three VIZCapture records of the document: front, back and a custom capture, each
 * null until its setter is called. Equality and hashing delegate to VIZCapture for each slot. Two
 * VIZ objects are equal only when all three captures match, including absent ones.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * The captures of the visual inspection zone.
 */
public class VIZ implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stored by reference, so changes to a capture after setting it show up here.
     */
    private VIZCapture front;
    private VIZCapture back;
    private VIZCapture custom;

    public VIZCapture getFront() {
        return front;
    }

    public void setFront(VIZCapture front) {
        this.front = front;
    }

    public VIZCapture getBack() {
        return back;
    }

    public void setBack(VIZCapture back) {
        this.back = back;
    }

    public VIZCapture getCustom() {
        return custom;
    }

    public void setCustom(VIZCapture custom) {
        this.custom = custom;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VIZ other = (VIZ) o;
        return Objects.equals(front, other.front)
                && Objects.equals(back, other.back)
                && Objects.equals(custom, other.custom);
    }

    @Override
    public int hashCode() {
        return Objects.hash(front, back, custom);
    }
}
