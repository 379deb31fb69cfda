/*
 * Holds the Data Group 5 image length and MIME type, with Lombok setters and equality and a
 * toString under the EDLDG5 label.
 */
package mrtd.dg;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Setter;

@Setter
@EqualsAndHashCode
public class Dg5Details implements Serializable {

	private static final long serialVersionUID = 550909L;
	// Data Group 5 (image) information
	private Integer imageLength;
	private String  mimeType;

	@Override
	public String toString() {
		return "EDLDG5(imageLength=" + imageLength + ", mimeType=" + mimeType + ")";
	}

}
