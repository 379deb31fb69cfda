/*
 * Runs the extended access control steps after DG14 has been read. It reports security objects to
 * the checker and, when enabled, performs Chip Authentication with the security infos taken from
 * DG14. For ICAO documents whose authState reports EAC complete, it then attempts Terminal
 * Authentication with keys loaded for the card's CVCA references. CA outcomes are written to the
 * session verifier through setKeyOptions, and a successful TA widens dataGroupsWanted to include
 * dataGroupsToRead. Exceptions inside the CA and TA helpers are logged and sent to the scheduler.
 */
package passport.auth;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.cert.CVCPrincipal;
import org.jmrtd.cert.CardVerifiableCertificate;
import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.protocol.EACCAResult;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEResult;

import org.jmrtd.BACKeySpec;
import org.jmrtd.lds.CVCAFile;
import app.passport.AuthenticationResult.AuthStatus;
import app.passport.AuthenticationResult.PresenceStatus;
import app.passport.DocumentReaderState.CheckStatus;
import app.passport.DocumentReaderState.VerificationResult;
import app.passport.DocumentStandard;
import app.passport.KeyAgreementResult;

class EacAuthenticationStep implements ApduVisitor {

  private static final Logger LOGGER = Logger.getLogger("nl.galtatia");

  private final DocumentStandard document;
  private final ReaderConfig reader;
  private final AccessKeySpec accessKeySpec;
  /**
   * visit requires this list to be non-null and non-empty before running TA. TA passes it to
   * CvcaKeyLoader as the receivers, while CA and TA themselves work from session.pendingGroups.
   */
  private final List securityInfos;
  private final ActiveAuthChecker listener;

  EacAuthenticationStep(DocumentStandard document,
                        ReaderConfig reader,
                        AccessKeySpec accessKeySpec,
                        List securityInfos,
                        ActiveAuthChecker listener) {
    this.document = document;
    this.reader = reader;
    this.accessKeySpec = accessKeySpec;
    this.securityInfos = securityInfos;
    this.listener = listener;
  }

  //region EAC-CA

  private EACCAResult performChipAuthentication(
      PassportSession session,
      ReaderConfig reader,
      Collection securityInfos,
      ReaderSettings state
  ) {
    // Returns null in five cases: when interrupted, when there are no infos, when no preferred
    // ChipAuthenticationInfo matches the reader's cipher and key agreement preferences, when no
    // public key info has the same key id, or when doEACCA throws. Only the last two write
    // PRESENT_FAILED into state.
    if (session.readerState.isFinished()) {
      LOGGER.info("Not trying Chip Authentication, interrupted");
      return null;
    }
    if (securityInfos == null) {
      LOGGER.warning("Not executing Chip Authentication, unable to get security infos");
      return null;
    }

    ChipAuthenticationInfo
        chipAuthenticationInfo = DataGroupParser.findPreferredCipherInfo(
        securityInfos,
        reader.getCipherPreference(),
        reader.getKeyAgreement()
    );
    if (chipAuthenticationInfo != null) {
      // This key id links the CA info to its matching public key info within the same collection.
      BigInteger secretKeyId = chipAuthenticationInfo.getKeyId();
      ChipAuthenticationPublicKeyInfo
          chipAuthenticationPublicKeyInfo = DataGroupParser.findChipAuthPublicKeyInfo(
          secretKeyId,
          securityInfos
      );
      if (chipAuthenticationPublicKeyInfo != null) {

        String oid = chipAuthenticationInfo.getObjectIdentifier();
        String keyOid = chipAuthenticationPublicKeyInfo.getObjectIdentifier();
        // The public key comes from the chip's public key info and goes to doEACCA together with
        // both object identifiers.
        PublicKey terminalKey = chipAuthenticationPublicKeyInfo.getSubjectPublicKey();

        try {
          return session.service
              .doEACCA(secretKeyId, oid, keyOid, terminalKey);
        } catch (Exception cae) {
          LOGGER.log(Level.WARNING, "Exception during chip authentication, continuing", cae);
          session.handleException(cae, false);
          session.scheduler.logException(Level.WARNING, cae);

          // On this null return, visit overwrites the entry, so UNKNOWN here becomes
          // UNEXPECTED_EXCEPTION_FAILURE.
          state.setKeyOptions(CheckStatus.PRESENT_FAILED, VerificationResult.UNKNOWN, null);
          return null;
        }
      } else {
        LOGGER.warning("Could not get chip authentication public key info corresponding to keyId " + secretKeyId);
        state.setKeyOptions(CheckStatus.PRESENT_FAILED, VerificationResult.UNEXPECTED_EXCEPTION_FAILURE, null);
        return null;
      }
    } else {
      // no chip authentication info
      return null;
    }
  }
  //endregion

  private void runTerminalAuthentication(final PassportSession session, AccessKeySpec keyBytes,
                                         EACCAResult cardChallengeResult,
                                         Collection secInfos, ReaderSessionBuilder authenticationResultBuilder) {
      // Supplies the constructor's securityInfos list as the receivers argument.
      doTerminalAuthentication(session, cardChallengeResult, secInfos, keyBytes, securityInfos, authenticationResultBuilder);
  }

  private void doTerminalAuthentication(PassportSession session,
                                        EACCAResult cardChallengeResult,
                                        Collection secInfos,
                                        AccessKeySpec keySpec,
                                        List receivers,
                                        ReaderSessionBuilder result) {
    if (session.readerState.isFinished()) {
      LOGGER.info("Not performing Terminal Authentication, interrupted");
      return;
    }
    // cvcaFile stays null when EF.CVCA cannot be read. TA then goes on with a fallback reference
    // instead of stopping.
    CVCAFile cvcaFile = null;
    try {
      DataGroupValue cvca = DocumentFileReader.readCvca(session.service, secInfos);
      cvcaFile = (cvca != null) ? (CVCAFile) cvca.getKey() : null;
    } catch (Exception e) {
      LOGGER.log(Level.WARNING, "EAC-TA failed with exception", e);
      session.scheduler.logException(Level.WARNING, e);
    }
    try {
      CVCPrincipal
          cvcaReference;
      // Collects up to two references, the CA reference first and then the alternative, and skips
      // any that are null.
      List<CVCPrincipal> references = new ArrayList<>();
      if (cvcaFile != null) {
        cvcaReference = cvcaFile.getCAReference();
        if (cvcaReference != null) {
          references.add(cvcaReference);
        }
        cvcaReference = cvcaFile.getAltCAReference();
        if (cvcaReference != null) {
          references.add(cvcaReference);
        }
      }
      if (references.isEmpty()) {
        LOGGER.warning("Performing EAC-TA without having seen EF.CVCA");
        // With no reference from EF.CVCA, this fixed reference is used so that key lookup can
        // still be attempted.
        references.add(new CVCPrincipal("UTTEST00001"));
      }
      // Tries each reference in turn and skips any that has no key in the stores. The first TA
      // call that returns ends the method. An exception from doEACTA leaves the loop through the
      // catch, so later references are not tried.
      for (CVCPrincipal reference : references) {
        CertificateChainKey rootCertificateKey = CvcaKeyLoader
            .loadFromStores(reference, receivers);
        if (rootCertificateKey == null) {
          continue;
        }
        PrivateKey rootPrivateKey = rootCertificateKey.getPrivateKey();
        Certificate[] rootCertificateChain = rootCertificateKey.getCertificateChain();
        List
            terminalCertificates = new ArrayList<>(rootCertificateChain.length);
        // one entry per certificate in the chain
        for (Certificate certificate : rootCertificateChain) {
          // A certificate that is not card-verifiable throws ClassCastException here, and the
          // catch below handles it.
          terminalCertificates.add((CardVerifiableCertificate) certificate);
        }
        // BAC is checked before PACE. The BAC route needs keySpec to be a BACKeySpec, and a
        // failed cast is caught below.
        if (result.isBacComplete()) {
          String documentNumber = ((BACKeySpec) keySpec).getDocumentNumber();
          EACTAResult ta = session.service.doEACTA(
                  reference, terminalCertificates, rootPrivateKey, null, cardChallengeResult,
                  documentNumber
          );
          // Only success is written to result. After an exception nothing is written, so the EAC
          // state stays as it was.
          result.withEac(PresenceStatus.PRESENT_SUCCEEDED, AuthStatus.SUCCEEDED, ta);
          return;
        }
        if (result.isPaceComplete()) {
          PACEResult paceResult = result.getPaceResult();
          EACTAResult ta = session.service.doEACTA(
              reference, terminalCertificates, rootPrivateKey, null,
              cardChallengeResult, paceResult);
          result.withEac(PresenceStatus.PRESENT_SUCCEEDED, AuthStatus.SUCCEEDED, ta);
          return;
        }
      }
    } catch (Exception e) {
      LOGGER.log(Level.WARNING, "Exception", e);
      session.scheduler.logException(Level.WARNING, e);
    }
  }

  @Override
  public void visit(PassportSession session) {
    listener.checkSecurityObjects(document, session.readTasks,
        session.pendingGroups, session.authState
    );
    // Stays null when CA is disabled, and TA then gets a null CA result.
    EACCAResult caKeys = null;
    // perform Chip Authentication if enabled
    if (reader.isSecureMessagingEnabled() && reader.isFastReadEnabled()) {
      caKeys = performChipAuthentication(session, reader, session.pendingGroups, session.verifier);
      if (caKeys == null) {
        session.verifier.setKeyOptions(CheckStatus.PRESENT_FAILED, VerificationResult.UNEXPECTED_EXCEPTION_FAILURE, null);
      } else {
        // On success, the key id and PCD key pair are kept as key agreement parameters for a later
        // check and marked present but not checked.
        KeyAgreementResult keyParams = new KeyAgreementResult(caKeys.getKeyId(), caKeys.getPCDPublicKey(), caKeys.getPCDPrivateKey(), null, null);
        session.verifier.setKeyOptions(CheckStatus.PRESENT_NOT_CHECKED, VerificationResult.UNKNOWN, keyParams);
      }
    }

    // perform Terminal Authentication for ICAO documents
    if (DocumentStandard.ICAO_MRTD.equals(document) && session.authState.isEacComplete()) {
      if (securityInfos != null && !securityInfos.isEmpty() && reader.isEacEnabled()) {
        runTerminalAuthentication(session, accessKeySpec, caKeys, session.pendingGroups, session.authState);
        // DataGroupReader reads dataGroupsWanted, so after TA succeeds it also reads the groups in
        // dataGroupsToRead.
        if (PresenceStatus.PRESENT_SUCCEEDED
                .equals(session.authState.getEacState())) {
          session.dataGroupsWanted.addAll(session.dataGroupsToRead);
        }
      }
    }
  }
}
