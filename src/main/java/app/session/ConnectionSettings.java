/*
 * Wraps an InitializeResponse together with a separate enabled flag, and exposes several of the
 * response's fields through getters that read them directly.
 */
package app.session;

import com.solvenix.wrcore.restapi.InitializeApi;

public class ConnectionSettings {

    private InitializeApi.InitializeResponse settings;
    private boolean enabled;

    public ConnectionSettings(InitializeApi.InitializeResponse settings, boolean enabled) {
        this.settings = settings;
        this.enabled = enabled;
    }

    /**
     * Like the other settings getters, this dereferences settings on each call, so a null response
     * passed to the constructor fails here with NullPointerException rather than at construction.
     */
    public boolean isAllowConnection() {
        return settings.AllowConnection;
    }

    public int getLogLevel() {
        return settings.LogLevel;
    }

    public boolean isCheckNFCCapabilityOnStart() {
        return settings.CheckNFCCapabilityOnStart;
    }

    public boolean isDeviceBlocked() {
        return settings.DeviceBlocked;
    }

    public boolean isDeviceIntegrity() {
        return settings.DeviceIntegrity;
    }

    public boolean isMaintenanceWindow() {
        return settings.MaintenanceWindow;
    }

    public InitializeApi.InitializeResponse getSettings() {
        return settings;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
