/*
 * Fetches display resources from the back-end's Resource.svc service. ResourceClient issues GET
 * requests for a culture, either for one client context or in general, with the app version as a
 * query parameter, and Gson maps the JSON replies onto ContextResources or UiResources. Both
 * replies carry lists of text entries and images; the context reply also lists terms of service.
 */
package com.solvenix.wrcore.restapi;

import android.app.Activity;

import com.solvenix.wrcore.util.AppHelper;

import java.util.ArrayList;

public interface ResourceService
{
    /**
     * Resolved against "<service URL>Resource.svc/", so context "c1" and culture "en" give
     * "Resource.svc/c1/en?version=<app version>".
     */
    @retrofit2.http.GET("{clientContextGUID}/{culture}")
    retrofit2.Call<ContextResources> getContextResources(
            @retrofit2.http.Path("clientContextGUID") String contextGUID,
            @retrofit2.http.Path("culture") String culture,
            @retrofit2.http.Query("version") String version
    );

    @retrofit2.http.GET("{culture}")
    retrofit2.Call<UiResources> getResources(
            @retrofit2.http.Path("culture") String culture,
            @retrofit2.http.Query("version") String version
    );

    class ResourceClient extends RestClient
    {
        private static final String TAG = "Resource";

        public ResourceClient(Activity activity, TokenStore storage)
        {
            super(activity, storage, ResourceService.class);
        }

        @Override
        protected String GetEndpoint()
        {
            return "Resource.svc";
        }

        public void GetContextResources(String contextGUID, String culture, RestErrorHandler callback)
        {
            Enqueue(((ResourceService)GetClient()).getContextResources(contextGUID, culture, AppHelper.getAppVersion()), callback);
        }

        public void GetResources(String culture, RestErrorHandler callback)
        {
            Enqueue(((ResourceService)GetClient()).getResources(culture, AppHelper.getAppVersion()), callback);
        }
    }

    /**
     * Gson fills these by matching JSON keys to the exact field names, capitalization included, so
     * a renamed field stays null.
     */
    class ContextResources extends IdResponse
    {
        public ArrayList<ResourceEntry> Resources;
        public ArrayList<ResourceImage> ResourceImages;
        public ArrayList<TermsOfService> TermsOfServices;
    }

    class ResourceEntry
    {
        public String ResourceCode;
        public String ResourceValue;
    }

    class ResourceImage
    {
        public String ResourceImageCode;
        public String Image;
    }

    class UiResources extends IdResponse
    {
        public String UITheme;
        public ArrayList<ResourceEntry> Resources;
        public ArrayList<ResourceImage> ResourceImages;
    }

    class TermsOfService
    {
        public String TermsOfServiceContent;
        public int TermsOfServiceVersion;
    }
}
