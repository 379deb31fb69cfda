package edl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * EF.COM of a driving licence chip (tag 0x60): the LDS version (0x5F01) and the tag list (0x5C)
 * of the data groups present.
 */
public class ComFile extends DataGroupSource {

    /** Data group tags of ISO/IEC 18013-2, DG1 to DG14. */
    private static final int[] DATA_GROUP_TAGS = {0x61, 0x6B, 0x6C, 0x65, 0x67, 0x75, 0x63, 0x76, 0x70, 0x6A, 0x6D, 0x71, 0x6F, 0x6E};

    private final List<Integer> dataGroups = new ArrayList<>();

    public ComFile(InputStream in) throws IOException {
        super(0x60, in);
        if (values.containsKey(0x5C)) {
            for (byte b : values.get(0x5C).get(0)) {
                for (int i = 0; i < DATA_GROUP_TAGS.length; i++) {
                    if (DATA_GROUP_TAGS[i] == (b & 0xFF)) {
                        dataGroups.add(i + 1);
                    }
                }
            }
        }
    }

    public List<Integer> getDataGroups() {
        return dataGroups;
    }

    /** The tags of the data groups present (0x5C), in file order. */
    public List<Integer> getTagList() {
        List<Integer> tags = new ArrayList<>();
        if (values.containsKey(0x5C)) {
            for (byte b : values.get(0x5C).get(0)) {
                tags.add(b & 0xFF);
            }
        }
        return tags;
    }

    public String getLdsVersion() {
        return text(0x5F01);
    }
}
