package edlservice;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;

import org.jmrtd.PassportService;
import org.jmrtd.protocol.ReadBinaryAPDUSender;

/**
 * The card service of a driving licence chip: the same protocols as a passport, but the licence's
 * application (ISO/IEC 18013-3) is selected instead of the passport's.
 */
public class EdlCardService extends PassportService {

    private static final byte[] EDL_AID = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x48, 0x02, 0x00};

    private final CardService service;

    public EdlCardService(CardService service, int maxTranceiveLength, int maxBlockSize, boolean isSFIEnabled,
                          boolean shouldCheckMAC) throws CardServiceException {
        super(service, maxTranceiveLength, maxBlockSize, isSFIEnabled, shouldCheckMAC);
        this.service = service;
    }

    @Override
    public void sendSelectApplet(boolean hasPACESucceeded) throws CardServiceException {
        new ReadBinaryAPDUSender(service).sendSelectApplet(hasPACESucceeded ? getWrapper() : null, EDL_AID);
    }
}
