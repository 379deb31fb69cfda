package com.jallelor.sdk.connection

import com.jallelor.sdk.capture2.Holder

/** Tells a result the server could not reach from a verdict. */
internal object ResultValidator {
    /** A result that did not pass and gives the reason "error" is a server error, not a verdict. */
    fun isError(result: Holder.MixedHolder): Boolean = !result.isFlag() && result.getText() == "error"
}
