/*
 * Holds version and configuration details of the library behind a log entry, as a serializable
 * bean whose accessors, equals and hashCode come from Lombok.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;
import lombok.Data;

@Data
public class LibraryInfo implements Serializable {

    private static final long serialVersionUID = 232999L;

    private String coreVersion;
    private String mobileCountryCode;
    /**
     * The three configuration objects start as fresh instances, so their getters return non-null
     * values until a setter replaces them.
     */
    private MRTDConfiguration2 MRTDConfiguration = new MRTDConfiguration2();
    private String NFCVersion;
    private OcrConfiguration OCRConfiguration = new OcrConfiguration();
    private MRTDConfigurationPreferences2 MRTDConfigurationPreferences = new MRTDConfigurationPreferences2();
    private String OCRVersion;
    private String OCRModelVersion;

    @Override
    public String toString() {
        // Overrides the Lombok toString with a shorter Lib( prefix, and nested configurations
        // print through their own toString.
        return "Lib(coreVersion=" + coreVersion + ", mobileCountryCode=" + mobileCountryCode + ", MRTDConfiguration="
                + getMRTDConfiguration() + ", NFCVersion=" + NFCVersion + ", OCRConfiguration=" + getOCRConfiguration()
                + ", MRTDConfigurationPreferences=" + getMRTDConfigurationPreferences() + ", OCRVersion=" + OCRVersion
                + ", OCRModelVersion=" + OCRModelVersion + ")";
    }
}
