/*
 * Holds three settable application strings with no getters; Lombok equality compares all three
 * fields.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Setter;

@EqualsAndHashCode(callSuper = false)
public class App2 implements Serializable {

	private static final long serialVersionUID = 599216L;

	@Setter
	private String appVersion;
	@Setter
	private String customerName;
	@Setter
	private String packageName;

	/**
	 * The label reads App, not App2.
	 */
	@Override
	public String toString() {
		return "App(appVersion=" + appVersion + ", customerName=" + customerName + ", packageName=" + packageName + ")";
	}

}
