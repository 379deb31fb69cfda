/*
 * Copies the access-control result of a document read into an AccessControlStatus2 log record,
 * turning each verdict, reason and credential type into a name through the FieldConverter.
 * logStatus is the entry point: it fills the given record in place and returns it wrapped, or
 * returns empty when either argument is null. PACE details (algorithm OID and domain parameter id)
 * are recorded only when PACE was present, whether it failed or succeeded. A shared instance is
 * created lazily by the holder class.
 */
package nl.galtatia.logging;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import nl.galtatia.logging.data.AccessControlStatus2;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.AccessControlStatus.AccessCredentialType;
import nl.galtatia.mrtd.model.AccessControlStatus.Verdict;

import org.jmrtd.lds.PACEInfo;

public class AccessControlLogger {

  private final FieldConverter mapper;

  private void logPaceInfo(final PACEInfo aPaceInfo, final AccessControlStatus2 aStatus) {
    if (null == aPaceInfo) {
      return;
    }
    aStatus.setUsedPACEAlgorithmOID(aPaceInfo.getObjectIdentifier());
    final BigInteger id = aPaceInfo.getParameterId();
    if (null == id) {
      return;
    }
    // An id wider than 32 bits would lose its high bits in intValue(), so the domain parameter id
    // stays unset while the OID set above is kept.
    if (32 < id.bitLength()) {
      // actually the value is larger than 32 bits ...
      return;
    }
    aStatus.setUsedPACEDomainParametersID(aPaceInfo.getParameterId().intValue());
  }

  /**
   * Returns a zero-length array for a null or empty list and skips null entries, so the result can
   * be shorter than the input list.
   */
  private String[] credentialTypeNames(final AccessControlStatus aStatus) {
    final List<AccessCredentialType> creds = aStatus.getCredentialTypesUsed();
    if (null == creds) {
      return new String[]{};
    }
    if (creds.isEmpty()) {
      return new String[]{};
    }
    final List<String> tmp = new ArrayList<>(creds.size());
    for (AccessCredentialType cred : creds) {
      if (null == cred) {
        continue;
      }
      tmp.add(mapper.enumName(cred));
    }
    return tmp.toArray(new String[tmp.size()]);
  }

  public static AccessControlLogger getInstance() {
    return AccessControlLoggerHolder.instance;
  }

  AccessControlLogger(final FieldConverter aMapper) {
    this.mapper = aMapper;
  }

  /**
   * Package-private constructor and this method let a FieldConverter be supplied directly;
   * getInstance wires in FieldConverter.getInstance().
   */
  OptionalObject logStatus(final AccessControlStatus aAcStatus,
                           final AccessControlStatus2 aLogStatus) {
    if (null == aAcStatus) {
      return OptionalObject.empty();
    }
    if (null == aLogStatus) {
      return OptionalObject.empty();
    }
    aLogStatus.setBACVerdict(mapper.enumName(aAcStatus.getBAC()));
    aLogStatus.setBACReason(mapper.enumName(aAcStatus.getBACReason()));
    final Verdict paceVerdict = aAcStatus.getPACE();
    aLogStatus.setPACEVerdict(mapper.enumName(paceVerdict));
    aLogStatus.setPACEReason(mapper.enumName(aAcStatus.getPACEReason()));
    if (Verdict.PRESENT_FAILED == paceVerdict || Verdict.PRESENT_SUCCEEDED == paceVerdict) {
      final PACEInfo paceInfo = aAcStatus.getPACEInfo();
      logPaceInfo(paceInfo, aLogStatus);
    }
    aLogStatus.setCredentialTypesUsed(credentialTypeNames(aAcStatus));
    return OptionalObject.of(aLogStatus);
  }

  /**
   * Initialization-on-demand holder: the JVM builds the instance when getInstance first touches
   * this class, once only.
   */
  private static abstract class AccessControlLoggerHolder {

    static final AccessControlLogger instance =
        new AccessControlLogger(FieldConverter.getInstance());
  }
}
