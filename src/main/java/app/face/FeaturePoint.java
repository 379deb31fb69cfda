/*
 * An immutable value of four nullable Integers that can only be built through of. Lombok generates
 * equals, hashCode and toString over all four fields, so two points with the same codes and
 * position compare equal.
 */
package app.face;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * One feature point of a facial image: its code and position.
 */
@EqualsAndHashCode
@ToString
public class FeaturePoint implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Integer majorCode;
    private final Integer minorCode;
    private final Integer x;
    private final Integer y;

    private FeaturePoint(Integer majorCode, Integer minorCode, Integer x, Integer y) {
        this.majorCode = majorCode;
        this.minorCode = minorCode;
        this.x = x;
        this.y = y;
    }

    public static FeaturePoint of(Integer majorCode, Integer minorCode, Integer x, Integer y) {
        return new FeaturePoint(majorCode, minorCode, x, y);
    }
}
