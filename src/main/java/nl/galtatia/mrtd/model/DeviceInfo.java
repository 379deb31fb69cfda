/*
 * Holds the details of the device that reads the chip as a mutable, serializable bean of seven
 * nullable fields, each with a plain getter and setter. Value equality and hashing compare every
 * one of the seven fields.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * The phone that reads the chip.
 */
public class DeviceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String brand;
    /**
     * Boxed so that null can stand for a value that was never set; it is kept apart from both true
     * and false.
     */
    private Boolean extendedLengthApduSupported;
    private String manufacturer;
    /**
     * Boxed as well, so null is a valid state; equals and hashCode treat null like any other
     * value.
     */
    private Integer maxTransceiveLength;
    private String model;
    private String osVersion;
    private String platform;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public Boolean getExtendedLengthApduSupported() {
        return extendedLengthApduSupported;
    }

    public void setExtendedLengthApduSupported(Boolean extendedLengthApduSupported) {
        this.extendedLengthApduSupported = extendedLengthApduSupported;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public Integer getMaxTransceiveLength() {
        return maxTransceiveLength;
    }

    public void setMaxTransceiveLength(Integer maxTransceiveLength) {
        this.maxTransceiveLength = maxTransceiveLength;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * The accessor pair is named with a capital OS while the field is osVersion, so any tool that
     * maps bean properties from accessor names sees a property name other than the field name.
     */
    public String getOSVersion() {
        return osVersion;
    }

    public void setOSVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means a subclass instance is never equal to a DeviceInfo, even
        // with the same field values.
        if (o == null || getClass() != o.getClass()) return false;
        DeviceInfo other = (DeviceInfo) o;
        // Objects.equals makes two null fields count as equal, so two fresh instances with nothing
        // set are equal.
        return Objects.equals(brand, other.brand)
                && Objects.equals(extendedLengthApduSupported, other.extendedLengthApduSupported)
                && Objects.equals(manufacturer, other.manufacturer)
                && Objects.equals(maxTransceiveLength, other.maxTransceiveLength)
                && Objects.equals(model, other.model)
                && Objects.equals(osVersion, other.osVersion)
                && Objects.equals(platform, other.platform);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal instances always get equal
        // hash codes.
        return Objects.hash(brand, extendedLengthApduSupported, manufacturer, maxTransceiveLength, model, osVersion, platform);
    }
}
