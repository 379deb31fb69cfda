/*
 * A ParamsSource that passes the image and process parameters through with no extra keys.
 */
package app.docparams;

import app.scan.ProcessParams;

public class PlainParams extends ParamsHolder {
    public PlainParams(ImageParams imageParams, ProcessParams processParams) {
        super(imageParams, processParams);
    }
}
