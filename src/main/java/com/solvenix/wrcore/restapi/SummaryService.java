/*
 * Declares a bodyless POST addressed by the user context token in the URL path, with the app
 * version as the version query parameter, plus a RestClient subclass for Summary.svc whose
 * SubmitAsync enqueues that call, reports through the given RestErrorHandler and reads the reply
 * as an IdResponse.
 */
package com.solvenix.wrcore.restapi;

import android.app.Activity;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SummaryService {
    @POST("{id}")
    Call<IdResponse> getSummary(@Path("id") String userContextToken, @Query("version") String appVersion);

    class SummaryClient extends RestClient {
        public SummaryClient(Activity activity, TokenStore tokenStore) {
            super(activity, tokenStore, SummaryService.class);
        }

        @Override
        protected String GetEndpoint() {
            return "Summary.svc";
        }

        public void SubmitAsync(String userContextToken, RestErrorHandler errorHandler) {

            SummaryService service = (SummaryService) GetClient();

            Enqueue(service.getSummary(userContextToken, com.solvenix.wrcore.util.AppHelper.getAppVersion()), errorHandler);
        }
    }
}
