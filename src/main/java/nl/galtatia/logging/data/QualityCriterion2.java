/*
 * Immutable pair of a required flag and a result string, built only through create. Lombok
 * equality compares both fields, and either may be null.
 */
package nl.galtatia.logging.data;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public class QualityCriterion2 {

    private final Boolean required;
    private final String result;

    private QualityCriterion2(
            Boolean required,
            String result) {
        this.required = required;
        this.result = result;
    }

    public static QualityCriterion2 create(Boolean required, String result) {
        return new QualityCriterion2(required, result);
    }

    protected boolean canEqual(final Object other) {
        return other instanceof QualityCriterion2;
    }

    @Override
    public String toString() {
        return "QualityCriterion(required=" + required + ", result=" + result + ")";
    }

}
