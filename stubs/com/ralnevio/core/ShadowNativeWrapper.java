package com.ralnevio.core;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the document reader's native recognition core (the "AndroidSdk" library, which this
 * machine does not have), as a Robolectric shadow of NativeWrapper: its native methods answer here.
 * Like the core without a valid licence, it accepts no licence: initialisation (12100) reports the
 * licence refused, and every later command, recognition and chip reading answer that processing
 * is refused for the licence (processCommandRes 5).
 */
@Implements(NativeWrapper.class)
public class ShadowNativeWrapper {
    static final int INIT = 12100;
    static final int LICENCE_REFUSED = 5;

    /**
     * The library "loads": the stand-in answers in its place.
     */
    @Implementation
    protected boolean init() {
        return true;
    }

    @Implementation
    protected static String process(Context context, int command, byte[] data, String params) {
        return command == INIT ? initAnswer(params) : refused();
    }

    @Implementation
    protected static String processImgContainer(Context context, int command, ImageResult[] images, String params, byte[] completion) {
        return refused();
    }

    @Implementation
    protected String readRfid(String accessKey) {
        return refused();
    }

    /**
     * The core would send its requests through this; without a licence it sends none.
     */
    @Implementation
    protected void setSender(@ClassName("com.ralnevio.core.NativeWrapper$RequestResponseTransceiver") Object sender) {
    }

    /**
     * The licence is looked at, never accepted: none given gives code 1, any other gives code 2.
     */
    static String initAnswer(String params) {
        String licence = "";
        try {
            JSONObject systemInfo = new JSONObject(new JSONObject(params).optString("systemInfo", "{}"));
            licence = systemInfo.optString("license");
        } catch (JSONException ignored) {
        }
        boolean given = !licence.isEmpty() && Base64.decode(licence, Base64.DEFAULT).length > 0;
        JSONObject answer = new JSONObject();
        try {
            answer.put("license", new JSONObject()
                    .put("status", false)
                    .put("errorCode", given ? 2 : 1)
                    .put("message", given ? "The licence is not valid" : "No licence was given")
                    .put("showLogo", true));
            answer.put("initialized", new JSONObject().put("rfid", false));
            answer.put("scenario", new org.json.JSONArray());
            answer.put("coreInfo", new JSONObject().put("core", "stand-in"));
        } catch (JSONException ignored) {
        }
        return answer.toString();
    }

    static String refused() {
        return "{\"processCommandRes\":" + LICENCE_REFUSED + "}";
    }
}
