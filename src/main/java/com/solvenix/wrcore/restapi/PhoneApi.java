package com.solvenix.wrcore.restapi;

import android.app.Activity;

import aa.b_2;

import ca.a_2;
import ca.o_2;
import ca.s_2;
import ca.t_2;

import com.solvenix.wrcore.util.AppHelper;

public interface PhoneApi {

    class PhoneRequest {
        public String phoneNumber;
    }

    /**
     * The {id} value follows a fixed SubmitPhone/ prefix. PhoneClient passes the client context
     * GUID as that value.
     */
    @o_2(value = "SubmitPhone/{id}")
    b_2<Boolean> SubmitPhone(@s_2("id") String sessionId, @a_2 PhoneRequest phoneData, @t_2(value = "version") String appVersion);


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
            // The phone number is sent as given. No formatting, trimming or null check happens
            // here.
            PhoneRequest request = new PhoneRequest();
            request.phoneNumber = phoneNumber;

            Enqueue(((PhoneApi) GetClient()).SubmitPhone(clientContextGUID, request, AppHelper.getAppVersion()), callback);
        }

    }
}
