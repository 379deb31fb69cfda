/*
 * Stores one ErrorResponse, given to the constructor, in a private field.
 */
package app.session;

import com.solvenix.wrcore.restapi.ErrorResponse;

public class ServiceBinding {
    private ErrorResponse service;
    public ServiceBinding(ErrorResponse service) {
        this.service = service;
    }
}
