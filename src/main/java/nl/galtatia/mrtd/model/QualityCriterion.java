/*
 * Holds one image check as a required flag and a PASSED or FAILED result, with equality by value
 * over both.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * One quality check: whether it was required, and its result.
 */
public class QualityCriterion implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The outcome of the check. */
    public enum Result { PASSED, FAILED }

    /**
     * A primitive, so the no-arg constructor leaves it false, while result stays null until it is
     * set. A null result therefore marks a criterion whose outcome was never set.
     */
    private boolean required;
    private Result result;

    public QualityCriterion() {
    }

    public QualityCriterion(boolean required, Result result) {
        this.required = required;
        this.result = result;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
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
        QualityCriterion other = (QualityCriterion) o;
        // Boxes the boolean for Objects.equals, and the comparison is still by value.
        return Objects.equals(required, other.required)
                && Objects.equals(result, other.result);
    }

    @Override
    public int hashCode() {
        return Objects.hash(required, result);
    }
}
