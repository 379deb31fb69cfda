/*
 * Holds a set of MRTD configuration values as a serializable value object: callers fill it through
 * setters, and equality, hashing and the text form are each derived from every field. Most fields
 * are boxed wrappers, so each can be null to mean unset, and null is compared and hashed as a
 * value of its own, distinct from false or zero. The int array is compared, hashed and printed by
 * its contents, not by reference, so two instances built from arrays holding the same ids in the
 * same order are equal.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.Arrays;

public class MRTDConfiguration2 implements Serializable {
  /**
   * Fixed value so that deserialization accepts streams written by this class as long as it stays
   * the same; changing it makes previously serialized instances unreadable.
   */
  private static final long serialVersionUID = 79557L;
  private Boolean AAEnabled;
  /**
   * The only array field, and the only field whose equals, hashCode and toString go through
   * java.util.Arrays instead of the element's own methods.
   */
  private int[] allowedFIDs;
  private Boolean allowResumeNFCReading;
  private Boolean BACByDefaultEnabled;
  private String clientServerBaseUrl;
  private Integer clientServerHttpRetries;
  private Integer clientServerHttpWaitPeriod;
  private String CSCAKeyStoreType;
  private Boolean debugModeEnabled;
  private String documentType;
  private Boolean DSCSEnabled;
  private Boolean EACCAEnabled;
  private Boolean extendedLengthAPDUEnabled;
  private Integer extendedLengthMaxBufferBlockSize;
  private Integer NFCMaxBufferBlockSize;
  private Integer NFCMinimalIsoDepTimeout;
  private Integer NFCReaderModePresenceCheckDelay;
  private Boolean PACEEnabled;
  private String accessControlPriority;

  /**
   * Called on the other object from equals, so a subclass that overrides this to accept only its
   * own type can refuse equality with a plain instance and keep equals symmetric.
   */
  protected boolean canEqual(Object o) {
    return o instanceof MRTDConfiguration2;
  }

  public void setAAEnabled(Boolean AAEnabled) {
    this.AAEnabled = AAEnabled;
  }

  public void setAccessControlPriority(String accessControlPriority) {
    this.accessControlPriority = accessControlPriority;
  }

  public void setAllowResumeNFCReading(Boolean allowResumeNFCReading) {
    this.allowResumeNFCReading = allowResumeNFCReading;
  }

  /**
   * Stores the caller's array reference as given, so later writes to that array by the caller
   * change what equals, hashCode and toString see here.
   */
  public void setAllowedFIDs(int[] allowedFIDs) {
    this.allowedFIDs = allowedFIDs;
  }

  public void setBACByDefaultEnabled(Boolean BACByDefaultEnabled) {
    this.BACByDefaultEnabled = BACByDefaultEnabled;
  }

  public void setCSCAKeyStoreType(String CSCAKeyStoreType) {
    this.CSCAKeyStoreType = CSCAKeyStoreType;
  }

  public void setClientServerBaseUrl(String clientServerBaseUrl) {
    this.clientServerBaseUrl = clientServerBaseUrl;
  }

  public void setClientServerHttpRetries(Integer clientServerHttpRetries) {
    this.clientServerHttpRetries = clientServerHttpRetries;
  }

  public void setClientServerHttpWaitPeriod(Integer clientServerHttpWaitPeriod) {
    this.clientServerHttpWaitPeriod = clientServerHttpWaitPeriod;
  }

  public void setDSCSEnabled(Boolean DSCSEnabled) {
    this.DSCSEnabled = DSCSEnabled;
  }

  public void setDebugModeEnabled(Boolean debugModeEnabled) {
    this.debugModeEnabled = debugModeEnabled;
  }

  public void setDocumentType(String documentType) {
    this.documentType = documentType;
  }

  public void setEACCAEnabled(Boolean EACCAEnabled) {
    this.EACCAEnabled = EACCAEnabled;
  }

  public void setExtendedLengthAPDUEnabled(Boolean extendedLengthAPDUEnabled) {
    this.extendedLengthAPDUEnabled = extendedLengthAPDUEnabled;
  }

  public void setExtendedLengthMaxBufferBlockSize(Integer extendedLengthMaxBufferBlockSize) {
    this.extendedLengthMaxBufferBlockSize = extendedLengthMaxBufferBlockSize;
  }

  public void setNFCMaxBufferBlockSize(Integer NFCMaxBufferBlockSize) {
    this.NFCMaxBufferBlockSize = NFCMaxBufferBlockSize;
  }

  public void setNFCMinimalIsoDepTimeout(Integer NFCMinimalIsoDepTimeout) {
    this.NFCMinimalIsoDepTimeout = NFCMinimalIsoDepTimeout;
  }

  public void setNFCReaderModePresenceCheckDelay(Integer NFCReaderModePresenceCheckDelay) {
    this.NFCReaderModePresenceCheckDelay = NFCReaderModePresenceCheckDelay;
  }

  public void setPACEEnabled(Boolean PACEEnabled) {
    this.PACEEnabled = PACEEnabled;
  }

  /**
   * Null-safe equality: two nulls are equal, a null and a non-null are not, and otherwise the
   * first value's equals decides, e.g. same(null, null) is true and same(null, Boolean.FALSE) is
   * false.
   */
  private static boolean same(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof MRTDConfiguration2)) {
      return false;
    }
    MRTDConfiguration2 other = (MRTDConfiguration2) o;
    // Lets a subclass that narrows canEqual reject this comparison even though the instanceof test
    // above passed.
    if (!other.canEqual(this)) {
      return false;
    }
    // Comparison order only decides which mismatch stops the chain first; the result is the same
    // in any order, and Arrays.equals treats two null arrays as equal.
    return same(AAEnabled, other.AAEnabled)
        && same(allowResumeNFCReading, other.allowResumeNFCReading)
        && same(BACByDefaultEnabled, other.BACByDefaultEnabled)
        && same(clientServerHttpRetries, other.clientServerHttpRetries)
        && same(clientServerHttpWaitPeriod, other.clientServerHttpWaitPeriod)
        && same(debugModeEnabled, other.debugModeEnabled)
        && same(DSCSEnabled, other.DSCSEnabled)
        && same(EACCAEnabled, other.EACCAEnabled)
        && same(extendedLengthAPDUEnabled, other.extendedLengthAPDUEnabled)
        && same(extendedLengthMaxBufferBlockSize, other.extendedLengthMaxBufferBlockSize)
        && same(NFCMaxBufferBlockSize, other.NFCMaxBufferBlockSize)
        && same(NFCMinimalIsoDepTimeout, other.NFCMinimalIsoDepTimeout)
        && same(NFCReaderModePresenceCheckDelay, other.NFCReaderModePresenceCheckDelay)
        && same(PACEEnabled, other.PACEEnabled)
        && Arrays.equals(allowedFIDs, other.allowedFIDs)
        && same(clientServerBaseUrl, other.clientServerBaseUrl)
        && same(CSCAKeyStoreType, other.CSCAKeyStoreType)
        && same(documentType, other.documentType)
        && same(accessControlPriority, other.accessControlPriority);
  }

  /**
   * Gives null the fixed hash 43 so unset fields still change the result; the value must stay in
   * line with same, which treats two nulls as equal.
   */
  private static int hash(Object value) {
    return value == null ? 43 : value.hashCode();
  }

  @Override
  public int hashCode() {
    // Each field folds in as result * 59 + fieldHash, with int overflow wrapping silently; with
    // every field null the first two steps give 1 * 59 + 43 = 102, then 102 * 59 + 43 = 6061.
    final int prime = 59;
    int result = 1;
    result = result * prime + hash(AAEnabled);
    result = result * prime + hash(allowResumeNFCReading);
    result = result * prime + hash(BACByDefaultEnabled);
    result = result * prime + hash(clientServerHttpRetries);
    result = result * prime + hash(clientServerHttpWaitPeriod);
    result = result * prime + hash(debugModeEnabled);
    result = result * prime + hash(DSCSEnabled);
    result = result * prime + hash(EACCAEnabled);
    result = result * prime + hash(extendedLengthAPDUEnabled);
    result = result * prime + hash(extendedLengthMaxBufferBlockSize);
    result = result * prime + hash(NFCMaxBufferBlockSize);
    result = result * prime + hash(NFCMinimalIsoDepTimeout);
    result = result * prime + hash(NFCReaderModePresenceCheckDelay);
    result = result * prime + hash(PACEEnabled);
    // Arrays.hashCode hashes by element, matching Arrays.equals in equals, and yields 0 rather
    // than 43 for a null array.
    result = result * prime + Arrays.hashCode(allowedFIDs);
    result = result * prime + hash(clientServerBaseUrl);
    result = result * prime + hash(CSCAKeyStoreType);
    result = result * prime + hash(documentType);
    result = result * prime + hash(accessControlPriority);
    return result;
  }

  @Override
  public String toString() {
    // Null fields print as null, and the array prints its elements through Arrays.toString; the
    // leading label is fixed text, not taken from the class name.
    return "MRTDConfiguration(AAEnabled=" + AAEnabled + ", allowedFIDs=" + Arrays.toString(allowedFIDs)
        + ", allowResumeNFCReading=" + allowResumeNFCReading + ", BACByDefaultEnabled=" + BACByDefaultEnabled
        + ", clientServerBaseUrl=" + clientServerBaseUrl + ", clientServerHttpRetries="
        + clientServerHttpRetries + ", clientServerHttpWaitPeriod=" + clientServerHttpWaitPeriod
        + ", CSCAKeyStoreType=" + CSCAKeyStoreType + ", debugModeEnabled=" + debugModeEnabled
        + ", documentType=" + documentType + ", DSCSEnabled=" + DSCSEnabled + ", EACCAEnabled=" + EACCAEnabled
        + ", extendedLengthAPDUEnabled=" + extendedLengthAPDUEnabled + ", extendedLengthMaxBufferBlockSize="
        + extendedLengthMaxBufferBlockSize + ", NFCMaxBufferBlockSize=" + NFCMaxBufferBlockSize
        + ", NFCMinimalIsoDepTimeout=" + NFCMinimalIsoDepTimeout + ", NFCReaderModePresenceCheckDelay="
        + NFCReaderModePresenceCheckDelay + ", PACEEnabled=" + PACEEnabled + ", accessControlPriority="
        + accessControlPriority + ")";
  }
}
