/*
 * Holds the settings for a face API service call (endpoint, mode, optional search block, match
 * threshold, timeout and proxy details) and converts them to and from JSON. fromJson starts from a
 * fresh object, so any key absent from the input keeps its field default. toJsonObject writes the
 * same keys back, so a parsed object can be written out again. The nested Search class parses and
 * writes its own block the same way.
 */
package com.ralnevio.documentreader.api.params;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.ralnevio.documentreader.api.internal.utils.JsonHelper;

import org.json.JSONObject;

@Keep
public class FaceApiParams {
    private String url = "https://faceapi.regulaforensics.com";
    private String mode = "match";
    /**
     * Search parameters
     */
    @Nullable
    private Search search;
    /**
     * Top-level match threshold. Search keeps its own separate threshold with a different default.
     */
    private int threshold = 75;
    private int serviceTimeout = 3000;
    @Nullable
    private String proxy;
    /**
     * Authentication data for the proxy server
     */
    @Nullable
    private String proxyUserPwd;
    @Nullable
    private Integer proxyType;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setSearch(@Nullable Search search) {
        this.search = search;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setServiceTimeout(int serviceTimeout) {
        this.serviceTimeout = serviceTimeout;
    }

    public void setProxy(@Nullable String proxy) {
        this.proxy = proxy;
    }

    public void setProxyUserPwd(@Nullable String proxyUserPwd) {
        this.proxyUserPwd = proxyUserPwd;
    }

    public void setProxyType(@Nullable Integer proxyType) {
        this.proxyType = proxyType;
    }

    public String getUrl() {
        return url;
    }

    public String getMode() {
        return mode;
    }

    @Nullable
    public Search getSearch() {
        return search;
    }

    public int getThreshold() {
        return threshold;
    }

    public int getServiceTimeout() {
        return serviceTimeout;
    }

    @Nullable
    public String getProxy() {
        return proxy;
    }

    @Nullable
    public String getProxyUserPwd() {
        return proxyUserPwd;
    }

    @Nullable
    public Integer getProxyType() {
        return proxyType;
    }

    @Nullable
    public static FaceApiParams fromJson(@Nullable JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        FaceApiParams params = new FaceApiParams();
        params.url = jsonObject.optString("url", params.url);
        params.mode = jsonObject.optString("mode", params.mode);
        JSONObject searchObject = jsonObject.optJSONObject("search");
        // A missing "search" key, or one that is not an object, leaves search null rather than an
        // empty Search.
        if (searchObject != null) {
            params.search = new Search();
            params.search.fromJson(searchObject);
        }
        // optInt also falls back to the default when the value cannot be read as a number.
        params.threshold = jsonObject.optInt("threshold", params.threshold);
        params.serviceTimeout = jsonObject.optInt("serviceTimeout", params.serviceTimeout);
        // The proxy fields have no defaults. Their JSON keys are snake_case while serviceTimeout
        // is camelCase, and toJsonObject uses the same spellings.
        params.proxy = JsonHelper.optStringOrNull(jsonObject, "proxy");
        params.proxyUserPwd = JsonHelper.optStringOrNull(jsonObject, "proxy_userpwd");
        params.proxyType = JsonHelper.optInteger(jsonObject, "proxy_type");
        return params;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        JsonHelper.putSafely(jsonObject, "url", this.url);
        JsonHelper.putSafely(jsonObject, "mode", this.mode);
        // Written only when set, so output from an object without a search block has no search key
        // at all.
        if (this.search != null) {
            JsonHelper.putSafely(jsonObject, "search", this.search.toJson());
        }
        JsonHelper.putSafely(jsonObject, "threshold", this.threshold);
        JsonHelper.putSafely(jsonObject, "serviceTimeout", this.serviceTimeout);
        JsonHelper.putSafely(jsonObject, "proxy", this.proxy);
        JsonHelper.putSafely(jsonObject, "proxy_userpwd", this.proxyUserPwd);
        JsonHelper.putSafely(jsonObject, "proxy_type", this.proxyType);
        return jsonObject;
    }

    /**
     * Search parameters
     */
    public static class Search {
        /**
         * Group ids for search
         */
        private int[] groupIds;
        /**
         * Result limit
         */
        private int limit = 100;
        /**
         * Similarity threshold
         */
        private float threshold = 1.0F;

        /**
         * Reads the search parameters from JSON.
         */
        public void fromJson(JSONObject jsonObject) {
            // A null object leaves every field at its current value.
            if (jsonObject == null) {
                return;
            }

            // The fallbacks are the current field values, so on a fresh Search, absent keys keep
            // limit 100 and threshold 1.0.
            this.limit = jsonObject.optInt("limit", this.limit);
            // Read as a double and narrowed to float, so a value such as 0.85 is stored as the
            // nearest float.
            this.threshold = (float) jsonObject.optDouble("threshold", this.threshold);
            // Assigned on every call, so this replaces any earlier groupIds rather than merging
            // with them.
            this.groupIds = JsonHelper.optIntArray(jsonObject, "group_ids");
        }

        /**
         * Writes the search parameters to JSON.
         */
        public JSONObject toJson() {
            // Writes the same three keys fromJson reads, so the output of one can feed the other.
            JSONObject jsonObject = new JSONObject();
            JsonHelper.putSafely(jsonObject, "limit", this.limit);
            JsonHelper.putSafely(jsonObject, "threshold", this.threshold);
            JsonHelper.putIntArray(jsonObject, "group_ids", this.groupIds);
            return jsonObject;
        }
    }
}
