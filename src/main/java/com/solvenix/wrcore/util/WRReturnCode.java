/*
 * Three outcome values; @Keep stops code shrinking from removing the enum.
 */
package com.solvenix.wrcore.util;

import androidx.annotation.Keep;

@Keep
public enum WRReturnCode {
    success, failure, abandoned
}
