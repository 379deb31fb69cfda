package app.face;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Three angles of a facial image, such as its pose or the uncertainty of that pose.
 */
@EqualsAndHashCode
@ToString
public class PoseAngle implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Integer pitch;
    private final Integer roll;
    private final Integer yaw;

    private PoseAngle(Integer pitch, Integer roll, Integer yaw) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
    }

    public static PoseAngle of(Integer pitch, Integer roll, Integer yaw) {
        return new PoseAngle(pitch, roll, yaw);
    }
}
