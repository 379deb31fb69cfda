/*
 * Holds the COM data group's LDS version and tag list as strings, with Lombok setters and
 * field-wise equality.
 */
package mrtd.dg;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Setter;

@Setter
@EqualsAndHashCode
public class EfComData implements Serializable {

    private final static long serialVersionUID = 993715L;

    // COM Data Group
    private String LDSVersion;
    private String tagList;

    @Override
    public String toString() {
        return "EDLEFCOM(LDSVersion=" + LDSVersion + ", tagList=" + tagList + ")";
    }
}
