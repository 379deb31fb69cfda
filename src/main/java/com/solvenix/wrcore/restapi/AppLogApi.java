/*
 * Sends application log entries to the server. AppLogService builds a Retrofit client for this
 * interface against the "AppLog.svc" endpoint, using the token storage that
 * RestClient.getThrowawayTokenStorage returns for the given store. SubmitAppLog stamps the entry
 * with the device id and the current time, wraps it in an AppLogRequest, and enqueues the POST
 * with the app version as a query parameter; the outcome goes to the given handler. AppLogEntry is
 * Parcelable so it can be passed between components.
 */
package com.solvenix.wrcore.restapi;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvenix.wrcore.util.AppHelper;

public interface AppLogApi {
  class AppLogService extends RestClient {
    public AppLogService(Activity activity, TokenStore tokenStore) {
      super(activity, RestClient.getThrowawayTokenStorage(tokenStore), AppLogApi.class);
    }

    @Override
    protected String GetEndpoint() {
      return "AppLog.svc";
    }

    public void SubmitAppLog(AppLogEntry logEntry, RestErrorHandler callback) {
      // The cast depends on the constructor passing AppLogApi.class to RestClient.
      AppLogApi api = (AppLogApi) GetClient();
      String currentVersion = AppHelper.getAppVersion();

      // it must have a device id
      logEntry.DeviceId = AppHelper.getOrCreateUniqueId(this.activity);
      // Epoch is wall-clock milliseconds taken at submit time and overwrites any earlier value on
      // the entry.
      logEntry.Epoch = System.currentTimeMillis();

      AppLogRequest appLogRequest = new AppLogRequest();
      appLogRequest.logData = logEntry;

      retrofit2.Call<IdResponse> call = api.postAppLog(appLogRequest, currentVersion);
      Enqueue(call, callback);
    }
  }

  class AppLogRequest {
    AppLogEntry logData;
  }

  class AppLogEntry implements Parcelable {
    public String DeviceId;

    private String IDVId;
    private String Category;
    private String LogMessage;
    public long Epoch;

    /**
     * DeviceId and Epoch are left unset here; SubmitAppLog fills them in just before sending.
     */
    public AppLogEntry(String idvId, String category, String logMessage) {
      super();

      this.IDVId = idvId;
      this.LogMessage = logMessage;
      this.Category = category;
    }

    /**
     * The read order must match writeToParcel exactly: DeviceId, IDVId, LogMessage, Category,
     * Epoch. LogMessage comes before Category, unlike the constructor's argument order.
     */
    public AppLogEntry(Parcel in) {
      DeviceId = in.readString();
      IDVId = in.readString();
      LogMessage = in.readString();
      Category = in.readString();
      Epoch = in.readLong();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(DeviceId);
      dest.writeString(IDVId);
      dest.writeString(LogMessage);
      dest.writeString(Category);
      dest.writeLong(Epoch);
    }

    public static final Creator<AppLogEntry> CREATOR = new Creator<AppLogEntry>() {
      @Override
      public AppLogEntry createFromParcel(Parcel in) {
        return new AppLogEntry(in);
      }

      @Override
      public AppLogEntry[] newArray(int size) {
        return new AppLogEntry[size];
      }
    };
  }

  /**
   * Posts to the relative path "2.1.0" and sends the app version as the "version" query parameter.
   */
  @retrofit2.http.POST("2.1.0")
  retrofit2.Call<IdResponse> postAppLog(@retrofit2.http.Body AppLogRequest logData, @retrofit2.http.Query("version") String version);
}
