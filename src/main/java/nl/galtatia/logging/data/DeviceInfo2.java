/*
 * Serializable set of device details and capability flags, filled through Lombok-generated setters
 * and compared and printed by value through generated equals, hashCode and toString.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

@Setter
@EqualsAndHashCode
@ToString
public class DeviceInfo2 implements Serializable {
    private static final long serialVersionUID = 894472L;
    private String brand; 
    private Boolean extendedLengthApduSupported;
    private String manufacturer;
    private Integer maxTransceiveLength;
    private String model;
    private String OSVersion;
    private String platform;
    private Boolean canReadNFC;
}
