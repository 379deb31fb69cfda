package com.ralnevio.core;

import androidx.annotation.Keep;

/**
 * One image handed to the core: CoreImageData copies its public fields here by name.
 */
@Keep
public class ImageResult {
    public int type;
    public int pageIndex;
    public byte[] imgBytes;
    public int height;
    public int width;
    public int exposure;
    public double exposureTime;
    public int light;
    public int iso;
}
