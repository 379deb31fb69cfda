/*
 * Stores a width and height in pixels and orders instances by the length of their diagonal, which
 * getDiagonal computes and compareTo uses, while equality compares the two fields directly.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A size in pixels; ordered by its diagonal.
 */
public class Dimension implements Serializable, Comparable<Dimension> {

    private static final long serialVersionUID = 1L;

    private Integer width;
    private Integer height;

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
    public int compareTo(Dimension other) {
        // Sizes with the same diagonal compare as 0 even when not equal, e.g. 3x4 and 4x3 both
        // give 5.
        return Double.compare(getDiagonal(), other.getDiagonal());
    }

    public double getDiagonal() {
        // A null width or height counts as 0.
        int w = width == null ? 0 : width;
        int h = height == null ? 0 : height;
        // Casting before multiplying keeps large sides from overflowing int; 3 and 4 give sqrt(9 +
        // 16) = 5.0.
        return Math.sqrt((double) w * w + (double) h * h);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Dimension other = (Dimension) o;
        return Objects.equals(width, other.width)
                && Objects.equals(height, other.height);
    }

    @Override
    public int hashCode() {
        return Objects.hash(width, height);
    }
}
