package com.solvenix.wrdtc;

import androidx.annotation.Keep;

/**
 * contains decoded DTC data
 */

@Keep
public class DecodedDTC {

    // indicates if the decoding of the DTC has been successful
    public boolean DecodeDTCSuccessful;

    // MRZ data
    public String MRZ;

    // photo from the DTC
    public String Photo;
}
