/*
 * Wraps one IdDocumentApi.IdDocumentResult, stored by the constructor in a private field.
 */
package app.session;

import com.solvenix.wrcore.restapi.IdDocumentApi;

public class RequestHolder {
    private IdDocumentApi.IdDocumentResult request;
    public RequestHolder(IdDocumentApi.IdDocumentResult request) {
        this.request = request;
    }
}
