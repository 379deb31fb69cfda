package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.Data;

/**
 * Duration and timeout of one API call, as logged under ApiMetadata.
 */
@Data
public class ApiCallLog implements Serializable {

    private static final long serialVersionUID = 599217L;

    private Long duration;
    private Boolean timeout;

    public static ApiCallLog create(Long duration, Boolean timeout) {
        ApiCallLog log = new ApiCallLog();
        log.setDuration(duration);
        log.setTimeout(timeout);
        return log;
    }
}
