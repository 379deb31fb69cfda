package edlservice;

import net.sf.scuba.smartcards.CardFileInputStream;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;

import org.jmrtd.DefaultFileSystem;
import org.jmrtd.PassportService;
import org.jmrtd.protocol.ReadBinaryAPDUSender;

/**
 * The card service of a driving licence chip: the same protocols as a passport, but the licence's
 * application (ISO/IEC 18013-3) is selected instead of the passport's, and its files are read
 * under the secure messaging that BAP or PACE set up.
 */
public class EdlCardService extends PassportService {

    private static final byte[] EDL_AID = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x48, 0x02, 0x00};

    private final ReadBinaryAPDUSender sender;
    private final DefaultFileSystem fileSystem;

    public EdlCardService(CardService service, int maxTranceiveLength, int maxBlockSize, boolean isSFIEnabled,
                          boolean shouldCheckMAC) throws CardServiceException {
        super(service, maxTranceiveLength, maxBlockSize, isSFIEnabled, shouldCheckMAC);
        this.sender = new ReadBinaryAPDUSender(service);
        this.fileSystem = new DefaultFileSystem(sender, isSFIEnabled);
    }

    @Override
    public void sendSelectApplet(boolean hasPACESucceeded) throws CardServiceException {
        sender.sendSelectApplet(hasPACESucceeded ? getWrapper() : null, EDL_AID);
    }

    @Override
    public synchronized CardFileInputStream getInputStream(short fid, int maxBlockSize) throws CardServiceException {
        fileSystem.setWrapper(getWrapper());
        fileSystem.selectFile(fid);
        return new CardFileInputStream(maxBlockSize, fileSystem);
    }
}
