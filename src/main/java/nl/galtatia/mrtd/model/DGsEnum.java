package nl.galtatia.mrtd.model;

import java.util.HashSet;
import java.util.Set;

/**
 * The data groups of an ICAO 9303 chip.
 */
public enum DGsEnum {
    DG1, DG2, DG3, DG4, DG5, DG6, DG7, DG8, DG9, DG10, DG11, DG12, DG13, DG14, DG15, DG16;

    /** The file identifier of the data group: 0x0101 for DG1 up to 0x0110 for DG16. */
    public short getFileId() {
        return (short) (0x0101 + ordinal());
    }

    public static Set<Short> convertToIdSet(Set<DGsEnum> dataGroups) {
        Set<Short> ids = new HashSet<>();
        for (DGsEnum dataGroup : dataGroups) {
            ids.add(dataGroup.getFileId());
        }
        return ids;
    }
}
