/*
 * Records which NFC technologies the tag reported, whether its chip was read, and whether it
 * supports extended-length APDUs. The Boolean wrappers leave a third state, null, besides true and
 * false, and instances compare by value.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

/**
 * The chip as found: its NFC technologies and whether it was read.
 */
public class Chip implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The set is stored as given, with no copy. Later changes made by the caller show up here and
     * in equals and hashCode.
     */
    private Set<ChipType> chipTypes;
    private Boolean chipRead;
    private Boolean extendedLengthAPDUSupported;

    public Set<ChipType> getChipTypes() {
        return chipTypes;
    }

    public void setChipTypes(Set<ChipType> chipTypes) {
        this.chipTypes = chipTypes;
    }

    public Boolean getChipRead() {
        return chipRead;
    }

    public void setChipRead(Boolean chipRead) {
        this.chipRead = chipRead;
    }

    public Boolean getExtendedLengthAPDUSupported() {
        return extendedLengthAPDUSupported;
    }

    public void setExtendedLengthAPDUSupported(Boolean extendedLengthAPDUSupported) {
        this.extendedLengthAPDUSupported = extendedLengthAPDUSupported;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Chip other = (Chip) o;
        // Set equality ignores order and the set implementation, so Chips holding the same
        // technologies in different set types are equal.
        return Objects.equals(chipTypes, other.chipTypes)
                && Objects.equals(chipRead, other.chipRead)
                && Objects.equals(extendedLengthAPDUSupported, other.extendedLengthAPDUSupported);
    }

    @Override
    public int hashCode() {
        return Objects.hash(chipTypes, chipRead, extendedLengthAPDUSupported);
    }
}
