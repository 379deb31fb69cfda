/*
 * Holds one captured image with its exposure data and converts it into a core ImageResult by
 * reflection. getImageResult creates an empty ImageResult and copies every public, non-final field
 * whose name also exists there. getImageResultClass gives CoreWrapper the element type for the
 * array it passes to the core.
 */
package com.ralnevio.documentreader.api;

import androidx.annotation.Keep;

import com.ralnevio.core.ImageResult;

import util.Logger2;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

class CoreImageData {

    @Keep
    public int type;

    @Keep
    public int pageIndex;

    @Keep
    public byte[] imgBytes;

    @Keep
    public int height;

    @Keep
    public int width;

    @Keep
    public int exposure;

    @Keep
    public double exposureTime;

    @Keep
    public int light;

    @Keep
    public int iso;

    static Class getImageResultClass() {
        Class imageResultClass = null;
        try {
            // Logs the failure and returns null when the class cannot be found.
            imageResultClass = Class.forName(ImageResult.class.getName());
        } catch (ClassNotFoundException e) {
            Logger2.log(e);
        }
        return imageResultClass;
    }

    Object getImageResult() {
        Object imageResult = null;
        try {
            imageResult = ImageResult.class.newInstance();
        } catch (InstantiationException e) {
            Logger2.log(e);
        } catch (IllegalAccessException e) {
            Logger2.log(e);
        }
        if (imageResult != null) {
            // A field missing from ImageResult is logged and skipped, so the remaining fields are
            // still copied; if instantiation failed, the loop never runs and null is returned.
            for (Field field : this.getClass().getFields()) {
                if (Modifier.isFinal(field.getModifiers())) continue;
                try {
                    Field imageResultField = ImageResult.class.getField(field.getName());
                    imageResultField.set(imageResult, field.get(this));
                } catch (IllegalAccessException e) {
                    Logger2.log(e);
                } catch (NoSuchFieldException e) {
                    Logger2.log(e);
                }
            }
        }
        return imageResult;
    }

}
