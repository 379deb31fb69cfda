/*
 * Deprecated callback contract: its default eligibility check ignores the given string map and
 * synchronously reports WRReturnCode.success with a fresh WRNFCOptions to the completion listener.
 */
package com.solvenix.wrmrz;

import androidx.annotation.Keep;

import com.solvenix.wrcore.util.WRNFCOptions;
import com.solvenix.wrcore.util.WRReturnCode;

import java.util.HashMap;

@Deprecated
@Keep
public interface WRMRZCallBack {
	@Keep
	default void performEligibilityVerification(HashMap<String, String> dgValues, WRMRZCompleted completed) {
		completed.didVerifyEligibility(WRReturnCode.success, new WRNFCOptions());
	}

	@Keep
	interface WRMRZCompleted {
		void didVerifyEligibility(WRReturnCode retCode, WRNFCOptions options);
	}
}
