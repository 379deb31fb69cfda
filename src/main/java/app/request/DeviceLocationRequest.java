package app.request;

import java.util.Objects;

/**
 * Asks the connector server where this phone model's NFC antenna is. Also the key of its cached answer.
 */
public class DeviceLocationRequest {

    private final String manufacturer;
    private final String model;

    public DeviceLocationRequest(String manufacturer, String model) {
        this.manufacturer = manufacturer;
        this.model = model;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceLocationRequest other = (DeviceLocationRequest) o;
        return Objects.equals(manufacturer, other.manufacturer)
                && Objects.equals(model, other.model);
    }

    @Override
    public int hashCode() {
        return Objects.hash(manufacturer, model);
    }
}
