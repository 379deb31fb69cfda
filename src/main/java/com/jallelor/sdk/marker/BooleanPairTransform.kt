package com.jallelor.sdk.marker

// True only when the first flag is set and the second is not.
internal class BooleanPairTransform {
    /**
     * For example, (true, false) gives true; (true, true) and (false, either) give false.
     */
    suspend fun invokeWithBooleans(first: Boolean, second: Boolean): Boolean = first && second.not()
}
