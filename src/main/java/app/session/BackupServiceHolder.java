/*
 * Holds one ErrorResponse passed at construction and returns it unchanged from getService.
 */
package app.session;

import com.solvenix.wrcore.restapi.ErrorResponse;

public class BackupServiceHolder {

    private ErrorResponse service;

    public BackupServiceHolder(ErrorResponse service) {
        this.service = service;
    }

    public ErrorResponse getService() {
        return service;
    }

}
