/*
 * Reads the wanted data groups of a document in two passes when visited. First it opens one stream
 * per group and reports which groups were found, along with the COM and SOD data. Then it reads
 * each opened stream into a DataGroupValue and stores it in the session's hashes map. The session
 * tracker is pushed before each stage and popped after it, so each callback gets the statistics
 * for that stage alone. readerState is put back from FAILED_CAN_CONTINUE to READING so that one
 * failed group does not stop the next, and read errors are passed to the session, logged and sent
 * to the scheduler.
 */
package passport.auth;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jmrtd.lds.SODFile;
import app.passport.DocumentStandard;
import net.sf.scuba.smartcards.CardFileInputStream;

class DataGroupReader implements ApduVisitor {

  private static final Logger LOGGER = Logger.getLogger("nl.galtatia");

  private final DocumentStandard document;
  private final ReaderConfig reader;
  private final ActiveAuthChecker listener;

  DataGroupReader(DocumentStandard document,
                  ReaderConfig reader,
                  ActiveAuthChecker listener) {
    this.document = document;
    this.reader = reader;
    this.listener = listener;
  }

  /**
   * Keys streams by group number in a TreeMap, so later iteration runs in ascending group order. A
   * group whose stream comes back null, or whose open throws, is left out of the map, and the loop
   * carries on with the next number.
   */
  private Map<Integer, CardFileInputStream> readDataGroups(
      PassportSession session, DocumentStandard protocol,
      int readRetries, List<Integer> dgToRead
  ) {
    Map<Integer, CardFileInputStream> inputStreams = new TreeMap<>();
    for (Integer dgNumber : dgToRead) {
      try {
        short dgTag = DocumentFileReader.getFileTag(protocol, dgNumber);
        CardFileInputStream dgStream = DocumentFileReader.readFileUnlessStopped(
            session.service,
            dgTag,
            readRetries,
            session.readerState
        );
        if (dgStream != null) {
          inputStreams.put(dgNumber, dgStream);
        }
      } catch (Exception e) {
        session.handleException(e, false);
        LOGGER.log(Level.WARNING, "Exception while inspecting EF.DG" + dgNumber, e);
        session.scheduler.logException(Level.WARNING, e);
      }
    }
    return inputStreams;
  }

  private void readAllGroups(PassportSession session, ReaderConfig reader,
                             List<Integer> dataGroupsToRead,
                             int filesLength, Map<Integer, CardFileInputStream> inputStreams,
                             Map<Integer, DataGroupValue> hashes) {
    // Clears a recoverable failure left by earlier steps, because the loop below checks isFinished
    // before each group.
    if (session.readerState == ReadState.FAILED_CAN_CONTINUE) {
      session.readerState = ReadState.READING.withReason(ReadState.ErrorReason.FINE);
    }

    for (Integer dgNumber : dataGroupsToRead) {
      int maxBlockSize = reader.getMaxReadLength();
      // Once readerState reports finished, the remaining groups are skipped. A group that has no
      // opened stream passes null, which readDataGroup reports as an error.
      if (!session.readerState.isFinished()) {
        readDataGroup(
            session, document, dgNumber, filesLength,
            maxBlockSize, inputStreams.get(dgNumber), hashes
        );
      }
    }
  }

  /**
   * Reads a single data group.
   *
   * @param dgNumber       The number of the data group that is being read.
   * @param filesLength    Total length of the data groups in the document.
   * @param maxReadLength  maximum number of bytes to read.
   * @param dgIs           Input stream to read the data from.
   * @param outHashes      Map of data groups already read, new ones are added to it.
   */
  @SuppressWarnings("squid:S2095")
  private void readDataGroup(PassportSession session,
                             DocumentStandard protocol,
                             int dgNumber, int filesLength,
                             int maxReadLength, CardFileInputStream dgIs,
                             Map<Integer, DataGroupValue> outHashes) {
    // Declared outside the try so the finally block can report whatever was obtained; both stay
    // null if reading fails early.
    byte[] dg = null;
    Object keys = null;
    try {
      session.tracker.push(new ApduStatsBuilder());
      session.configuration.onStep(dgNumber);
      // A group already in outHashes, such as DG14 stored by Dg14Reader in the same session map,
      // is not read again. Its cached bytes and parsed object are reported through the finally
      // block, which still closes the stream passed in.
      if (outHashes.containsKey(dgNumber)) {
        DataGroupValue cached = outHashes.get(dgNumber);
        dg = cached.getData();
        keys = cached.getKey();
        return;
      }

      if (dgIs == null) {
        throw new IllegalArgumentException(
            "Inputstream was null, datagroup " + dgNumber + " could not be read"
        );
      }

      int offset = 0;
      int fileLength = dgIs.getLength();
      // Groups that the document standard marks as special go to the streaming reader, which is
      // given the block size, this file's length, a starting offset of zero and the total of all
      // group lengths. Other groups are read in one call.
      if (DocumentFileReader.isSpecialGroup(protocol, dgNumber)) {
        dg = ChunkReader.readChunkStreaming(session, dgNumber, dgIs, maxReadLength, fileLength, offset, filesLength);
      } else {
        dg = ChunkReader.readChunk(session, dgNumber, dgIs);
      }
      keys = DocumentFileReader.parseDataGroup(protocol, dgNumber, dg);
      DataGroupValue dgBytes = new DataGroupValue(dg, keys);
      outHashes.put(dgNumber, dgBytes);
      return;
    } catch (Exception ioe) {
      session.handleException(ioe, true);
      LOGGER.log(Level.WARNING, "Unexpected exception", ioe);
      session.scheduler.logException(Level.WARNING, ioe);
      new DataGroupValue(dg, keys);
    } finally {
      // Pops the tracker entry pushed at the start on every path, including the cached return and
      // exceptions, so pushes and pops stay paired. The callback gets the group's bytes and parsed
      // object, and either one is null when reading or parsing failed.
      VerificationResult readKeys = session.tracker.pop().withCardChannel(session.readerState).build();
      session.configuration.onAaResult(dgNumber, keys, dg, readKeys);
      // Resets a recoverable failure so that readAllGroups still attempts the next group.
      if (session.readerState == ReadState.FAILED_CAN_CONTINUE) {
        session.readerState = ReadState.READING.withReason(ReadState.ErrorReason.FINE);
      }
      // Closes the stream even for cached groups. A failing close is only logged at FINEST.
      if (dgIs != null) {
        try {
          dgIs.close();
        } catch (IOException e) {
          LOGGER.log(Level.FINEST, "Closing stream failed", e);
        }
      }
    }
  }

  @Override
  public void visit(PassportSession session) {
    // This first tracker entry covers only the stream-opening pass. It is popped into peekResult
    // before the second entry is pushed.
    session.tracker.push(new ApduStatsBuilder());
    Map<Integer, CardFileInputStream> inputStreams = readDataGroups(
        session, document, reader.getReadRetries(),
        session.dataGroupsWanted
    );
    listener.checkPresence(document, session.readTasks,
        inputStreams.keySet(),  // found
        session.pendingGroups, session.verifier
    );
    VerificationResult peekResult = session.tracker.pop().withCardChannel(
        session.readerState
    ).build();
    // filesLength is the sum over the values of this map. It goes to onFullResult and to each
    // streaming read.
    Map dataGroupHashes = DocumentFileReader.hashesToMap(inputStreams);
    int filesLength = DocumentFileReader.sumValues(dataGroupHashes);

    session.tracker.push(new ApduStatsBuilder());
    // Reports the first-pass outcome before any group content is read. COM and SOD values are null
    // when SecurityObjectReader left no file.
    session.configuration.onFullResult(
        session.readTasks,
        dataGroupHashes,
        filesLength,
        session.comFile == null ? null : session.comFile.getData(),
        session.comFile == null ? null : session.comFile.getKey(),
        session.sodFile == null ? null : session.sodFile.getData(),
        session.sodFile == null ? null : (SODFile) session.sodFile.getKey(),
        session.authState.build(),
        session.verifier.copy(),
        peekResult
    );

    try {
      readAllGroups(session, reader, session.dataGroupsWanted, filesLength,
          inputStreams, session.hashes
      );
    } catch (Exception e) {
      session.handleException(e, true);
      // Only the first fatal failure is recorded and logged. If the state is already FAILED_FATAL,
      // its existing reason is kept.
      if (session.readerState != ReadState.FAILED_FATAL) {
        session.readerState = ReadState.FAILED_FATAL.withReason(ReadState.ErrorReason.UNKNOWN);
        LOGGER.log(Level.WARNING, "Unexpected exception during buffering", e);
        session.scheduler.logException(Level.WARNING, e);
      }
    } finally {
      if (session.readerState == ReadState.FAILED_CAN_CONTINUE) {
        session.readerState = ReadState.READING.withReason(ReadState.ErrorReason.FINE);
      }
      // Pops the second tracker entry on every path. onDataGroups then gets the session map that
      // readDataGroup filled.
      VerificationResult readKeys = session.tracker.pop().withCardChannel(session.readerState).build();
      session.configuration.onDataGroups(session.hashes, readKeys);
    }
  }

}
