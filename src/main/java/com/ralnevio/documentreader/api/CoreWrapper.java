/*
 * Forwards document-reader calls to the core NativeWrapper through reflection, so this class
 * depends on method names and parameter types rather than compiled signatures. initialize creates
 * the single instance, which loads the native library. Each later call fetches the NativeWrapper
 * again, finds the method by name and argument classes, and invokes it. setSender adapts a
 * DataTransceiver, so a native request passes through NativeWrapper's transceiver, then this
 * class's adapter, then the caller's DataTransceiver, and the reply returns the same way.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;

import androidx.annotation.Keep;

import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.core.NativeWrapper;

import reflection.ReflectionUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

class CoreWrapper {

    private static CoreWrapper instance = null;
    private final String nativeWrapperClassName = "com.ralnevio.core.NativeWrapper";

    public static CoreWrapper getInstance() {
        return instance;
    }

    /**
     * Throws NullPointerException if NativeWrapper has no instance, which happens when its library
     * failed to load.
     */
    private Object getNativeWrapperObject() {
        Object nativeWrapperObject = ReflectionUtils.invoke(
                null,
                ReflectionUtils.findClassMethod(NativeWrapper.class, "getNativeWrapper")
        );
        if (nativeWrapperObject != null)
            return nativeWrapperObject;
        throw new NullPointerException("API and Core versions are not compatible");
    }

    /**
     * Construction fails when initNativeWrapper returns null, which leaves instance null.
     */
    private CoreWrapper() {
        Object nativeWrapperObject = ReflectionUtils.invoke(
                null,
                ReflectionUtils.findClassMethod(NativeWrapper.class, "initNativeWrapper")
        );
        if (nativeWrapperObject == null)
            throw new NullPointerException("Core was not initialized. API and Core versions are not compatible");
    }

    /**
     * Must run before getInstance returns non-null; a second call does nothing.
     */
    protected static void initialize() {
        if (instance == null) {
            instance = new CoreWrapper();
        }
    }

    /**
     * Uses the overload without a Context, passing null as the context.
     */
    String process(int processMode, byte[] image, String action) {
        return processWithContext(
                null,
                processMode,
                image,
                action
        );
    }

    String processImgContainer(int processMode, CoreImageData[] imls, String actions) {
        // The array is built with ImageResult as its element type, so imgContainer.getClass() is
        // ImageResult[], the class the Process overload is looked up with. For example, two inputs
        // produce an ImageResult[2] holding two converted copies. A null element class throws
        // here.
        Object[] imgContainer = (Object[]) Array.newInstance(
                CoreImageData.getImageResultClass(),
                imls.length
        );

        for (int i = 0; i < imls.length; i++) {
            Array.set(imgContainer, i, imls[i].getImageResult());
        }

        Object nativeWrapper = getNativeWrapperObject();
        Method method = ReflectionUtils.findMethod(
                nativeWrapper,
                "Process",
                Context.class,
                int.class,
                imgContainer.getClass(),
                String.class,
                byte[].class
        );
        // Context and the trailing byte array are both passed as null.
        return (String) ReflectionUtils.invoke(
                nativeWrapper,
                method,
                null,
                processMode,
                imgContainer,
                actions,
                null
        );
    }

    String processWithContext(Context context, int processMode, byte[] image, String action) {
        Object nativeWrapper = getNativeWrapperObject();
        // This overload takes Context, int, byte[], String, unlike the image-container one, and
        // image fills the byte-array slot.
        Method method = ReflectionUtils.findMethod(
                nativeWrapper,
                "Process",
                Context.class,
                int.class,
                byte[].class,
                String.class
        );
        return (String) ReflectionUtils.invoke(
                nativeWrapper,
                method,
                context,
                processMode,
                image,
                action
        );
    }

    String readRFID(String key) {
        Object nativeWrapper = getNativeWrapperObject();
        Method method = ReflectionUtils.findMethod(
                nativeWrapper,
                "ReadRFID",
                String.class
        );
        return (String) ReflectionUtils.invoke(
                nativeWrapper,
                method,
                key
        );
    }

    void setSender(final DataTransceiver dataTransceiver) {
        Object nativeWrapper = getNativeWrapperObject();
        // Adapts between the Object the native side passes and RequestResponseData; its declared
        // send(Object) is what NativeWrapper's transceiver finds by reflection. A null result from
        // dataTransceiver throws NullPointerException at getRequestResponse.
        DataTransceiverWrapper dtw = new DataTransceiverWrapper() {

            @Override
            public Object send(Object request) {
                RequestResponseData requestResponseData = new RequestResponseData();
                requestResponseData.setRequestResponse(request);
                RequestResponseData result = dataTransceiver.send(requestResponseData);
                return result.getRequestResponse();
            }

        };

        Method method = ReflectionUtils.findMethod(
                nativeWrapper,
                "SetSender",
                Object.class
        );
        ReflectionUtils.invoke(
                nativeWrapper,
                method,
                dtw
        );
    }


    /**
     * Enables or disables logging in the native wrapper.
     *
     * @param enable true to enable logs; false otherwise
     */
    public void setEnableLogs(boolean enable) {
        Object nativeWrapper = getNativeWrapperObject();
        Method method = ReflectionUtils.findMethod(
                nativeWrapper,
                "setEnableLogs",
                boolean.class
        );
        ReflectionUtils.invoke(
                nativeWrapper,
                method,
                enable
        );
    }

    @Keep
    public interface DataTransceiver {
        RequestResponseData send(RequestResponseData request);
    }

    @Keep
    interface DataTransceiverWrapper {
        Object send(Object request);
    }

}
