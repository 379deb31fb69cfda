/*
 * Declares the engine that PassportReader's steps delegate chip-level work to. It covers a
 * per-step check yielding a DocumentReaderState, checks over card security, SOD, AaResult and key
 * agreement data, record storage, and cancellation.
 */
package passport.auth;

import app.passport.AaResult;
import app.passport.DocumentReaderState;
import app.passport.DocumentStandard;
import app.passport.KeyAgreementResult;
import java.util.Map;

import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.protocol.PACECAMResult;

public interface ReadEngine {
    DocumentReaderState performStep(DocumentStandard documentStandard, ReadOptions chipSettings, Object context, Map map, SODFile dataGroupBytesSource, AaResult aaResult, KeyAgreementResult keyAgreementResult);

    boolean checkRecord(CardSecurityFile recordReader, PACECAMResult cardFileSource, ReaderSettings readerSettings);

    void storeRecords(Map map, SODFile dataGroupBytesSource, ReaderSettings readerSettings);

    /**
     * PassportReader.stop() calls this every time, whether or not a read is in progress.
     */
    void cancel();

    void writeRecord(SODFile dataGroupBytesSource, ReaderSettings readerSettings);

    boolean isSupported(DocumentStandard documentStandard, AaResult aaResult, ReaderSettings readerSettings);

    void readRecord(SODFile dataGroupBytesSource, ReaderSettings readerSettings);

    boolean verifyData(DocumentStandard documentStandard, KeyAgreementResult keyAgreementResult, byte[] data, ReaderSettings readerSettings);
}
