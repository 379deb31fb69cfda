/*
 * Bridges Java to the native library: initNativeWrapper loads it once and keeps the single
 * instance, and the public capitalized methods forward to matching private native methods. Process
 * and the image getters catch failures, log or print them and return null, while the certificate
 * and RFID calls let exceptions reach the caller. SetSender hands native code a transceiver that
 * reaches the Java callback by reflection: a method named send taking Object is looked up on the
 * callback's own class and invoked for each request. getNativeWrapper returns null until
 * initNativeWrapper has succeeded.
 */
package com.ralnevio.core;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Keep;

import util.Logger2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@Keep
public class NativeWrapper
{

    /**
     * Image-container variant: Throwable is caught, including link errors from the native call, so
     * any failure becomes a logged command number, a printed stack trace and a null result.
     */
    public String Process(Context context,int command,ImageResult[] imgContainer,String params, byte[] rfidNotificationCompletion)
    {
        try {
            return processImgContainer(context,command, imgContainer, params, rfidNotificationCompletion);
        } catch (Throwable t) {
            Logger2.log(DEBUG, "Failed on command:" + command);
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Same failure handling as the image overload, but here the byte array comes before params.
     */
    public String Process(Context context,int command, byte[] rfidNotificationCompletion, String params)
    {
        try {
            return process(context,command, rfidNotificationCompletion, params);
        } catch (Throwable t) {
            Logger2.log(DEBUG, "Failed on command:" + command);
            t.printStackTrace();
            return null;
        }
    }

    private final String DEBUG="NativeWrapper";

    private static NativeWrapper instance;

    public static NativeWrapper initNativeWrapper(){
        // A failed library load resets instance to null, so the next call tries to load again
        // instead of returning a wrapper whose native methods could not be linked.
        if(instance==null){
            instance = new NativeWrapper();
            if(!instance.init())
                instance = null;
        }
        return instance;
    }

    /**
     * Returns false rather than throwing when the library cannot be loaded; initNativeWrapper
     * relies on that result.
     */
    private boolean init(){
        try
        {
            System.loadLibrary("AndroidSdk");
            Logger2.log(DEBUG,"Native wrapper created v.6.9.9556");
            return true;
        }
        catch(Throwable t)
        {
            Logger2.log(DEBUG,"NativeWrapper creating failed!");
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Never initializes anything, so it returns null until initNativeWrapper has succeeded.
     */
    public static NativeWrapper getNativeWrapper(){
        return instance;
    }

    /**
     * Sets a static flag on Logger2, so the change applies to every Logger2 caller, not just this
     * instance.
     */
    public void setEnableLogs(boolean flag){
        Logger2.enabled = flag;
    }

    private static native String processImgContainer(Context context, int command, ImageResult[] imgContainer, String params, byte[] rfidNotificationCompletion);

    private static native String process(Context context, int command, byte[] rfidNotificationCompletion, String params);

    /**
     * Returns the document images
     * */
    private static native Bitmap[] getDocumentImages(Context context);

    public Bitmap[] GetDocumentImages(Context context)
    {
        // Only Exception is caught here, so Errors from the native call reach the caller, while
        // exceptions give null.
        try {
            return getDocumentImages(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private native static Bitmap getImageResults(Context context);

    public Bitmap GetImageResults(Context context)
    {
        try {
            return getImageResults(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private native static ImageResult[] getRichDocumentImages(Context context);

    public ImageResult[] GetRichDocumentImages(Context context)
    {
        try {
            return getRichDocumentImages(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void AddPKDCertificates(PKDCertificate[] AV)
    {
        addPKDCertificates(AV);
    }

    private native void addPKDCertificates(PKDCertificate[] AV);


    public void ClearPKDCertificates()
    {
        clearPKDCertificates();
    }

    private native void clearPKDCertificates();

    public  String ReadRFID(String ac)
    {
        return readRfid(ac);
    }

    private native String readRfid(String ac);

    /**
     * Provide callback object from java side
     * @param callback Object
     */
    public void SetSender(Object callback){
        // The callback is not invoked here; it is wrapped so that native code can later call
        // RequestResponseTransceiver.send.
        setSender(new RequestResponseTransceiver(callback));
    };


    @Keep
    private class RequestResponseTransceiver {

        Object callback;

        RequestResponseTransceiver(Object object) {
            this.callback = object;
        }

        RequestResponse send(RequestResponse object){
            // The send method is looked up again on every call, and the returned object is cast to
            // RequestResponse, so the callback must return that type or null.
            return (RequestResponse) executeCallback(callback, getExecutionCallbackMethod(callback, "send", Object.class), object);
        }
    }


    /**
     * Registers the transceiver through which native code sends requests to the Java side
     * @param RequestResponseTransceiver - wrapper around the callback object that implements "send"
     */
    private native void setSender(RequestResponseTransceiver RequestResponseTransceiver);

    /**
     * Returns null when invoke throws IllegalAccessException or InvocationTargetException, so a
     * callback that throws looks the same as one that returned null; other invoke exceptions
     * propagate.
     */
    private Object executeCallback(Object target, Method method, Object... methodParams){
        Object response = null;
        try {
            response = method.invoke(target, methodParams);

        } catch (IllegalAccessException e) {
            Logger2.log(DEBUG,"callback method has not been called: " + e.getMessage());
        } catch (InvocationTargetException e) {
            Logger2.log(DEBUG,"callback method has not been called: " + e.getMessage());
        }
        return response;
    }

    private Method getExecutionCallbackMethod(Object java_obj, String methodName, Class<?>... params){
        Method executionMethod = null;
        try {
            // getDeclaredMethod sees only methods declared directly on the object's runtime class,
            // so an inherited send is not found.
            Class clazz = Class.forName(java_obj.getClass().getName());
            executionMethod = clazz.getDeclaredMethod(methodName, params);
        } catch (ClassNotFoundException e) {
            // Lookup failures are rethrown as NullPointerException, with a message naming the
            // missing class or method.
            throw new NullPointerException("Make sure that class '" + java_obj.getClass().getName() + "' is exist");
        } catch (NoSuchMethodException e) {
            throw new NullPointerException("Make sure that called method '" + methodName + "' is implemented");
        }

        return executionMethod;
    }

}
