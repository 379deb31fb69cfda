package app.passport.icao;

import java.io.Serializable;
import lombok.Data;

/**
 * One character where the chip's MRZ and the OCR'd MRZ differ, with the OCR weights of both.
 */
@Data
public class CharMismatch implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sourceChar;
    private String targetChar;
    private Float sourceWeight;
    private Float targetWeight;
}
