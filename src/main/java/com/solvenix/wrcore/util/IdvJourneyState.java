/*
 * Carries the whole state of one journey in public fields, so it can be handed between Android
 * components as a Parcelable. These cover step position and texts, attempt, retry and error
 * counters, names, document and MRZ data, eight capture telemetry sessions, selfie data and a set
 * of FlagsParcel records. The no-arg constructor makes a fresh journey with every object field
 * filled in. writeToParcel flattens the parcelled fields in one fixed sequence, and CREATOR
 * rebuilds an instance through the Parcel constructor, which reads that same sequence back. Fields
 * left out of the sequence return to Java defaults after a round trip.
 */
package com.solvenix.wrcore.util;

import android.os.Parcel;
import android.os.Parcelable;

import docreader.error.ErrorCode;
import app.telemetry.TelemetrySession;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Parcelable by hand: CREATOR, describeContents, writeToParcel and the Parcel
 * constructor together form the contract Android uses to rebuild instances.
 */
public class IdvJourneyState implements Parcelable {
    /**
     * Gives a fresh journey in which every non-String object field, eventList included, holds a
     * new empty instance, so callers can fill sub-records such as captureFront or faceRecord
     * without null checks. String fields other than sessionId stay null, and counters not set
     * below stay 0.
     */
    public IdvJourneyState() {
        super();
        sessionId = "00000000-0000-0000-0000-000000000000";
        // RESULT_OK is -1, so a new state's resultCode is -1 rather than Java's default 0.
        resultCode = WRResult.RESULT_OK;
        // errorType must be non-null before any writeToParcel call, which calls toString on it;
        // NO_ERROR ensures that for a new instance.
        errorType = ErrorCode.NO_ERROR;
        // These four start at -1 rather than 0 in a new instance. The Parcel constructor takes
        // them from the parcel instead. A stepIndex of -1 is before the catalog's first step,
        // where moveToNextStep expects a journey to start.
        stepIndex = -1;
        maxAttempts = -1;
        stepScore = -1;
        errorCount = -1;

        eventList = new ArrayList<>();

        // Sub-records are created eagerly, so a new state parcels each one as a full object rather
        // than a null marker.
        primaryDocument = new ChipAuthCallback();
        secondaryDocument = new ChipAuthCallback();
        captureFront = new TelemetrySession();
        captureBack = new TelemetrySession();
        captureLeft = new TelemetrySession();
        captureRight = new TelemetrySession();
        captureTop = new TelemetrySession();
        captureBottom = new TelemetrySession();
        captureExtraOne = new TelemetrySession();
        captureExtraTwo = new TelemetrySession();

        selfieData = new SelfieData();
        nfcOptions = new WRNFCOptions();
        // This instance exists only in memory: a state rebuilt from a parcel has documentRecord
        // null.
        documentRecord = new FlagsParcel();
        idRecord = new FlagsParcel();
        nfcRecord = new FlagsParcel();
        faceRecord = new FlagsParcel();
        proofRecord = new FlagsParcel();

        livenessRecord = new FlagsParcel();
        auditRecord = new FlagsParcel();
        deviceRecord = new FlagsParcel();
        passportData = new PassportDetails();
        mrzInfo = new MrzInfo();
        manualInfo = new MrzInfo();
        scannedMrz = new MrzData();
        editedMrz = new MrzData();
        hasEntropy = new TelemetrySession();
        summary = new SummaryData();
    }

    /**
     * Restores fields by reading values in exactly the order writeToParcel wrote them. A Parcel
     * carries no field names, so adding, dropping or moving a field on one side only misaligns
     * every later read. documentRecord, transientCount, transientIndex, authFailureCount and
     * accessControlIndex are not read, so they come back as null or 0.
     */
    public IdvJourneyState(Parcel in) {
        sessionId = in.readString();
        resultCode = in.readInt();
        stepIndex = in.readInt();
        stepCount = in.readInt();
        // errorType travels as the string from errorType.toString(); ErrorCode.valueOf must accept
        // that string, or restoring fails.
        errorType = ErrorCode.valueOf(in.readString());

        journeyId = in.readString();
        clientReference = in.readString();

        // Each nested Parcelable is rebuilt through its class's CREATOR, found with the given
        // class loader; a null written by writeParcelable reads back as null.
        primaryDocument = in.readParcelable(ChipAuthCallback.class.getClassLoader());
        secondaryDocument = in.readParcelable(ChipAuthCallback.class.getClassLoader());

        // Booleans travel as one byte, 1 or 0; any non-zero byte reads as true.
        documentValid = in.readByte() != 0;

        firstName = in.readString();
        lastName = in.readString();
        middleName = in.readString();
        hasMiddleName = in.readByte() != 0;

        // The eight capture sessions are restored in the fixed order they are written in: front,
        // back, left, right, top, bottom, extra one, extra two.
        captureFront = in.readParcelable(TelemetrySession.class.getClassLoader());
        captureBack = in.readParcelable(TelemetrySession.class.getClassLoader());
        captureLeft = in.readParcelable(TelemetrySession.class.getClassLoader());
        captureRight = in.readParcelable(TelemetrySession.class.getClassLoader());
        captureTop = in.readParcelable(TelemetrySession.class.getClassLoader());
        captureBottom = in.readParcelable(TelemetrySession.class.getClassLoader());
        captureExtraOne = in.readParcelable(TelemetrySession.class.getClassLoader());
        captureExtraTwo = in.readParcelable(TelemetrySession.class.getClassLoader());

        attemptCount = in.readInt();
        isRetry = in.readByte() != 0;
        maxAttempts = in.readInt();
        isLocked = in.readByte() != 0;
        // readArrayList yields a raw ArrayList, cast unchecked to List. The StringPairParcel
        // loader lets it rebuild the Parcelable elements writeList stored, and a list written as
        // null reads back as null.
        eventList = (List) in.readArrayList(StringPairParcel.class.getClassLoader());

        selfieData = in.readParcelable(SelfieData.class.getClassLoader());
        hasSelfie = in.readByte() != 0;
        faceMatchScore = in.readInt();
        documentScore = in.readInt();
        isComplete = in.readByte() != 0;
        isSubmitted = in.readByte() != 0;
        stepName = in.readString();
        stepStatus = in.readString();
        stepDetail = in.readString();
        stepNote = in.readString();
        stepScore = in.readInt();

        idRecord = in.readParcelable(FlagsParcel.class.getClassLoader());
        nfcRecord = in.readParcelable(FlagsParcel.class.getClassLoader());
        faceRecord = in.readParcelable(FlagsParcel.class.getClassLoader());
        proofRecord = in.readParcelable(FlagsParcel.class.getClassLoader());
        hasConsent = in.readByte() != 0;
        termsAccepted = in.readByte() != 0;

        livenessRecord = in.readParcelable(FlagsParcel.class.getClassLoader());
        auditRecord = in.readParcelable(FlagsParcel.class.getClassLoader());
        deviceRecord = in.readParcelable(FlagsParcel.class.getClassLoader());

        isDeviceSecure = in.readByte() != 0;
        deviceName = in.readString();
        retryLimit = in.readInt();
        errorCount = in.readInt();
        warningCount = in.readInt();
        errorMessage = in.readString();
        nfcOptions = in.readParcelable(WRNFCOptions.class.getClassLoader());

        isNfcRequired = in.readByte() != 0;
        accessLevel = in.readInt();
        pollInterval = in.readInt();
        passportData = in.readParcelable(PassportDetails.class.getClassLoader());
        lastError = in.readString();
        adaptiveRetryCount = in.readInt();
        contact = in.readString();
        newSession = in.readByte() != 0;
        valvoNoSuccess = in.readByte() != 0;
        mrzInfo = in.readParcelable(MrzInfo.class.getClassLoader());
        manualInfo = in.readParcelable(MrzInfo.class.getClassLoader());
        surnameOverride = in.readString();
        givenNamesOverride = in.readString();
        birthCentury = in.readString();
        birthCenturyOverride = in.readString();
        scannedMrz = in.readParcelable(MrzData.class.getClassLoader());
        editedMrz = in.readParcelable(MrzData.class.getClassLoader());
        mrzEdited = in.readByte() != 0;
        alternateMrzHelp = in.readByte() != 0;
        messageId = in.readString();
        hasEntropy = in.readParcelable(TelemetrySession.class.getClassLoader());
        summary = in.readParcelable(SummaryData.class.getClassLoader());
        qrScanCount = in.readInt();
        iddFullName = in.readString();
        iddDataEntered = in.readByte() != 0;
        iddConfirmed = in.readByte() != 0;
        defaultDocumentNumber = in.readString();
        isPassport = in.readByte() != 0;
        mobileVerified = in.readByte() != 0;
        vizPortraitAttempts = in.readInt();
        remainingMrzAttempts = in.readInt();
        backScanState = in.readInt();
        iddFrontId = in.readString();
    }

    /**
     * Required by Parcelable: createFromParcel delegates to the Parcel constructor, and newArray
     * only allocates an array of nulls.
     */
    public static final Creator<IdvJourneyState> CREATOR = new Creator<IdvJourneyState>() {
        @Override
        public IdvJourneyState createFromParcel(Parcel in) {
            return new IdvJourneyState(in);
        }

        @Override
        public IdvJourneyState[] newArray(int size) {
            return new IdvJourneyState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeInt(resultCode);
        dest.writeInt(stepIndex);
        dest.writeInt(stepCount);
        // toString throws NullPointerException when errorType is null, so the field must not be
        // set to null before parcelling.
        dest.writeString(errorType.toString());

        dest.writeString(journeyId);
        dest.writeString(clientReference);

        dest.writeParcelable(primaryDocument, flags);
        dest.writeParcelable(secondaryDocument, flags);

        // true becomes byte 1 and false byte 0, which the != 0 test turns back on reading.
        dest.writeByte((byte) (documentValid ? 1 : 0));

        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(middleName);
        dest.writeByte((byte) (hasMiddleName ? 1 : 0));

        dest.writeParcelable(captureFront, flags);
        dest.writeParcelable(captureBack, flags);
        dest.writeParcelable(captureLeft, flags);
        dest.writeParcelable(captureRight, flags);
        dest.writeParcelable(captureTop, flags);
        dest.writeParcelable(captureBottom, flags);
        dest.writeParcelable(captureExtraOne, flags);
        dest.writeParcelable(captureExtraTwo, flags);

        dest.writeInt(attemptCount);
        dest.writeByte((byte) (isRetry ? 1 : 0));
        dest.writeInt(maxAttempts);
        dest.writeByte((byte) (isLocked ? 1 : 0));
        // Each element goes through Parcel.writeValue, so the list may hold only types a Parcel
        // can write; a null list writes a null marker.
        dest.writeList(eventList);

        dest.writeParcelable(selfieData, flags);
        dest.writeByte((byte) (hasSelfie ? 1 : 0));
        dest.writeInt(faceMatchScore);
        dest.writeInt(documentScore);
        dest.writeByte((byte) (isComplete ? 1 : 0));
        dest.writeByte((byte) (isSubmitted ? 1 : 0));
        dest.writeString(stepName);
        dest.writeString(stepStatus);
        dest.writeString(stepDetail);
        dest.writeString(stepNote);

        dest.writeInt(stepScore);

        dest.writeParcelable(idRecord, flags);
        dest.writeParcelable(nfcRecord, flags);
        dest.writeParcelable(faceRecord, flags);
        dest.writeParcelable(proofRecord, flags);
        dest.writeByte((byte) (hasConsent ? 1 : 0));
        dest.writeByte((byte) (termsAccepted ? 1 : 0));

        // livenessRecord, auditRecord, deviceRecord
        dest.writeParcelable(livenessRecord, flags);
        dest.writeParcelable(auditRecord, flags);
        dest.writeParcelable(deviceRecord, flags);

        dest.writeByte((byte) (isDeviceSecure ? 1 : 0));
        dest.writeString(deviceName);

        dest.writeInt(retryLimit);
        dest.writeInt(errorCount);
        dest.writeInt(warningCount);
        dest.writeString(errorMessage);
        dest.writeParcelable(nfcOptions, flags);
        dest.writeByte((byte) (isNfcRequired ? 1 : 0));
        dest.writeInt(accessLevel);
        dest.writeInt(pollInterval);
        dest.writeParcelable(passportData, flags);
        dest.writeString(lastError);
        dest.writeInt(adaptiveRetryCount);
        dest.writeString(contact);
        dest.writeByte((byte) (newSession ? 1 : 0));
        dest.writeByte((byte) (valvoNoSuccess ? 1 : 0));
        dest.writeParcelable(mrzInfo, flags);
        dest.writeParcelable(manualInfo, flags);
        dest.writeString(surnameOverride);
        dest.writeString(givenNamesOverride);
        dest.writeString(birthCentury);
        dest.writeString(birthCenturyOverride);
        dest.writeParcelable(scannedMrz, flags);
        dest.writeParcelable(editedMrz, flags);
        dest.writeByte((byte) (mrzEdited ? 1 : 0));
        dest.writeByte((byte) (alternateMrzHelp ? 1 : 0));
        dest.writeString(messageId);
        dest.writeParcelable(hasEntropy, flags);
        dest.writeParcelable(summary, flags);
        dest.writeInt(qrScanCount);
        dest.writeString(iddFullName);
        dest.writeByte((byte) (iddDataEntered ? 1 : 0));
        dest.writeByte((byte) (iddConfirmed ? 1 : 0));
        dest.writeString(defaultDocumentNumber);
        dest.writeByte((byte) (isPassport ? 1 : 0));
        dest.writeByte((byte) (mobileVerified ? 1 : 0));
        dest.writeInt(vizPortraitAttempts);
        dest.writeInt(remainingMrzAttempts);
        dest.writeInt(backScanState);
        dest.writeString(iddFrontId);
    }

    /**
     * Fields are public, so any code may read or change them directly. A field that must survive a
     * parcel round trip also needs a write in writeToParcel and a read in the Parcel constructor.
     */
    public String sessionId;
    public int resultCode;
    public ErrorCode errorType;

    public String journeyId;
    public String clientReference;

    public ChipAuthCallback primaryDocument;
    public ChipAuthCallback secondaryDocument;
    public boolean documentValid;

    public String firstName;
    public String lastName;
    public String middleName;
    public boolean hasMiddleName;

    public TelemetrySession captureFront;
    public TelemetrySession captureBack;
    public TelemetrySession captureLeft;
    public TelemetrySession captureRight;
    public TelemetrySession captureTop;
    public TelemetrySession captureBottom;
    public TelemetrySession captureExtraOne;
    public TelemetrySession captureExtraTwo;

    public int attemptCount;
    public boolean isRetry;
    public int maxAttempts;
    public boolean isLocked;
    /**
     * Starts as an empty ArrayList; after a round trip it is the ArrayList rebuilt by
     * readArrayList.
     */
    public List<StringPairParcel> eventList;

    // not written to the parcel
    public int transientCount;

    public SelfieData selfieData;
    public boolean hasSelfie;
    public int faceMatchScore;
    public int documentScore;

    public String stepStatus;
    public String stepName;
    public String stepDetail;
    public String stepNote;
    /**
     * The no-arg constructor leaves stepCount at 0 while stepIndex starts at -1.
     */
    public int stepCount;
    public int stepIndex;
    public int stepScore;

    // documentRecord is not written to the parcel
    public FlagsParcel documentRecord;
    public FlagsParcel idRecord;
    public FlagsParcel nfcRecord;
    public FlagsParcel faceRecord;
    public FlagsParcel proofRecord;
    public FlagsParcel livenessRecord;
    public FlagsParcel auditRecord;
    public FlagsParcel deviceRecord;
    public boolean hasConsent;
    public boolean termsAccepted;

    public boolean isDeviceSecure;
    public String deviceName;

    public boolean isComplete;
    public boolean isSubmitted;
    public int retryLimit;
    public int errorCount;
    public int warningCount;

    // not written to the parcel
    public int transientIndex;

    public String errorMessage;
    public WRNFCOptions nfcOptions;
    // The chip read's own counters (app.nfc); not parcelled.
    public int authFailureCount;
    public int accessControlIndex;
    public boolean isNfcRequired;
    public int accessLevel;
    public int pollInterval;
    public PassportDetails passportData;
    public String lastError;
    public int adaptiveRetryCount;
    public String contact;
    public boolean newSession;
    public boolean valvoNoSuccess;
    public MrzInfo mrzInfo;
    public MrzInfo manualInfo;
    public String surnameOverride;
    public String givenNamesOverride;
    public String birthCentury;
    public String birthCenturyOverride;
    public MrzData scannedMrz;
    public MrzData editedMrz;
    public boolean mrzEdited;
    public boolean alternateMrzHelp;
    public String messageId;
    public TelemetrySession hasEntropy;
    public SummaryData summary;
    public int qrScanCount;
    public String iddFullName;
    public boolean iddDataEntered;
    public boolean iddConfirmed;
    public String defaultDocumentNumber;
    public boolean isPassport;
    public boolean mobileVerified;
    public int vizPortraitAttempts;
    public int remainingMrzAttempts;
    public int backScanState;
    public String iddFrontId;
}
