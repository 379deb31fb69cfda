/*
 * Pairs a required flag with a result string, both possibly null.
 */
package nl.galtatia.logging.data;

import lombok.Data;

@Data
public class Feature2 {

    private Boolean required;
    private String result;

    /**
     * Private, so outside code builds instances only through create; Lombok adds no constructor of
     * its own here.
     */
    private Feature2(Boolean required, String result) {
        this.required = required;
        this.result = result;
    }

    public static Feature2 create(Boolean required, String result){
        return new Feature2(required, result);
    }

    @Override
    public String toString() {
        return "Feature(required=" + required + ", result=" + result + ")";
    }
}
