/*
 * Stores one feature as three values: a required flag, a Rect and a Result. Equality and hashing
 * cover all three.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * One feature: whether it was required, where it is and whether it was found.
 */
public class Feature implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Whether the feature was found. */
    public enum Result { FOUND, NOT_FOUND }

    private boolean required;
    private Rect coordinates;
    private Result result;

    /**
     * Leaves required false and coordinates and result null until the setters run.
     */
    public Feature() {
    }

    public Feature(boolean required, Rect coordinates, Result result) {
        this.required = required;
        this.coordinates = coordinates;
        this.result = result;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public Rect getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Rect coordinates) {
        this.coordinates = coordinates;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Feature other = (Feature) o;
        // The primitive required flag is boxed by Objects.equals before comparing; coordinates
        // compare through Rect's own equals.
        return Objects.equals(required, other.required)
                && Objects.equals(coordinates, other.coordinates)
                && Objects.equals(result, other.result);
    }

    @Override
    public int hashCode() {
        return Objects.hash(required, coordinates, result);
    }
}
