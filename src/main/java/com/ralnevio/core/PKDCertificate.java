package com.ralnevio.core;

import androidx.annotation.Keep;

/**
 * A certificate for the chip's passive or terminal authentication, with its key where it has one.
 */
@Keep
public class PKDCertificate {
    public byte[] binaryData;
    public byte[] privateKey;
    public int resourceType;
}
