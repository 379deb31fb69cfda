/*
 * Holds two text preferences as a serializable value object whose equality, hash and text form are
 * built from both fields, with null handled as a value of its own.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;

public class MRTDConfigurationPreferences2 implements Serializable {
  /**
   * Fixed so serialized instances stay readable while this value is unchanged.
   */
  private static final long serialVersionUID = 894471L;
  private String accessControlPreference;
  private String extendedLengthAPDUPreference;

  /**
   * Called on the other object from equals so a subclass can refuse equality with a plain
   * instance.
   */
  protected boolean canEqual(Object o) {
    return o instanceof MRTDConfigurationPreferences2;
  }

  public void setAccessControlPreference(String accessControlPreference) {
    this.accessControlPreference = accessControlPreference;
  }

  public void setExtendedLengthAPDUPreference(String extendedLengthAPDUPreference) {
    this.extendedLengthAPDUPreference = extendedLengthAPDUPreference;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof MRTDConfigurationPreferences2)) {
      return false;
    }
    MRTDConfigurationPreferences2 other = (MRTDConfigurationPreferences2) o;
    if (!other.canEqual(this)) {
      return false;
    }
    // A field matches when both are null or when equals holds; a null against a non-null fails.
    if (accessControlPreference == null ? other.accessControlPreference != null
        : !accessControlPreference.equals(other.accessControlPreference)) {
      return false;
    }
    if (extendedLengthAPDUPreference == null ? other.extendedLengthAPDUPreference != null
        : !extendedLengthAPDUPreference.equals(other.extendedLengthAPDUPreference)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 59;
    int result = 1;
    // Null hashes as 43, so with both fields null the result is (1 * 59 + 43) * 59 + 43 = 6061.
    result = result * prime + (accessControlPreference == null ? 43 : accessControlPreference.hashCode());
    result = result * prime + (extendedLengthAPDUPreference == null ? 43 : extendedLengthAPDUPreference.hashCode());
    return result;
  }

  @Override
  public String toString() {
    // Null fields print as null; the leading label is fixed text.
    return "MRTDConfigurationPreferences(accessControlPreference=" + accessControlPreference
        + ", extendedLengthAPDUPreference=" + extendedLengthAPDUPreference + ")";
  }
}
