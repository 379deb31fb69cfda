/*
 * Serializable bean describing a logging level by name, numeric value and resource bundle name,
 * with Lombok-generated accessors and equality.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;
import lombok.Data;

@Data
public class LogLevel implements Serializable {
    private String name;
    private int value;
    private String resourceBundleName;

    @Override
    public String toString() {
        return "Level(name=" + name + ", value=" + value + ", resourceBundleName=" + resourceBundleName + ")";
    }
}
