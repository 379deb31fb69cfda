/*
 * Posts a phone number for a client context to the SubmitPhone path and receives a Boolean reply.
 * PhoneClient wraps the number in a PhoneRequest, fills the path with the client context GUID and
 * hands the call and handler to the inherited Enqueue.
 */
package com.solvenix.wrcore.restapi;

import android.app.Activity;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import com.solvenix.wrcore.util.AppHelper;

public interface PhoneApi {

    class PhoneRequest {
        public String phoneNumber;
    }

    /**
     * The session id is appended after SubmitPhone/, so an id of abc gives the path
     * SubmitPhone/abc, followed by the version query parameter.
     */
    @POST(value = "SubmitPhone/{id}")
    Call<Boolean> SubmitPhone(@Path("id") String sessionId, @Body PhoneRequest phoneData, @Query(value = "version") String appVersion);


    class PhoneClient extends RestClient {

        private static final String TAG = "Info";

        public PhoneClient(Activity act, TokenStore store) {
            super(act, store, PhoneApi.class);
        }

        @Override
        protected String GetEndpoint() {
            return "Info.svc";  // no trailing slash
        }

        /**
         * Description: Submits the phone number for the given client context.
         *
         * @param clientContextGUID
         * @param phoneNumber
         * @param callback
         */
        public void SubmitPhoneNumber(String clientContextGUID, String phoneNumber, RestErrorHandler callback) {
            PhoneRequest request = new PhoneRequest();
            request.phoneNumber = phoneNumber;

            Enqueue(((PhoneApi) GetClient()).SubmitPhone(clientContextGUID, request, AppHelper.getAppVersion()), callback);
        }

    }
}
