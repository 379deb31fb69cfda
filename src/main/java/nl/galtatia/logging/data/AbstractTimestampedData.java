package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@EqualsAndHashCode(callSuper = false)
public abstract class AbstractTimestampedData implements Serializable {

	private static final long serialVersionUID = 773049L;

	/**
	 * Null until set; there is no default timestamp.
	 */
	@Getter
	@Setter
	private Long timestamp;
	/**
	 * Transient, so this field is not serialized, and Lombok's equals and hashCode ignore it.
	 */
	private final transient Class typeParameterClassField;

	protected AbstractTimestampedData(Class typeParameterClass) {
		this.typeParameterClassField = typeParameterClass;
	}

	// Each subclass decides which objects it may be compared with in equals.
	protected abstract boolean canEqual(Object other);

}
