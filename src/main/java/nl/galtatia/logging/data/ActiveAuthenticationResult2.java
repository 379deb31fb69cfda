/*
 * Carries a configuration object plus challenge and response byte arrays, which can be set but not
 * read back; toString prints each array's bytes through Arrays.toString instead of the array
 * identity.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.Arrays;

import lombok.EqualsAndHashCode;
import lombok.Setter;

@EqualsAndHashCode(callSuper = false)
public class ActiveAuthenticationResult2 implements Serializable {

	private static final long serialVersionUID = 929503L;

	@Setter
	private ActiveAuthConfig AAConfig;
	@Setter
	private byte[] challenge;
	@Setter
	private byte[] response;

	@Override
	public String toString() {
		return "ActiveAuthenticationResult(AAConfig=" + AAConfig + ", challenge=" + Arrays.toString(challenge)
				+ ", response=" + Arrays.toString(response) + ")";
	}

}
