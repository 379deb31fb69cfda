/*
 * Holds the app's version, customer name and package name in a serializable bean. Instances are
 * compared by value, so two instances holding the same three strings are equal.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * The app that runs the read.
 */
public class App implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appVersion;
    private String customerName;
    private String packageName;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means a subclass instance never equals an App. This keeps equals
        // symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        App other = (App) o;
        return Objects.equals(appVersion, other.appVersion)
                && Objects.equals(customerName, other.customerName)
                && Objects.equals(packageName, other.packageName);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, with nulls allowed, so equal objects
        // give equal hash codes. If a field changes after the object is put in a hash set or map,
        // the object sits in the wrong bucket.
        return Objects.hash(appVersion, customerName, packageName);
    }
}
