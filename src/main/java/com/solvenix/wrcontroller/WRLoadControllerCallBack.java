/*
 * Host-supplied callbacks that startIdentity passes to MainActivity and the background loader.
 */
package com.solvenix.wrcontroller;

import androidx.annotation.Keep;

@Keep
public interface WRLoadControllerCallBack {

    void readyToProceedWithIDV(WRClientCallBack wrClientCallBack);

    void errorOccurred(int resultID, String errorMessage);
}
