package app.passport.icao;

import java.io.Serializable;
import lombok.Data;

/**
 * Whether DG7 (displayed signature) holds images.
 */
@Data
public class DataGroup7 implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean hasImages;
}
