/*
 * Callback for checking MRZ data elements for eligibility. The default immediately reports success
 * with default NFC options through the completion, so implementers override it only to add a real
 * check.
 */
package com.solvenix.wrcore.callbacks;

import androidx.annotation.Keep;

import com.solvenix.wrcore.util.WRNFCOptions;
import com.solvenix.wrcore.util.WRReturnCode;

import java.util.HashMap;

@Keep
public interface WRMRZDataCallback {
  @Keep
  default void performEligibilityVerification(HashMap<String, String> mrzDataElements, WRMRZDataCompleted completed) {
    completed.didVerifyEligibility(WRReturnCode.success, new WRNFCOptions());
  }

  @Keep
  interface WRMRZDataCompleted {
    void didVerifyEligibility(WRReturnCode returnCode, WRNFCOptions options);
  }
}
