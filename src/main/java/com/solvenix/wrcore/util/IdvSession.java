/*
 * Bundles what one session carries: the initialization response, application settings, the journey
 * state, a token list, a few flags, a journey context and a mode number. It parcels all of these
 * as one object. It also implements TokenStore over the token list, the interface the REST clients
 * take in their constructors.
 */
package com.solvenix.wrcore.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvenix.wrcore.restapi.InitializeApi.InitializeResponse;
import com.solvenix.wrcore.restapi.ApplicationConfigApi.ApplicationSettings;
import com.solvenix.wrcore.restapi.TokenStore;
import com.solvenix.wrcore.restapi.UserJourneyApi.UserJourneyContext;

import java.util.ArrayList;

public class IdvSession implements Parcelable, TokenStore {
    /**
     * userInfo and token stay null; a new session starts with isReady true and mode 1.
     */
    public IdvSession() {
        super();

        journeyState = new IdvJourneyState();
        deviceInfo = new ApplicationSettings();
        isReady = true;
        config = new UserJourneyContext();
        mode = 1;
    }

    /**
     * Reads in the same order writeToParcel writes; the nested IdvJourneyState is restored through
     * its own CREATOR.
     */
    public IdvSession(Parcel in) {
        userInfo = in.readParcelable(InitializeResponse.class.getClassLoader());
        deviceInfo = in.readParcelable(ApplicationSettings.class.getClassLoader());
        journeyState = in.readParcelable(IdvJourneyState.class.getClassLoader());
        token = in.readArrayList(String.class.getClassLoader());

        isReady = in.readByte() != 0;
        isFlagged = in.readByte() != 0;
        config = in.readParcelable(UserJourneyContext.class.getClassLoader());
        mode = in.readInt();
        isCompleted = in.readByte() != 0;
        skipNfc = in.readByte() != 0;
    }

    public static final Creator<IdvSession> CREATOR = new Creator<IdvSession>() {
        @Override
        public IdvSession createFromParcel(Parcel in) {
            return new IdvSession(in);
        }

        @Override
        public IdvSession[] newArray(int size) {
            return new IdvSession[size];
        }
    };

    @Override
    public ArrayList GetToken() {
        return token;
    }

    @Override
    public void SetToken(ArrayList inToken) {
        token = inToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(userInfo, flags);
        dest.writeParcelable(deviceInfo, flags);
        dest.writeParcelable(journeyState, flags);
        dest.writeList(token);

        dest.writeByte((byte) (isReady ? 1 : 0));
        dest.writeByte((byte) (isFlagged ? 1 : 0));
        dest.writeParcelable(config, flags);
        dest.writeInt(mode);
        dest.writeByte((byte) (isCompleted ? 1 : 0));
        dest.writeByte((byte) (skipNfc ? 1 : 0));
    }

    public ArrayList token;
    public InitializeResponse userInfo;
    public ApplicationSettings deviceInfo;
    public IdvJourneyState journeyState;
    public boolean isReady;
    /**
     * This initializer runs before either constructor body; the Parcel constructor then overwrites
     * it with the parcelled value.
     */
    public boolean isFlagged = false;
    public UserJourneyContext config;
    public int mode;
    public boolean isCompleted;
    public boolean skipNfc;
}
