/*
 * Target type for Gson in WRSTO.retrieveSTO: a verified STO JSON string is parsed into hash,
 * signature, algorithm and a nested sto object of plain string fields. Gson binds by field name,
 * so the field names must match the JSON keys, and @Keep stops shrinking from renaming them.
 */
package com.solvenix.wrsto;

import androidx.annotation.Keep;

/*******************************************************************************
 *    Class: DecodedSTO                                                        *
 */

/**
 *    Object into which STO data is decoded
 *
 ********************************************************************************/
@Keep
@SuppressWarnings("unused")
public class DecodedSTO {
    @SuppressWarnings("unused")
    public String hash;
    @SuppressWarnings("unused")
    public String signature;
    @SuppressWarnings("unused")
    public String algorithm;
    public STO sto;
    
    // STO json data - DO NOT MODIFY/OPTIMISE
    @Keep
    public class STO
    {
        public String mrz;
        public String bioPage;
        public String livenessPhoto;
        public String selfie;
        public String dtc;
        public String expiry;
    }
}
