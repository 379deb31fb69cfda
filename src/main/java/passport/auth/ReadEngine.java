package passport.auth;

import app.passport.AaResult;
import app.passport.DocumentReaderState;
import app.passport.DocumentStandard;
import app.passport.KeyAgreementResult;
import java.util.Map;

import datagroups.DataGroupBytesSource;
import datagroups.RecordReader;
import files.CardFileSource;

/**
 * Card-side operations used by the read steps. PassportReader wraps the given engine through
 * VerifierFactory and calls cancel() from stop(), also when no read is running.
 */
public interface ReadEngine {
    DocumentReaderState performStep(DocumentStandard documentStandard, ChipSettings chipSettings, Object context, Map map, DataGroupBytesSource dataGroupBytesSource, AaResult aaResult, KeyAgreementResult keyAgreementResult);

    boolean checkRecord(RecordReader recordReader, CardFileSource cardFileSource, ReaderSettings readerSettings);

    void storeRecords(Map map, DataGroupBytesSource dataGroupBytesSource, ReaderSettings readerSettings);

    void cancel();

    void writeRecord(DataGroupBytesSource dataGroupBytesSource, ReaderSettings readerSettings);

    boolean isSupported(DocumentStandard documentStandard, AaResult aaResult, ReaderSettings readerSettings);

    void readRecord(DataGroupBytesSource dataGroupBytesSource, ReaderSettings readerSettings);

    boolean verifyData(DocumentStandard documentStandard, KeyAgreementResult keyAgreementResult, byte[] data, ReaderSettings readerSettings);
}
