/*
 * Tells the session endpoint that a journey finished or was abandoned. completeJourneyAsync POSTs
 * to session/complete and abandonJourneyAsync to session/abandon, each with only the session id as
 * a query parameter and no body. Both return Void, so onSuccess receives no body and only the
 * status carries meaning.
 */
package com.fenrotec.appbase.restapi;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

import app.ui.BaseAppActivity;

public interface SessionApi {
    @POST("complete")
    Call<Void> completeSession(@Query("sessionId") String sessionId);

    @POST("abandon")
    Call<Void> abandonSession(@Query("sessionId") String sessionId);

    class SessionClient extends RestClient {
        public SessionClient(BaseAppActivity currentActivity) {
            super(currentActivity, SessionApi.class);
        }

        public void completeJourneyAsync(String sessionId, RestCallback callback) {
            SessionApi client = (SessionApi) getClient();
            enqueue(client.completeSession(sessionId), callback);
        }

        public void abandonJourneyAsync(String sessionId, RestCallback callback) {
            SessionApi client = (SessionApi) getClient();
            enqueue(client.abandonSession(sessionId), callback);
        }

        @Override
        protected String getEndpoint() {
            return "session";
        }
    }
}
