/*
 * Keeps library-level settings: three version strings, a mobile country code and three
 * configuration objects, with the timestamp handled through the inherited setTimestamp. A new Lib
 * starts with default-constructed configuration objects and null strings. The setters replace any
 * field, null included. equals, hashCode and toString cover every field, and equality and hashing
 * build on the superclass's own equals and hashCode.
 */
package nl.galtatia.mrtd.model;

public class Lib extends Timestamped<Lib> {

    private static final long serialVersionUID = 1L;

    private String NFCVersion;
    private String OCRVersion;
    private String coreVersion;
    private String mobileCountryCode;
    private MRTDConfiguration mrtdConfiguration;
    private OCRConfiguration ocrConfiguration;
    private MRTDConfigurationPreferences mrtdConfigurationPreferences;

    public Lib() {
        super(Lib.class);

        // The configuration objects start non-null so the getters return usable objects on a fresh
        // Lib; the strings stay null until set.
        this.mrtdConfiguration = new MRTDConfiguration();
        this.ocrConfiguration = new OCRConfiguration();

        this.mrtdConfigurationPreferences = new MRTDConfigurationPreferences();
    }

    public Lib(long timestamp) {
        // The default constructor runs first so the configuration objects exist before the
        // timestamp is set.
        this();
        setTimestamp(timestamp);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        // The superclass comparison runs before the class check and the cast, so anything it
        // rejects never reaches the field checks.
        if (!super.equals(obj))
            return false;

        if (getClass() != obj.getClass())
            return false;

        Lib other = (Lib) obj;
        // Every field follows the same pattern: two nulls are equal, a null against a value is
        // not, and otherwise the field's own equals decides.
        if (NFCVersion == null) {
            if (other.NFCVersion != null)
                return false;
        } else if (!NFCVersion.equals(other.NFCVersion))
            return false;

        if (OCRVersion == null) {
            if (other.OCRVersion != null)
                return false;
        } else if (!OCRVersion.equals(other.OCRVersion))
            return false;

        if (coreVersion == null) {
            if (other.coreVersion != null)
                return false;
        } else if (!coreVersion.equals(other.coreVersion))
            return false;

        if (mobileCountryCode == null) {
            if (other.mobileCountryCode != null)
                return false;
        } else if (!mobileCountryCode.equals(other.mobileCountryCode))
            return false;

        // Configuration objects are compared with their own equals, so two Libs built with
        // separate but equal configurations count as equal.
        if (mrtdConfiguration == null) {
            if (other.mrtdConfiguration != null)
                return false;
        } else if (!mrtdConfiguration.equals(other.mrtdConfiguration))
            return false;

        if (mrtdConfigurationPreferences == null) {
            if (other.mrtdConfigurationPreferences != null)
                return false;
        } else if (!mrtdConfigurationPreferences.equals(other.mrtdConfigurationPreferences))
            return false;

        if (ocrConfiguration == null) {
            if (other.ocrConfiguration != null)
                return false;
        } else if (!ocrConfiguration.equals(other.ocrConfiguration))
            return false;

        return true;
    }

    public String getCoreVersion() {
        return coreVersion;
    }

    /**
     * Returns the stored object itself, not a copy, so changes made through it show up in this
     * Lib's equals and hashCode.
     */
    public MRTDConfiguration getMRTDConfiguration() {
        return mrtdConfiguration;
    }

    public MRTDConfigurationPreferences getMRTDConfigurationPreferences() {
        return mrtdConfigurationPreferences;
    }

    public String getMobileCountryCode() {
        return mobileCountryCode;
    }

    public String getNFCVersion() {
        return NFCVersion;
    }

    public OCRConfiguration getOCRConfiguration() {
        return ocrConfiguration;
    }

    public String getOCRVersion() {
        return OCRVersion;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starting from the superclass hash keeps hashCode in line with equals, which also begins
        // with the superclass check.
        int result = super.hashCode();
        result = prime * result + ((NFCVersion == null) ? 0 : NFCVersion.hashCode());
        result = prime * result + ((OCRVersion == null) ? 0 : OCRVersion.hashCode());
        result = prime * result + ((coreVersion == null) ? 0 : coreVersion.hashCode());
        result = prime * result + ((mobileCountryCode == null) ? 0 : mobileCountryCode.hashCode());
        result = prime * result + ((mrtdConfiguration == null) ? 0 : mrtdConfiguration.hashCode());
        result = prime * result + ((mrtdConfigurationPreferences == null) ? 0 : mrtdConfigurationPreferences.hashCode());
        result = prime * result + ((ocrConfiguration == null) ? 0 : ocrConfiguration.hashCode());
        return result;
    }

    public void setCoreVersion(String coreVersion) {
        this.coreVersion = coreVersion;
    }

    /**
     * Accepts null, which equals, hashCode and toString all handle.
     */
    public void setMRTDConfiguration(MRTDConfiguration config) {
        this.mrtdConfiguration = config;
    }

    public void setMRTDConfigurationPreferences(MRTDConfigurationPreferences config) {
        this.mrtdConfigurationPreferences = config;
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    public void setNFCVersion(String nFCVersion) {
        NFCVersion = nFCVersion;
    }

    public void setOCRConfiguration(OCRConfiguration config) {
        this.ocrConfiguration = config;
    }

    public void setOCRVersion(String oCRVersion) {
        OCRVersion = oCRVersion;
    }

    @Override
    public String toString() {
        // Each configuration object appears through its own toString output.
        return "Lib [NFCVersion=" + NFCVersion + ", OCRVersion=" + OCRVersion + ", coreVersion=" + coreVersion + ", mobileCountryCode=" + mobileCountryCode + ", mrtdConfiguration="
                + mrtdConfiguration + ", mrtdConfigurationPreferences=" + mrtdConfigurationPreferences + ", ocrConfiguration=" + ocrConfiguration + "]";
    }

}
