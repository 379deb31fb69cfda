/*
 * Holds Data Group 12 values: two strings and a length, set through Lombok setters and compared by
 * generated equals and hashCode.
 */
package mrtd.dg;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Setter;

@Setter
@EqualsAndHashCode
public class Dg12Details implements Serializable {

    private final static long serialVersionUID = 82085L;


    // Data Group 12 information
    private String            method;
    private String            saiBitString;
    /**
     * Integer rather than int, so an unset length stays null.
     */
    private Integer           saiLength;

    @Override
    public String toString() {
        return "EDLDG12(method=" + method + ", saiBitString=" + saiBitString + ", saiLength=" + saiLength + ")";
    }
}
