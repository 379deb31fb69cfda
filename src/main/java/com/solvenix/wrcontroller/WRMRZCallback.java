/*
 * Hook that receives MRZ fields as a string map and answers through WRMRZCompleted; the default
 * ignores the data and reports success with default WRNFCOptions.
 */
package com.solvenix.wrcontroller;

import androidx.annotation.Keep;

import com.solvenix.wrcore.util.WRNFCOptions;
import com.solvenix.wrcore.util.WRReturnCode;

import java.util.HashMap;

@Keep
public interface WRMRZCallback {

    @Keep
    interface WRMRZCompleted {
        void didVerifyEligibility(WRReturnCode result, WRNFCOptions options);
    }

    default void performEligibilityVerification (HashMap<String, String> mrzData, WRMRZCallback.WRMRZCompleted wrmrzCompleted) {
        wrmrzCompleted.didVerifyEligibility(WRReturnCode.success, new WRNFCOptions());
    }
}
