/*
 * Represents one logging event that groups app, device, document, chip, OCR, NFC, library and API
 * details; Lombok equality also compares the superclass fields.
 */
package nl.galtatia.logging.data;

import java.util.List;
import java.util.UUID;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class LogMessage extends AbstractTimestampedData {

    private static final long serialVersionUID = 504328L;

    /*
    Information about app related to this logging event
     */
    private App2 app;
    private Chip2 chip;
    private DeviceInfo2 deviceInfo;
    private Document document;
    protected List<ExceptionLogItem2> exceptionLogItems;
    private UUID identifier;
    private LibraryInfo lib;
    private MrzOcrResult MRZOCR;
    private NfcLog NFC;
    private DocumentMetadata2 documentMetadata;
    private VIZ2 viz;
    private ApiInfo api;

    public LogMessage() {
        this(LogMessage.class);
    }

    /**
     * Subclasses pass their own class upward, and each new message gets a random UUID and the
     * current epoch milliseconds as its timestamp.
     */
    protected LogMessage(final Class clazz) {
        super(clazz);
        setIdentifier(UUID.randomUUID());
        setTimestamp(System.currentTimeMillis());
    }

}
