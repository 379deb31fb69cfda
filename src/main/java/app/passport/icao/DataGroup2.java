package app.passport.icao;

import java.io.Serializable;
import java.util.List;
import lombok.Data;

/**
 * What DG2 (the face) holds: the face image records, without the images.
 */
@Data
public class DataGroup2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private List imageInfos;
}
