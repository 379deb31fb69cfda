package app.passport.icao;

import java.io.Serializable;
import lombok.Data;

/**
 * What EF.COM holds: the LDS and Unicode versions and the tag list.
 */
@Data
public class EfComFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ldsVersion;
    private String tagList;
    private String unicodeVersion;
}
