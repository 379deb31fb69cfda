/*
 * Groups front, back and custom captures with getters and setters; equality compares all three,
 * and toString labels the output VIZ.
 */
package nl.galtatia.logging.data;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@EqualsAndHashCode(callSuper = false)
public class VIZ2 {

	@Getter
	@Setter
	private VizCapture front;
	@Getter
	@Setter
	private VizCapture back;
	@Getter
	@Setter
	private VizCapture custom;

	@Override
	public String toString() {
		return "VIZ(front=" + getFront() + ", back=" + getBack() + ", custom=" + getCustom() + ")";
	}

}
