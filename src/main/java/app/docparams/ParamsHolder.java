/*
 * A shared ParamsSource base that holds one ImageParams and one ProcessParams and serializes each
 * through its own JSON method.
 */
package app.docparams;

import app.scan.ProcessParams;

abstract class ParamsHolder implements ParamsSource {
    /**
     * Can be null, which is why ImageRequestBuilder checks getImageParams() before it calls
     * getImageParamsJson.
     */
    protected ImageParams imageParams;
    /**
     * The reference is final, but ImageRequestBuilder changes fields of this shared object while
     * it builds a request.
     */
    protected final ProcessParams processParams;

    public ParamsHolder(ImageParams imageParams, ProcessParams processParams) {
        this.imageParams = imageParams;
        this.processParams = processParams;
    }

    @Override
    public ImageParams getImageParams() {
        return this.imageParams;
    }

    @Override
    public String getImageParamsJson() {
        return this.imageParams.toJson();
    }

    @Override
    public ProcessParams getProcessParams() {
        return this.processParams;
    }

    @Override
    public String getProcessParamsJson() {
        return this.processParams.toJsonString();
    }
}
