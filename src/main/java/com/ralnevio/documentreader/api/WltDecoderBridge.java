/*
 * Decodes a base64 WLT string into an image string by loading the decoder class by name at run
 * time and calling its decodeWTLtoImage method through ReflectionUtils. Without that class it logs
 * an error and returns null.
 */
package com.ralnevio.documentreader.api;

import java.lang.reflect.Method;

import util.Logger2;

import reflection.ReflectionUtils;

abstract class WltDecoderBridge {
    protected static String decodeWltToImage(String base64) {
        final Class<?> clazz;
        try {
            clazz = Class.forName("com.ralnevio.wltdecoder.WLTDecoder");
        } catch (ClassNotFoundException e) {
            Logger2.error("WLTDecoder is absent. You should include WLTDecoder to your project.");
            return null;
        }
        Method method = ReflectionUtils.findMethod(clazz, "decodeWTLtoImage",
                String.class);
        Object result = ReflectionUtils.invoke(clazz, method, base64);
        // Any non-String result, including null, becomes null.
        return (result instanceof String) ? (String) result : null;
    }
}
