/*
 * A mutable rectangle given by an x and y position plus a width and height, each a nullable
 * Integer. Equality and hashing cover all four values.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A rectangle in image pixels.
 */
public class Rect implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer x;
    private Integer y;
    private Integer width;
    private Integer height;

    public Rect() {
    }

    /**
     * Stores the four values as given, with no check, so null, zero or negative sizes are kept
     * unchanged. For example, new Rect(10, 20, 0, -5) keeps a height of -5.
     */
    public Rect(Integer x, Integer y, Integer width, Integer height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Integer getX() {
        return x;
    }

    public void setX(Integer x) {
        this.x = x;
    }

    public Integer getY() {
        return y;
    }

    public void setY(Integer y) {
        this.y = y;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Rect other = (Rect) o;
        return Objects.equals(x, other.x)
                && Objects.equals(y, other.y)
                && Objects.equals(width, other.width)
                && Objects.equals(height, other.height);
    }

    /**
     * Built from the mutable fields, so a Rect changed after being put into a HashSet is no longer
     * found there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(x, y, width, height);
    }
}
