/*
 * Handed to the host through readyToProceedWithIDV so the host can call proceedWithIDV.
 */
package com.solvenix.wrcontroller;

import androidx.annotation.Keep;

@Keep
public interface WRClientCallBack {

    void proceedWithIDV();
}
