/*
 * Callback that receives one non-null VerificationMode per onResult call.
 */
package com.jallelor.sdk.frame;

import com.jallelor.sdk.new_.VerificationMode;

import org.jetbrains.annotations.NotNull;

public interface ResultListener {
    void onResult(@NotNull VerificationMode verificationMode);
}
