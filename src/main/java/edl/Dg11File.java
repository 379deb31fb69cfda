package edl;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Data group 11 of a driving licence chip (tag 0x6D): domestic data, such as the personal number
 * (0x80), the place (0x87) and the country (0x88) of birth.
 */
public class Dg11File extends DataGroupSource {

    public Dg11File(InputStream in) throws IOException {
        super(0x6D, in);
    }

    public String getTagValue(int tag) {
        return text(tag);
    }

    /** Each tag of the file with its first value as text. */
    public Map<Integer, String> getTagMap() {
        Map<Integer, String> tagMap = new HashMap<>();
        for (Integer tag : values.keySet()) {
            tagMap.put(tag, text(tag));
        }
        return tagMap;
    }
}
