/*
 * Describes a chip read, with settable flags and types and two status objects that exist from
 * construction, so their getters never return null unless a subclass or serialization replaces
 * them.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.Arrays;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@EqualsAndHashCode(callSuper = false)
public class Chip2 implements Serializable {

  private static final long serialVersionUID = 469633L;

  @Setter
  private Boolean chipRead;
  @Setter
  private ChipType[] chipTypes;
  /**
   * Created eagerly and exposed without a setter, so callers work on the returned instance rather
   * than assigning a new one.
   */
  @Getter
  private VerificationStatus2 verificationStatus = new VerificationStatus2();
  @Getter
  private AccessControlStatus2 accessControlStatus = new AccessControlStatus2();
  @Setter
  private Boolean extendedLengthAPDUSupported;

  public Chip2() {
  }

  @Override
  public String toString() {
    // deepToString prints the element values of chipTypes.
    return "Chip(chipRead=" + chipRead + ", chipTypes=" + Arrays.deepToString(chipTypes) + ", verificationStatus="
        + getVerificationStatus() + ", accessControlStatus=" + getAccessControlStatus()
        + ", extendedLengthAPDUSupported=" + extendedLengthAPDUSupported + ")";
  }

}
