/*
 * Reads EF.COM and EF.SOd into the session and builds two data group lists from them: readTasks
 * from the security object and readBuffers from the common data. It warns when the two lists
 * differ. Each file is first parsed from bytes kept on session.listener, and it is read from the
 * card only when those bytes are absent or do not parse; newly read bytes replace the kept ones.
 * An unusable SOD sets readerState to FAILED_FATAL and marks the verifier's SOD-related checks as
 * failed, while an unusable COM is only logged.
 */
package passport.auth;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jmrtd.lds.SODFile;
import app.passport.DocumentReaderState.CheckStatus;
import app.passport.DocumentReaderState.VerificationResult;
import app.passport.DocumentStandard;
import net.sf.scuba.smartcards.CardServiceException;

class SecurityObjectReader implements ApduVisitor {

  private static final Logger LOGGER = Logger.getLogger("nl.galtatia");

  private final DocumentStandard document;

  SecurityObjectReader(DocumentStandard document) {
    this.document = document;
  }

  private DataGroupValue readCommonData(PassportSession session)
      throws IOException, CardServiceException {
    // Kept bytes are reused only if they parse to a non-null object. Otherwise the file is read
    // again and the new bytes replace the kept ones, even if they fail to parse too.
    if (session.listener.seed != null) {
      DataGroupValue dg = DocumentFileReader.parseCom(document, session.listener.seed);
      if (dg.getKey() != null) {
        return dg;
      }
    }

    session.listener.seed = DocumentFileReader.readCom(document, session.service);
    return DocumentFileReader.parseCom(document, session.listener.seed);
  }

  private DataGroupValue readSecurityObject(PassportSession session)
      throws IOException, CardServiceException {

    if (session.listener.challenge != null) {
      DataGroupValue dg = DocumentFileReader.parseSod(document, session.listener.challenge);
      if (dg.getKey() != null) {
        return dg;
      }
    }

    session.listener.challenge = DocumentFileReader.readSod(document, session.service);
    return DocumentFileReader.parseSod(document, session.listener.challenge);
  }

  @Override
  public void visit(PassportSession session) {
    session.comFile = null;
    try {
      session.comFile = readCommonData(session);
      // A null parsed object is turned into an exception so it gets the same handling as a read
      // failure. comFile still holds the unparsed value in that case.
      if (session.comFile.getKey() == null) {
        throw new NullPointerException("Interpreted object was null");
      }
    } catch (Exception e) {
      session.handleException(e, false);
      LOGGER.log(Level.WARNING, "Unexpected exception reading EF.COM", e);
      session.scheduler.logException(Level.WARNING, e);
    }

    session.sodFile = null;
    try {
      session.sodFile = readSecurityObject(session);
      // An SOD that reads but does not parse counts as fatal, just like a failed read.
      if (session.sodFile.getKey() == null) {
        throw new NullPointerException("Interpreted security object was null");
      }
    } catch (Exception e) {
      session.handleException(e, false);
      if (session.readerState != ReadState.FAILED_FATAL) {
        session.readerState = ReadState.FAILED_FATAL.withReason(
            ReadState.ErrorReason.COULD_NOT_READ_SOD
        );
        LOGGER.log(Level.WARNING, "Unexpected exception reading EF.SOd", e);
        session.scheduler.logException(Level.WARNING, e);
      }
    }

    // readTasks is rebuilt from nothing, so it is left empty when the SOD is unusable.
    session.readTasks.clear();
    if (session.sodFile != null && session.sodFile.getKey() != null) {
      session.readTasks.addAll(
          DocumentFileReader.getDataGroupNumbers((SODFile) session.sodFile.getKey())
      );
    } else {
      LOGGER.warning("Could not interpret EF.SOd");
      // Marks the map, check mode and trusted list entries as failed. The key options and reader
      // mode entries are left as they are.
      session.verifier
          .setMapOptions(CheckStatus.PRESENT_FAILED, VerificationResult.READ_ERROR_CONFIGURATION_FAILURE, null)
          .setCheckMode(CheckStatus.PRESENT_FAILED, VerificationResult.READ_ERROR_CONFIGURATION_FAILURE)
          .setTrustedList(CheckStatus.PRESENT_FAILED, VerificationResult.READ_ERROR_CONFIGURATION_FAILURE, null);
      if (session.readerState != ReadState.FAILED_FATAL) {
        session.readerState = ReadState.FAILED_FATAL.withReason(
            ReadState.ErrorReason.COULD_NOT_READ_SOD
        );
      }
    }

    session.readBuffers.clear();
    if (session.comFile != null && session.comFile.getKey() != null) {
      session.readBuffers.addAll(
          DocumentFileReader.getPresentDataGroups(document, session.comFile.getKey())
      );
    } else {
      LOGGER.info("Could not interpret EF.COM");
    }

    // A mismatch is only logged. readTasks, not readBuffers, is the list that Dg14Reader and
    // DataGroupReader pass on.
    if (!session.readTasks.equals(session.readBuffers)) {
      LOGGER.warning(
          "Datagroup list reported in document index is different from datagroup list reported in security object, document index is reporting " +
              session.readBuffers + ", security object is reporting " + session.readTasks);
    }
  }
}
