/*
 * Holds an optional width and height, built only through the static create factory, and orders
 * instances by the length of their diagonal. A null side counts as zero, so every instance has a
 * diagonal and can be compared.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Dimension2 implements Serializable, Comparable{

    private static final long serialVersionUID = 364161L;
    /**
     * Exponent that getDiagonal passes to Math.pow to square each side.
     */
    private static final double POW_2 = 2;

    public static Dimension2 create(Integer width, Integer height) {
        return new Dimension2(width, height);
    }

    private Integer width;
    private Integer height;
    
    @Override
    public int compareTo(Object other) {
        // A non-Dimension2 argument throws ClassCastException; null falls through to the check
        // below.
        return compareDimensions((Dimension2) other);
    }
    
    public int compareDimensions(Dimension2 other) {
        // Rejects null with a clear message before the other object's diagonal is read.
        if (other == null) {
            throw new NullPointerException("Provided dimension is null");
        }
        double diagonal = getDiagonal();
        double otherDiagonal = other.getDiagonal();
        // Returns 1 when this diagonal is longer and -1 when it is shorter; 3x4 and 4x3 both give
        // 5.0 and compare as 0.
        return diagonal == otherDiagonal ? 0 : otherDiagonal < diagonal ? 1 : -1;
    }

    public double getDiagonal() {
        // With a null width, create(null, 5) gives sqrt(0 + 25) = 5.0.
        int w = width == null ? 0 : width;
        int h = height == null ? 0 : height;
        return Math.sqrt(Math.pow(w, POW_2) + Math.pow(h, POW_2));
    }

}
