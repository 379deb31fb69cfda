package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.Data;

/**
 * The metadata API calls of a session, as logged under ApiInfo.
 */
@Data
public class ApiMetadata implements Serializable {

    private static final long serialVersionUID = 599218L;

    private ApiCallLog getDeviceInfo;
    private ApiCallLog getDocumentInfo;
}
