package edl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Data group 1 of a driving licence chip (tag 0x61): the holder's and the licence's details
 * (0x5F03 to 0x5F0E) and the vehicle categories (0x87 in 0x7F63, "category;issued;expires;...").
 */
public class Dg1File extends DataGroupSource {

    private final DocumentInfo documentInfo;
    private final List<Category> categories = new ArrayList<>();

    public Dg1File(InputStream in) throws IOException {
        super(0x61, in);
        documentInfo = new DocumentInfo(text(0x5F03), text(0x5F04), text(0x5F05), date(text(0x5F06)), text(0x5F07),
                text(0x5F0A), text(0x5F0B), text(0x5F0C), text(0x5F0E));
        if (values.containsKey(0x87)) {
            for (byte[] entry : values.get(0x87)) {
                String[] fields = (new String(entry, StandardCharsets.UTF_8) + ";;").split(";", -1);
                categories.add(new Category(fields[0], fields[1], fields[2]));
            }
        }
    }

    private static Date date(String ddMMyyyy) {
        try {
            return ddMMyyyy == null ? null : new SimpleDateFormat("ddMMyyyy", Locale.ROOT).parse(ddMMyyyy);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The chip's identifier (0x5F01), before the holder's details. */
    public String getChipIdentifier() {
        return text(0x5F01);
    }

    public DocumentInfo getDocumentInfo() {
        return documentInfo;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * One vehicle category with its dates of issue and expiry (ddMMyyyy, empty when not given).
     */
    @Getter
    @AllArgsConstructor
    public static class Category {
        private final String category;
        private final String dateOfIssue;
        private final String dateOfExpiry;
    }
}
