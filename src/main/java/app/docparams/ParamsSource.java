/*
 * Supplies image and process parameters both as objects and as JSON strings for building requests.
 */
package app.docparams;

import app.scan.ProcessParams;

public interface ParamsSource {

    ImageParams getImageParams();

    String getImageParamsJson();

    ProcessParams getProcessParams();

    String getProcessParamsJson();
}
