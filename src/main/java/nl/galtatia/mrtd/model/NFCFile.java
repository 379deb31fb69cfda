package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * One file read from the chip, by its file identifier.
 */
public class NFCFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private final short fid;
    private final byte[] content;

    public NFCFile(short fid, byte[] content) {
        this.fid = fid;
        this.content = content;
    }

    public short getFid() {
        return fid;
    }

    public byte[] getContent() {
        return content;
    }
}
