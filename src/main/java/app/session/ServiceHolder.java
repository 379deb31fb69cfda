/*
 * Keeps the ErrorResponse given at construction and hands back that same reference from
 * getService.
 */
package app.session;

import com.solvenix.wrcore.restapi.ErrorResponse;

public class ServiceHolder {

    private ErrorResponse service;

    public ServiceHolder(ErrorResponse service) {
        this.service = service;
    }

    public ErrorResponse getService() {
        return service;
    }

}
