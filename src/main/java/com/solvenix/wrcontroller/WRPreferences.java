/*
 * Holder for the launch options startIdentity reads. showLoadingScreen chooses between an
 * immediate launch and a preload, and both colours go to MainActivity as intent extras.
 */
package com.solvenix.wrcontroller;

import androidx.annotation.Keep;

@Keep
public class WRPreferences {

    public boolean showLoadingScreen;
    public int loadingScreenColor;
    public int loadingScreenProgressColor;

    public WRPreferences(boolean showLoadingScreen, int loadingScreenColor, int loadingScreenProgressColor) {
        this.showLoadingScreen = showLoadingScreen;
        this.loadingScreenColor = loadingScreenColor;
        this.loadingScreenProgressColor = loadingScreenProgressColor;
    }
}
