/*
 * Decides which data groups the session will read, then reads EF.DG14. It stores the DG14 raw
 * bytes and parsed form in the session's hashes under number 14, and gathers its security infos
 * into pendingGroups for the authentication steps. The CA callback gets the raw bytes before
 * parsing, and failures in the callback or the parse are logged without stopping the visit.
 */
package passport.auth;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jmrtd.lds.icao.DG14File;
import app.passport.DocumentStandard;
import net.sf.scuba.smartcards.CardFileInputStream;
import net.sf.scuba.smartcards.CardServiceException;

class Dg14Reader implements ApduVisitor {

  private static final Logger LOGGER = Logger.getLogger("nl.galtatia");

  private final DocumentStandard document;
  private final ReaderConfig reader;
  private final CaChallengeCallback caCallback;

  Dg14Reader(DocumentStandard document, ReaderConfig reader, CaChallengeCallback listener) {
    this.document = document;
    this.reader = reader;
    this.caCallback = listener;
  }

  @Override
  public void visit(PassportSession session)
      throws IOException, CardServiceException {
    // dataGroupsFound comes from the SOD task list and the configured groups. dataGroupsWanted and
    // dataGroupsToRead are both filtered from it, and EacAuthenticationStep later adds
    // dataGroupsToRead to dataGroupsWanted after terminal authentication succeeds.
    session.dataGroupsFound = DocumentFileReader
         .filterByTag(document, session.readTasks, reader.getDataGroups());
    session.dataGroupsWanted = DocumentFileReader
         .filterAvailableGroups(document, session.dataGroupsFound);
    session.dataGroupsToRead = DocumentFileReader
         .filterSupportedGroups(document, session.dataGroupsFound);

    // read DG14 and collect its security infos
    session.pendingGroups.clear();
    // DG14 is read only when it is among the wanted groups. pendingGroups is cleared first, so
    // infos from an earlier visit never reach Chip Authentication.
    if (session.dataGroupsWanted.contains(14)) {
      CardFileInputStream rawStream = DocumentFileReader.readFileUnlessStopped(session.service, DocumentFileReader.getFileTag(document, 14), 0xDF, session.readerState);
      if (rawStream != null) {
        try {
        byte[] rawBytes = ChunkReader.readChunk(session, 14, rawStream);
        // Stores the raw bytes before parsing, so if parsing fails DG14 stays in hashes with a
        // null parsed object. DataGroupReader then reuses these bytes instead of reading the file
        // again.
        session.hashes.put(14, new DataGroupValue(rawBytes, null));
        try {
          if (caCallback != null) {
            // Catching Throwable means that even an Error from the callback still lets parsing go
            // on.
            try {
              caCallback.onCardAccess(rawBytes);
            } catch (Throwable e) {
              LOGGER.log(Level.WARNING, "Unexpected exception in EAC-CA callback", e);
              session.scheduler.logException(Level.WARNING, e);
            }
          }
          DG14File parsed = new DG14File(new ByteArrayInputStream(rawBytes));
          session.hashes.put(14, new DataGroupValue(rawBytes, parsed));
          session.pendingGroups.addAll(parsed.getSecurityInfos());
        } catch (Exception e) {
          session.handleException(e, false);

          LOGGER.log(Level.WARNING, "Unexpected exception reading EF.DG14", e);
          session.scheduler.logException(Level.WARNING, e);
        }
        } finally {
          rawStream.close();
        }
      }
    }
  }
}
