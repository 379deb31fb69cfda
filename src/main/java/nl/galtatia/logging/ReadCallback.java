/*
 * Accumulates what happens during a document read into two parallel object trees: a LogMessage
 * built from logging data classes and a ReadIDSession built from model classes. The log overloads
 * take either model objects, which are stored in the session and projected into the log tree
 * through the injected converters, or log-side objects, which are stored directly. The getInit
 * helpers create missing nested nodes on demand and assign each new child into its parent, so the
 * direct field chains that follow them cannot hit null. Most mutations are wrapped by the
 * overridable beforeChange and afterChange hooks, and either hook may replace the LogMessage.
 * Failures are caught, written to the Logger and recorded as exception items, and the log methods
 * return this for chaining.
 */
package nl.galtatia.logging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.logging.data.ApiCallLog;
import nl.galtatia.logging.data.ApiMetadata;
import nl.galtatia.logging.data.Document;
import nl.galtatia.logging.data.SodFile;
import mrtd.dg.EfComData;
import mrtd.dg.Dg11Details;
import mrtd.dg.Dg12Details;
import mrtd.dg.Dg1Details;
import mrtd.dg.Dg5Details;
import app.passport.icao.DataGroup1;
import app.passport.icao.DataGroup11;
import app.passport.icao.DataGroup12;
import app.passport.icao.DataGroup14;
import app.passport.icao.DataGroup15;
import app.passport.icao.DataGroup2;
import app.passport.icao.DataGroup7;
import app.passport.icao.EfComFile;
import edl.Dg12File;
import edl.DataGroupSource;
import nl.galtatia.logging.data.AbstractRecord;
import nl.galtatia.logging.data.ApiInfo;
import nl.galtatia.logging.data.App2;
import nl.galtatia.logging.data.CaptureResult;
import nl.galtatia.logging.data.Chip2;
import nl.galtatia.logging.data.ChipType;
import nl.galtatia.logging.data.DeviceInfo2;
import nl.galtatia.logging.data.DocumentMetadata2;
import nl.galtatia.logging.data.ExceptionLogItem2;
import nl.galtatia.logging.data.Features2;
import nl.galtatia.logging.data.LibraryInfo;
import nl.galtatia.logging.data.LogMessage;
import nl.galtatia.logging.data.MRTDConfigurationPreferences2;
import nl.galtatia.logging.data.MrzOcrResult;
import nl.galtatia.logging.data.NfcAttempt;
import nl.galtatia.logging.data.NfcLog;
import nl.galtatia.logging.data.NfcPerformanceMetric;
import nl.galtatia.logging.data.NfcPerformanceMetrics;
import nl.galtatia.logging.data.NfcStatusCodeCount;
import nl.galtatia.logging.data.NfcStatusCodeCounts;
import nl.galtatia.logging.data.QualityCriteria2;
import nl.galtatia.logging.data.VIZ2;
import nl.galtatia.logging.data.VizCapture;
import nl.galtatia.logging.data.VizCaptureRequest;
import nl.galtatia.mrtd.model.API;
import nl.galtatia.mrtd.model.AccessControlLimitation;
import nl.galtatia.mrtd.model.AccessControlPreference;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.App;
import nl.galtatia.mrtd.model.DeviceInfo;
import nl.galtatia.mrtd.model.DocumentMetadata;
import nl.galtatia.mrtd.model.ExceptionLogItem;
import nl.galtatia.mrtd.model.ExtendedLengthAPDUPreference;
import nl.galtatia.mrtd.model.Lib;
import nl.galtatia.mrtd.model.MRTDConfiguration;
import nl.galtatia.mrtd.model.MRTDConfigurationPreferences;
import nl.galtatia.mrtd.model.NFC;
import nl.galtatia.mrtd.model.NFCAttempt;
import nl.galtatia.mrtd.model.NFCChipSupport;
import nl.galtatia.mrtd.model.NFCCommunicationStatusCodeCount;
import nl.galtatia.mrtd.model.NFCCommunicationStatusCodeCounts;
import nl.galtatia.mrtd.model.NFCPerformanceMetric;
import nl.galtatia.mrtd.model.NFCPerformanceMetrics;
import nl.galtatia.mrtd.model.NFCReadLocation;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VIZ;
import nl.galtatia.mrtd.model.VIZCapture;
import nl.galtatia.mrtd.model.VIZImage;
import nl.galtatia.mrtd.model.VIZImages;
import nl.galtatia.mrtd.model.VerificationStatus;
import nl.galtatia.mrtd.model.api.APICall;
import nl.galtatia.mrtd.model.api.Metadata;
import org.jmrtd.lds.LDSFile;
import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG1File;

/**
 * Collects the fields of a {@link LogMessage} and of a {@link ReadIDSession} while a document is read.
 */
@SuppressWarnings({ "ChainedMethodCall", "ClassWithTooManyTransitiveDependents", "ClassWithTooManyFields",
        "ClassWithTooManyDependents", "ClassWithTooManyDependencies", "ClassWithoutLogger" })
public abstract class ReadCallback implements ResultMarker {
    /**
     * Level for logging {@link #logMessage}.
     */
    private final Level logLevel = Level.INFO;
    // Seven converters held for the life of the instance. The public constructor takes them from
    // their getInstance singletons, and the package-private constructor accepts substitutes.
    // projectionSupport is used here for enumName, exception items, parseMrz, checkNonNegative,
    // leftPad, toLongArray and nonEmptyStrings. The others project model, data-group,
    // access-control, verification and VIZ objects into the log tree.
    private final FieldConverter projectionSupport;
    private final ModelConverter miscProjector;
    private final DocumentMapper icaoDataGroupsProjector;
    private final LogEntryMapper edlDataGroupsProjector;
    private final AccessControlLogger accessControlprojector;
    private final DataGroupSelector verificationProjector;
    private final CaptureMapper vizProjector;
    /**
     * The captured data.
     */
    private LogMessage logMessage;
    /**
     * The model of the session; created when it is first needed.
     */
    private ReadIDSession readIDSession;
    /**
     * Logger for this class.
     */
    private Logger logger;

    /**
     * Create an instance.
     *
     * @param logMessage the initial LogMessage
     * @param session the initial model.
     */
    public ReadCallback(final LogMessage logMessage, final ReadIDSession session) {
        // Delegates to the package-private constructor with the shared converter instances, so
        // subclasses get the default projections. That constructor creates the logger before the
        // session is assigned.
        this(logMessage, session, FieldConverter.getInstance(), ModelConverter.getInstance(),
                DocumentMapper.getInstance(), LogEntryMapper.getInstance(), AccessControlLogger.getInstance(),
                DataGroupSelector.getInstance(), CaptureMapper.getInstance());
    }

    /**
     * Callback that can be used to change the LogMessage after a change.
     *
     * @param logMessage the LogMessage after the change.
     * @return the LogMessage to keep. Can be the same as LogMessage that was input.
     */
    protected LogMessage afterChange(final LogMessage logMessage) {
        // The default returns the message unchanged. The returned value replaces the logMessage
        // field, so an override that returns null leaves the next getInit helper to build a fresh,
        // empty LogMessage.
        return logMessage;
    }

    /**
     * Callback that can be used to change the LogMessage before a change.
     *
     * @param logMessage the LogMessage before the change.
     * @return the LogMessage to keep. Can be the same as LogMessage that was input.
     */
    protected LogMessage beforeChange(final LogMessage logMessage) {
        // The current message may still be null here if no getInit helper has run yet. The
        // returned value replaces the field, and the log methods create or modify nodes only after
        // that, so their changes land on the returned message.
        return logMessage;
    }

    // Accepts a scan side and a record but stores nothing and only returns this, so calling it
    // fires neither hook.
    public ResultMarker log(final ScanSide scanside, final AbstractRecord abstractRecord) {
        return this;
    }

    // Applies the afterChange hook to the field. An exception from an override goes straight to
    // the logger rather than through log(Level, String, Throwable). That method calls afterChange
    // itself and would run the failing hook again.
    void afterChange() {
        try {
            logMessage = afterChange(logMessage);
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "Exception in calling afterChange implementation", e);
        }
    }

    // Same handling as afterChange(): the hook's result replaces logMessage, and its exceptions
    // are logged at SEVERE but are not added to either exception list.
    void beforeChange() {
        try {
            logMessage = beforeChange(logMessage);
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "Exception in calling beforeChange implementation", e);
        }
    }

    // A null status skips the projection but still fires afterChange, with no matching
    // beforeChange. Otherwise the status and the Chip2's current access-control status go to
    // accessControlprojector.logStatus. getInitChip creates the chip and the message first if they
    // are missing.
    public ResultMarker log(final AccessControlStatus accessControlStatus) {
        if (accessControlStatus == null) {
            afterChange();
            return this;
        }
        try {
            beforeChange();

            accessControlprojector.logStatus(accessControlStatus, getInitChip().getAccessControlStatus());
        } catch (final Exception e) {
            // Failures go through log(Level, String, Throwable), which writes to the logger and
            // records an exception item in the log tree, and in the session when one exists. That
            // call runs its own pair of hooks, nested inside this method's pair.
            log(Level.SEVERE, "Exception in log(AccessControlStatus)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Replaces the chip types of the log tree's Chip2. A null array clears the field, and an empty
    // array stores an empty array. Otherwise a copy sorted by enum declaration order is stored, so
    // the caller's array keeps its own order. For example, if the argument lists a later-declared
    // type first, the stored copy reverses the two.
    public ResultMarker log(final ChipType[] chipTypes) {
        try {
            beforeChange();
            final Chip2 chip = getInitChip();
            if (chipTypes == null) {
                chip.setChipTypes(null);
            } else {
                ChipType[] chipTypesCopy = Arrays.copyOf(chipTypes, chipTypes.length);
                Arrays.sort(chipTypesCopy);
                chip.setChipTypes(chipTypesCopy);
            }
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(ChipType[])", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Wires all collaborators and obtains the class Logger before anything can fail, because the
    // hook wrappers and the error path dereference logger. The session is assigned last through
    // the public setReadIDSession, so an override of that method already sees the converters in
    // place.
    ReadCallback(final LogMessage logMessage, final ReadIDSession session, final FieldConverter projectionSupport,
            final ModelConverter miscProjector, final DocumentMapper icaoDataGroupsProjector,
            final LogEntryMapper edlDataGroupsProjector, final AccessControlLogger accessControlprojector,
            final DataGroupSelector verificationProjector, final CaptureMapper vizProjector) {
        this.logMessage = logMessage;
        logger = Logger.getLogger(ReadCallback.class.getName());

        this.projectionSupport = projectionSupport;
        this.miscProjector = miscProjector;
        this.icaoDataGroupsProjector = icaoDataGroupsProjector;
        this.edlDataGroupsProjector = edlDataGroupsProjector;
        this.accessControlprojector = accessControlprojector;
        this.verificationProjector = verificationProjector;
        this.vizProjector = vizProjector;

        setReadIDSession(session);
    }

    // Stores the log-side device info directly, replacing any earlier value; the session is not
    // touched. Null input fires only afterChange.
    public ResultMarker log(final DeviceInfo2 deviceInfo) {
        if (deviceInfo == null) {
            afterChange();
            return this;
        }
        try {
            beforeChange();
            getInitLogMessage().setDeviceInfo(deviceInfo);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(DeviceInfo)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Replaces the whole Document node, discarding any data-group projections stored by earlier
    // calls. Null input keeps the current document and fires only afterChange.
    public ResultMarker log(final Document document) {
        if (document == null) {
            afterChange();
            return this;
        }
        try {
            beforeChange();
            getInitLogMessage().setDocument(document);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(Document)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Dispatches on the runtime type of the driving-licence data group and stores its projection
    // in the matching Document field. An absent projection stores null through orNull. Types not
    // listed leave the document unchanged, but both hooks still fire. A null source returns before
    // any hook.
    public ResultMarker log(final DataGroupSource dataGroupSource, final byte... dataGroupBytes) {
        if (dataGroupSource == null) {
            return this;
        }
        try {
            beforeChange();
            final Document document = getInitDocument();
            if (dataGroupSource instanceof edl.Dg1File) {
                // The projector returns an optional wrapper, and orNull turns an absent result
                // into null, which then clears the EDL DG1 field rather than keeping an older
                // value.
                final Dg1Details detailsFromDg1 = (Dg1Details) edlDataGroupsProjector.mapDocument((edl.Dg1File) dataGroupSource).orNull();
                document.setEdlDg1(detailsFromDg1);
            } else if (dataGroupSource instanceof edl.Dg5File) {
                final Dg5Details detailsFromDg5 = (Dg5Details) edlDataGroupsProjector.mapFile((edl.Dg5File) dataGroupSource).orNull();
                document.setEdlDg5(detailsFromDg5);
            } else if (dataGroupSource instanceof edl.Dg11File) {
                final Dg11Details detailsFromDg11 = (Dg11Details) edlDataGroupsProjector.mapDetails((edl.Dg11File) dataGroupSource).orNull();
                document.setEdlDg11(detailsFromDg11);
            } else if (dataGroupSource instanceof Dg12File) {
                // Dg12File is delegated to the signature overload with a null signature. That call
                // runs its own pair of hooks and returns this, after which this method's finally
                // fires afterChange once more.
                return log((Dg12File) dataGroupSource, (String) null);
            } else if (dataGroupSource instanceof edl.ComFile) {
                final EfComData comData = (EfComData) edlDataGroupsProjector.mapDocumentInfo((edl.ComFile) dataGroupSource).orNull();
                document.setEdlCom(comData);
            }
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(DataGroupSource, byte...)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Overload without a key set, so the SOD conversion receives a null key set.
    public ResultMarker log(final LDSFile dataGroupFile, final byte... dataGroupBytes) {
        return log(dataGroupFile, null, dataGroupBytes);
    }

    // Dispatches on the ICAO file type and stores the projection in the Document, which is created
    // if missing. Only the DG14, DG15 and SOD branches pass the raw bytes on, and only SOD also
    // gets the key set. DG1 and DG11 have no branch here and use their own overloads, so passing
    // them only fires the hooks.
    public ResultMarker log(final LDSFile dataGroupFile, final Set<String> keySet, final byte... dataGroupBytes) {
        if (dataGroupFile == null) {
            return this;
        }
        try {
            beforeChange();
            if (dataGroupFile instanceof org.jmrtd.lds.icao.DG2File) {
                // As in the other branches, a projection that is absent stores null and replaces
                // any earlier DG2 entry.
                final DataGroup2 dataGroup2 = (DataGroup2) icaoDataGroupsProjector.mapSecondaryInfo((org.jmrtd.lds.icao.DG2File) dataGroupFile).orNull();
                getInitDocument().setDg2(dataGroup2);
            } else if (dataGroupFile instanceof org.jmrtd.lds.icao.DG7File) {
                final DataGroup7 projectItem = (DataGroup7) icaoDataGroupsProjector.mapCheckInfo((org.jmrtd.lds.icao.DG7File) dataGroupFile).orNull();
                getInitDocument().setDg7(projectItem);
            } else if (dataGroupFile instanceof org.jmrtd.lds.icao.DG12File) {
                final DataGroup12 dataGroup12 = (DataGroup12) icaoDataGroupsProjector.mapImageInfo((org.jmrtd.lds.icao.DG12File) dataGroupFile).orNull();
                getInitDocument().setDg12(dataGroup12);
            } else if (dataGroupFile instanceof org.jmrtd.lds.icao.DG14File) {
                // DG14 and DG15 are projected from the parsed file together with the raw bytes
                // given to this call.
                final DataGroup14 dataGroup14 = (DataGroup14) icaoDataGroupsProjector.mapProtocolInfo(dataGroupBytes, (org.jmrtd.lds.icao.DG14File) dataGroupFile)
                        .orNull();
                getInitDocument().setDg14(dataGroup14);
            } else if (dataGroupFile instanceof org.jmrtd.lds.icao.DG15File) {
                final DataGroup15 dataGroup15 = (DataGroup15) icaoDataGroupsProjector.mapKeyInfo(dataGroupBytes, (org.jmrtd.lds.icao.DG15File) dataGroupFile).orNull();
                getInitDocument().setDg15(dataGroup15);
            } else if (dataGroupFile instanceof org.jmrtd.lds.icao.COMFile) {
                final EfComFile comFile = (EfComFile) icaoDataGroupsProjector.mapBasicInfo((org.jmrtd.lds.icao.COMFile) dataGroupFile).orNull();
                getInitDocument().setCom(comFile);
            } else if (dataGroupFile instanceof org.jmrtd.lds.SODFile) {
                // The SOD file is converted by verificationProjector rather than the data-group
                // projector, with the raw bytes and the optional key set.
                final SodFile sodFile = (SodFile) verificationProjector
                        .convertDocument(dataGroupBytes, (org.jmrtd.lds.SODFile) dataGroupFile, keySet).orNull();
                getInitDocument().setSod(sodFile);
            }
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(LDSFile, Set<String>, byte...)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Central error sink. When the level is loggable, the record goes to the Logger first, so it
    // is written even if a later projection fails. The throwable is then projected into an
    // ExceptionLogItem2 for the log tree and, only if a session already exists, into an
    // ExceptionLogItem for the session. This method does not create a session. Its own failures go
    // directly to the logger, which avoids recursing into this method.
    public ResultMarker log(final Level level, final String message, final Throwable throwable) {
        if (!isLoggable(level)) {
            return this;
        }
        try {
            logger.log(level, message, throwable);
            beforeChange();
            // The projection can be absent, in which case nothing is added to the log tree's list.
            final OptionalObject exceptionItem = projectionSupport.toLogItemFromException(throwable, message, level);
            if (exceptionItem.isPresent()) {
                getInitLogMessage();
                final ExceptionLogItem2 projectedItem = (ExceptionLogItem2) exceptionItem.get();
                exceptionLogItems().add(projectedItem);
            }
            // Uses the field rather than getInitReadIDSession, so an exception logged before any
            // session exists stays out of the model.
            if (readIDSession != null) {
                final OptionalObject object = projectionSupport.toExceptionLogItem(throwable, message, level);
                if (object.isPresent()) {
                    final ExceptionLogItem projectedItem = (ExceptionLogItem) object.get();
                    getInitReadIDSession().getExceptions().add(projectedItem);
                }
            }
        } catch (final Exception ex) {
            logger.log(Level.SEVERE, "Exception in log(Level, String, Throwable)", ex);
        } finally {
            afterChange();
        }
        return this;
    }

    // Same as the three-argument form with an empty message; the level check is repeated there.
    public ResultMarker log(final Level level, final Throwable throwable) {
        if (!isLoggable(level)) {
            return this;
        }
        return log(level, "", throwable);
    }

    // Stores the log-side OCR result directly in the LogMessage, replacing any earlier one. Null
    // input fires only afterChange.
    public ResultMarker log(final MrzOcrResult mrzOcrResult) {
        if (mrzOcrResult == null) {
            afterChange();
            return this;
        }
        try {
            beforeChange();
            getInitLogMessage().setMRZOCR(mrzOcrResult);
            logMessage = afterChange(logMessage);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(MRZOCR)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Passes the MRZ string and the OCR result to parseMrz and stores what it returns. An absent
    // result stores null and clears any earlier OCR result. A null OCR result returns early even
    // when the string is set.
    public ResultMarker log(final String m, final MrzOcrResult mrzOcrResult) {
        if (mrzOcrResult == null) {
            afterChange();
            return this;
        }
        try {
            beforeChange();
            getInitLogMessage().setMRZOCR((MrzOcrResult) projectionSupport.parseMrz(m, mrzOcrResult).orNull());

            logMessage = afterChange(logMessage);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(final String, MRZOCR)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Projects the driving-licence DG12 and the signature through mapVerification into the
    // Document's EDL DG12 field. A null signature is passed on unchanged, which is the case when
    // this is reached through the DataGroupSource overload. A null file returns before any hook.
    public ResultMarker log(final Dg12File dg12File, final String signature) {
        if (dg12File == null) {
            return this;
        }
        try {
            beforeChange();
            final Dg12Details dg12Details = (Dg12Details) edlDataGroupsProjector.mapVerification(dg12File, signature)
                    .orNull();
            getInitDocument().setEdlDg12(dg12Details);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(nl.galtatia.euedl.lds.Dg12File,String)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Stores the log-side App directly without touching the session; null input fires only
    // afterChange.
    public ResultMarker log(final App2 app2) {
        if (app2 == null) {
            afterChange();
            return this;
        }
        try {
            beforeChange();
            getInitLogMessage().setApp(app2);
        } catch (final Exception e) {
            log(Level.SEVERE, "log(nl.galtatia.logging.data.App)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Replaces the log tree's LibraryInfo as a whole. Configuration preferences and the OCR model
    // version held by the previous object are lost unless the new one carries them.
    public ResultMarker log(final LibraryInfo library) {
        if (library == null) {
            afterChange();
            return this;
        }
        try {
            beforeChange();
            getInitLogMessage().setLib(library);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(nl.galtatia.logging.data.Lib)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Model-side App is stored in the session, which is created with a fresh id if needed, and its
    // mapApp projection goes to the log tree. If the session write succeeds but the projection
    // throws, the two trees differ and the error is logged.
    public ResultMarker log(final App app) {
        if (app == null) {
            afterChange();
            return this;
        }
        try {
            beforeChange();
            getInitReadIDSession().setApp(app);
            final App2 app2 = (App2) miscProjector.mapApp(app).orNull();
            getInitLogMessage().setApp(app2);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception log(nl.galtatia.mrtd.model.App)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Model chip types are converted one by one, and types with no log counterpart are dropped. If
    // none remain, the existing log chip types stay as they are, whereas a null array clears them.
    // The remaining types are stored sorted by enum order. The session is not updated here.
    public ResultMarker log(final nl.galtatia.mrtd.model.ChipType[] chipTypes) {
        try {
            beforeChange();
            final Chip2 chip2 = getInitChip();
            if (chipTypes == null) {
                chip2.setChipTypes(null);
            } else {
                final List<ChipType> chipTypeList = convertChipTypes(chipTypes);
                if (!chipTypeList.isEmpty()) {
                    final ChipType[] sortedChipTypes = chipTypeList.toArray(new ChipType[chipTypeList.size()]);
                    Arrays.sort(sortedChipTypes);
                    chip2.setChipTypes(sortedChipTypes);
                }
            }
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception log(nl.galtatia.mrtd.model.ChipType[])", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Stores the model device info in the session and its mapDeviceInfo projection in the log
    // tree, replacing both earlier values. An absent projection stores null on the log side.
    public ResultMarker log(final DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            afterChange();
            return this;
        }
        try {
            beforeChange();
            getInitReadIDSession().setDeviceInfo(deviceInfo);
            final DeviceInfo2 deviceInfo2 = (DeviceInfo2) miscProjector.mapDeviceInfo(deviceInfo).orNull();
            getInitLogMessage().setDeviceInfo(deviceInfo2);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(nl.galtatia.mrtd.model.DeviceInfo)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Converts the model item for the log tree. If a session exists, the original item is appended
    // to it, but no session is created. Errors go straight to the logger, not through log(Level,
    // ...), so a failure while recording an exception does not record another one.
    public ResultMarker log(final ExceptionLogItem exceptionLogItem) {
        if (exceptionLogItem == null) {
            return this;
        }
        try {
            beforeChange();
            final OptionalObject exceptionItem = projectionSupport.convertLogItem(exceptionLogItem);
            if (exceptionItem.isPresent()) {
                final ExceptionLogItem2 projectedItem = (ExceptionLogItem2) exceptionItem.get();
                exceptionLogItems().add(projectedItem);
            }
            if (readIDSession != null) {
                readIDSession.getExceptions().add(exceptionLogItem);
            }
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "log(nl.galtatia.mrtd.model.ExceptionLogItem)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Stores the model Lib in the session. The log-side LibraryInfo, created if missing, is handed
    // to mapLib as its target; no other projection is stored for the library here.
    public ResultMarker log(final Lib lib) {
        if (lib == null) {
            afterChange();
            return this;
        }
        try {
            beforeChange();
            getInitReadIDSession().setLib(lib);
            final LibraryInfo libraryInfo = getInitLib();
            miscProjector.mapLib(lib, libraryInfo);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(final nl.galtatia.mrtd.model.Lib)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Projects DG11 together with the DG1 given alongside it into the Document's DG11 field; DG1
    // is passed along as received. A null DG11 fires only afterChange.
    public ResultMarker log(final DG11File dg11File, final DG1File dg1File) {
        if (dg11File == null) {
            afterChange();
            return this;
        }
        try {
            beforeChange();
            final DataGroup11 projectedItem = (DataGroup11) icaoDataGroupsProjector.mapDocument(dg11File, dg1File)
                    .orNull();
            getInitDocument().setDg11(projectedItem);

            logMessage = afterChange(logMessage);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(org.jmrtd.lds.icao.DG11File, org.jmrtd.lds.icao.DG1File)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Shorthand with no scan side and no confidence values.
    public ResultMarker log(final DG1File dg1File, final String signature) {
        return log(dg1File, null, signature, null);
    }

    // Shorthand with no confidence values.
    public ResultMarker log(final DG1File dg1File, final ScanSide scanSide, final String signature) {
        return log(dg1File, scanSide, signature, null);
    }

    // Hands the log tree's DataGroup1, created if missing, to mapMrzDetails with the scan side,
    // signature and score matrix. The existing DataGroup1 object is reused, so fields from earlier
    // calls stay unless the mapper overwrites them. A null DG1 fires only afterChange.
    public ResultMarker log(
            final DG1File dg1File, final ScanSide scanSide, final String signature,
            final float[][] floats) {
        if (dg1File == null) {
            afterChange();
            return this;
        }
        try {
            beforeChange();
            logMessage = beforeChange(logMessage);
            final DataGroup1 initDg1 = getInitDg1();
            icaoDataGroupsProjector.mapMrzDetails(dg1File, initDg1, scanSide, signature, floats);
            logMessage = afterChange(logMessage);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(org.jmrtd.lds.icao.DG1File, String)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // A null status returns before any hook. Otherwise fillVerificationStatus receives the status
    // and the Chip2's current verification status, and the chip is created first if missing.
    public ResultMarker log(final VerificationStatus verificationStatus) {
        if (verificationStatus == null) {
            return this;
        }
        try {
            beforeChange();
            verificationProjector.fillVerificationStatus(verificationStatus, getInitChip().getVerificationStatus());
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(VerificationStatus)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Records one phase's NFC transfer metrics in both trees. Each count is first passed to
    // checkNonNegative with a message built from PHASE, the phase name and the field; for duration
    // in DOCUMENT that is "Phase DOCUMENT. Duration: %s ". A null phase fails at name(), the
    // failure is logged, and nothing is stored.
    public ResultMarker log(
            final MetricCategory readerPhase, final int apduEventCount, final int bytesReceived, final int byteSent,
            final int duration, final int maxCommandAPDUSize, final int maxResponseAPDUSize,
            final String readerStatus) {
        try {
            beforeChange();
            final String nfcPhase = readerPhase.name();
            projectionSupport.checkNonNegative(apduEventCount, PHASE + nfcPhase + ". APDUsExchanged: %s ");
            projectionSupport.checkNonNegative(bytesReceived, PHASE + nfcPhase + ". Received: %s ");
            projectionSupport.checkNonNegative(byteSent, PHASE + " " + nfcPhase + ". Sent: %s ");
            projectionSupport.checkNonNegative(duration, PHASE + nfcPhase + ". Duration: %s ");
            projectionSupport.checkNonNegative(maxCommandAPDUSize, PHASE + nfcPhase + ". maxCommandAPDUSize: %s ");
            projectionSupport.checkNonNegative(maxResponseAPDUSize, PHASE + nfcPhase + ". maxResponseAPDUSize: %s ");

            // Two separate objects are built from the same values, one for the log tree and one
            // for the model, so later changes to one are not seen in the other.
            final NfcPerformanceMetric model2 = NfcPerformanceMetric
                    .create(apduEventCount, bytesReceived, byteSent, duration, maxCommandAPDUSize, maxResponseAPDUSize,
                            readerStatus);

            final NFCPerformanceMetric model = NFCPerformanceMetric
                    .of(apduEventCount, bytesReceived, byteSent, duration, maxCommandAPDUSize, maxResponseAPDUSize,
                            readerStatus);
            // getInitNFCModel guarantees a non-null model metrics holder, and the log-side holder
            // is created just below, so the setters in the switch need no null checks.
            final NfcLog nfc = getInitNFC();
            final NFC modelNFC = getInitNFCModel();
            NfcPerformanceMetrics dataMetrics = nfc.getNfcPerformanceMetrics();
            if (dataMetrics == null) {
                dataMetrics = new NfcPerformanceMetrics();
                nfc.setNfcPerformanceMetrics(dataMetrics);
            }
            final NFCPerformanceMetrics modelMetrics = modelNFC.getNfcPerformanceMetrics();
            // The phase picks the slot, and a later call for the same phase replaces the earlier
            // metrics in both trees. A value outside the four cases throws, and the catch records
            // it.
            switch (readerPhase) {
                case ACCESS_CONTROL:
                    modelMetrics.setAccessControl(model);
                    dataMetrics.setAccessControl(model2);
                    break;
                case VERIFICATION:
                    modelMetrics.setVerification(model);
                    dataMetrics.setVerification(model2);
                    break;
                case LDS_BUFFERING:
                    modelMetrics.setLdsBuffering(model);
                    dataMetrics.setLdsBuffering(model2);
                    break;
                case DOCUMENT:
                    modelMetrics.setDocument(model);
                    dataMetrics.setDocument(model2);
                    break;
                default:
                    throw new IllegalStateException(UNKNOWN_PHASE);
            }
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(NFCReaderPhase, int, int, int, int, nt, int, String)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Unpacks a model metric into the int-based overload. The metric is dereferenced before any
    // try, so a null metric throws NullPointerException to the caller instead of being logged.
    public ResultMarker log(final MetricCategory category, final NFCPerformanceMetric nfcPerformanceMetric) {
        return log(category, nfcPerformanceMetric.getApduEventCount(), nfcPerformanceMetric.getBytesReceived(),
                nfcPerformanceMetric.getBytesSent(), nfcPerformanceMetric.getDuration(),
                nfcPerformanceMetric.getMaxCommandAPDUSize(), nfcPerformanceMetric.getMaxResponseAPDUSize(),
                nfcPerformanceMetric.getReaderStatus());
    }

    // Replaces the log tree's NfcLog as a whole, null included, so attempts, timestamps, metrics
    // and counts gathered on the old node leave the message.
    public ResultMarker log(final NfcLog NFC) {
        try {
            beforeChange();
            final LogMessage l = getInitLogMessage();
            l.setNFC(NFC);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(nl.galtatia.logging.data.NFC)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Replaces the session NFC with the given model and the log NfcLog with its mapNfc projection.
    // If null is stored in the session, the next getInitNFCModel call creates a fresh NFC there.
    public ResultMarker log(final NFC nfc) {
        try {
            beforeChange();
            getInitReadIDSession().setNFC(nfc);
            final NfcLog nfcLog = (NfcLog) miscProjector.mapNfc(nfc).orNull();
            getInitLogMessage().setNFC(nfcLog);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(nl.galtatia.mrtd.model.NFC)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Replaces the log tree's Chip2, null included, which discards the chip types, access-control
    // and verification status, and chip-read flag gathered so far.
    public ResultMarker log(final Chip2 chip) {
        try {
            beforeChange();
            getInitLogMessage().setChip(chip);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(nl.galtatia.logging.data.Chip)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Enum settings like this one are stored as-is in the session's DocumentMetadata and as their
    // enumName string in the log tree's DocumentMetadata2. Both holders are created if missing.
    // Null input fires only afterChange.
    public ResultMarker log(final NFCChipSupport nfcChipSupport) {
        if (nfcChipSupport == null) {
            afterChange();
            return this;
        }
        try {
            beforeChange();
            getInitDocumentMetadataModel().setNfcChipSupport(nfcChipSupport);
            getInitDocumentMetadata().setNfcChipSupport(projectionSupport.enumName(nfcChipSupport));
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(nl.galtatia.mrtd.model.NFCChipSupport)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Same pattern as NFCChipSupport: the enum goes to the model and its name goes to the log.
    public ResultMarker log(final NFCReadLocation nfcReadLocation) {
        if (nfcReadLocation == null) {
            afterChange();
            return this;
        }
        try {
            beforeChange();
            getInitDocumentMetadataModel().setNfcReadLocation(nfcReadLocation);
            getInitDocumentMetadata().setNfcReadLocation(projectionSupport.enumName(nfcReadLocation));
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(nl.galtatia.mrtd.model.NFCReadLocation)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Same enum-plus-name pattern, applied to the access-control limitation.
    public ResultMarker log(final AccessControlLimitation accessControlLimitation) {
        if (accessControlLimitation == null) {
            afterChange();
            return this;
        }
        try {
            beforeChange();
            getInitDocumentMetadataModel().setAccessControlLimitation(accessControlLimitation);
            getInitDocumentMetadata().setAccessControlLimitation(projectionSupport.enumName(accessControlLimitation));
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(nl.galtatia.mrtd.model.AccessControlLimitation)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Replaces both metadata objects. Values set earlier through the individual setters, such as
    // chip support, read location, limitation, timestamp, source and fallback support, are lost
    // unless the new objects carry them.
    public ResultMarker log(final DocumentMetadata documentMetadata) {
        if (documentMetadata == null) {
            afterChange();
            return this;
        }
        try {
            beforeChange();
            getInitReadIDSession().setDocumentMetadata(documentMetadata);
            final DocumentMetadata2 modelDocumentMetadata = (DocumentMetadata2) miscProjector
                    .mapDocumentMetadata(documentMetadata)
                    .orNull();
            getInitLogMessage().setDocumentMetadata(modelDocumentMetadata);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(nl.galtatia.mrtd.model.DocumentMetadata)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Preferences sit under the library node in each tree. The model Lib and the log LibraryInfo
    // are created as needed before the preferences object itself.
    public ResultMarker log(final AccessControlPreference accessControlPreference) {
        if (accessControlPreference == null) {
            afterChange();
            return this;
        }
        try {
            beforeChange();
            getInitMRTDConfigurationPreferencesModel().setAccessControlPreference(accessControlPreference);
            getInitMRTDConfigurationPreferences()
                    .setAccessControlPreference(projectionSupport.enumName(accessControlPreference));
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in log(nl.galtatia.mrtd.model.AccessControlPreference)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Same two-tree pattern as the access-control preference, for the extended-length APDU
    // setting.
    public ResultMarker log(final ExtendedLengthAPDUPreference extendedLengthAPDUPreference) {
        if (extendedLengthAPDUPreference == null) {
            afterChange();
            return this;
        }
        try {
            beforeChange();
            getInitMRTDConfigurationPreferencesModel()
                    .setExtendedLengthAPDUPreference(extendedLengthAPDUPreference);
            getInitMRTDConfigurationPreferences()
                    .setExtendedLengthAPDUPreference(projectionSupport.enumName(extendedLengthAPDUPreference));
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in  log(nl.galtatia.mrtd.model.ExtendedLengthAPDUPreference)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Records one metadata API call in both trees between a single pair of hooks. logModel and
    // logReadIDAnalytics catch their own exceptions, so a failure in one does not stop the other,
    // and afterChange is still reached without a finally block.
    public ResultMarker log(final MetadataOperation apiCallSelector, final APICall apiCall) {
        beforeChange();
        logModel(apiCallSelector, apiCall);
        logReadIDAnalytics(apiCallSelector, apiCall);
        afterChange();
        return this;
    }

    // Returns the log tree's exception list, installing a new ArrayList when it is missing.
    // Callers append to the returned list directly.
    private List exceptionLogItems() {
        List exceptionLogItems = getInitLogMessage().getExceptionLogItems();
        if (exceptionLogItems == null) {
            exceptionLogItems = new ArrayList<>();
            logMessage.setExceptionLogItems(exceptionLogItems);
        }
        return exceptionLogItems;
    }

    // Looks up the log-side status-code list for the phase on the counts holder that
    // getOrCreateCounts returns.
    private List getStatusCodeCountsOfPhase(final MetricCategory readerPhase) {
        final NfcStatusCodeCounts nfcStatusCodeCounts = getInitNFCCommunicationStatusCodeCounts();
        return statusCodesOfPhase(readerPhase, nfcStatusCodeCounts);
    }

    // Maps the phase to the getter for its log-side list; any value outside the four cases throws.
    private List statusCodesOfPhase(final MetricCategory phase, final NfcStatusCodeCounts statusCodeCounts) {
        switch (phase) {
            case ACCESS_CONTROL:
                return statusCodeCounts.getAccessControl();
            case VERIFICATION:
                return statusCodeCounts.getVerification();
            case LDS_BUFFERING:
                return statusCodeCounts.getLdsBuffering();
            case DOCUMENT:
                return statusCodeCounts.getDocument();
            default:
                throw new IllegalStateException("Unknown Reader phase in logging.");
        }
    }

    // Model-side counterpart of statusCodesOfPhase. logNFCCommunicationStatusCode appends to the
    // list it returns and updates its entries in place.
    private List nfcStatusCodeCountsOfPhase(
            final MetricCategory readerPhase, final NFCCommunicationStatusCodeCounts nfcStatusCodeCounts) {
        switch (readerPhase) {
            case ACCESS_CONTROL:
                return nfcStatusCodeCounts.getAccessControl();
            case VERIFICATION:
                return nfcStatusCodeCounts.getVerification();
            case LDS_BUFFERING:
                return nfcStatusCodeCounts.getLdsBuffering();
            case DOCUMENT:
                return nfcStatusCodeCounts.getDocument();
            default:
                throw new IllegalStateException("Unknown Reader phase in logging.");
        }
    }

    // Builds a list of log chip types by mapping each model value through mapChipType and keeping
    // only present results. The order follows the input, and the result may be empty but is not
    // null.
    private List convertChipTypes(final nl.galtatia.mrtd.model.ChipType[] chipTypes) {
        final List chipTypeList = new ArrayList<>();
        for (nl.galtatia.mrtd.model.ChipType chipType : chipTypes) {
            OptionalObject object = miscProjector.mapChipType(chipType);
            if (object.isPresent()) {
                final ChipType logChipType = (ChipType) object.get();
                chipTypeList.add(logChipType);
            }
        }
        return chipTypeList;
    }

    // Marks the capture request of the given side's log capture as successful or not, creating the
    // VizCapture and its request when missing. A null side does nothing.
    private void setVizCaptureFlag(final ScanSide scanSide, final boolean value) {
        if (scanSide != null) {
            final VizCapture vizCapture = getInitVizCapture(scanSide);
            VizCaptureRequest vizCaptureRequest = vizCapture.getRequest();
            if (vizCaptureRequest == null) {
                vizCaptureRequest = new VizCaptureRequest();
                vizCapture.setRequest(vizCaptureRequest);
            }
            vizCaptureRequest.setCaptureSuccess(value);
        }
    }

    // Stores the OCR confidence values on the side's MRZ OCR result, but only when a capture
    // result and an OCR result already exist. Nothing is created here, so without an earlier
    // projection the values are not stored.
    private void setVizCaptureFloats(ScanSide vizSide, final float[] floats) {
        if (vizSide != null) {
            final CaptureResult captureResult = getInitVizCapture(vizSide).getResult();
            if (captureResult != null) {
                final MrzOcrResult mrzOcrResult = captureResult.getOcrResult();
                if (mrzOcrResult != null) {
                    mrzOcrResult.setScores(floats);
                }
            }
        }
    }

    // Creates the model session on demand, with a random UUID string as its id. Helpers that then
    // reach the session through the field rely on this having run earlier in the same call.
    private ReadIDSession getInitReadIDSession() {
        if (readIDSession == null) {
            readIDSession = new ReadIDSession();
            final String uniqueId = UUID.randomUUID().toString();
            readIDSession.setSessionId(uniqueId);
        }
        return readIDSession;
    }

    /**
     * Compares two Strings that can be {@code null}.
     *
     * @param left the first String to compare.
     * @param right the second String to compare.
     * @return the result of the comparison.
     */
    public Boolean equalsUnlessNull(final String left, final String right) {
        // Delegates to equalsResult and unwraps its value.
        return projectionSupport.equalsResult(left, right).getValue();
    }

    // Creates the log tree's API node when missing. Like the other log-side helpers it goes
    // through getInitLogMessage first, which is why the setter below can use the logMessage field
    // directly.
    ApiInfo getInitAPI() {
        ApiInfo api2 = getInitLogMessage().getApi();
        if (api2 == null) {
            api2 = new ApiInfo();
            logMessage.setApi(api2);
        }
        return api2;
    }

    // Log-side API metadata under the API node; both are created if missing.
    ApiMetadata getInitAPIMetadata() {
        ApiMetadata metadata2 = getInitAPI().getMetadata();
        if (metadata2 == null) {
            metadata2 = new ApiMetadata();
            logMessage.getApi().setMetadata(metadata2);
        }
        return metadata2;
    }

    // Model-side API metadata. getInitAPIModel has already created the session and its API, so
    // readIDSession is non-null on the next lines.
    Metadata getInitAPIMetadataModel() {
        Metadata metadata = getInitAPIModel().getMetadata();
        if (metadata == null) {
            metadata = new Metadata();
            readIDSession.getApi().setMetadata(metadata);
        }
        return metadata;
    }

    // Model-side API node inside the session, created on demand together with the session.
    API getInitAPIModel() {
        API api = getInitReadIDSession().getApi();
        if (api == null) {
            api = new API();
            readIDSession.setApi(api);
        }
        return api;
    }

    /**
     * Returns the initialized field {@link VizCapture} for {@link #logMessage}.
     * This creates objects in {@link #logMessage} if necessary and puts it there if these objects did not exist.
     *
     * @return the initialized object.
     */
    public VizCapture getInitBackVizCapture() {
        VizCapture vizCapture = getInitViz().getBack();
        if (vizCapture == null) {
            vizCapture = new VizCapture();
            // getInitViz has just placed a VIZ2 in logMessage, so this direct chain cannot hit
            // null.
            logMessage.getViz().setBack(vizCapture);
        }
        return vizCapture;
    }

    /**
     * Returns the initialized field {@link VIZCapture} for {@link #readIDSession}.
     * This creates objects in {@link #readIDSession} if necessary and puts it there if these objects did not exist.
     *
     * @return the initialized object.
     */
    public VIZCapture getInitBackVizCaptureModel() {
        VIZCapture vizCapture = getInitVizModel().getBack();
        if (vizCapture == null) {
            vizCapture = new VIZCapture();
            // getInitVizModel has just ensured both the session and its VIZ, so the field chain is
            // non-null.
            readIDSession.getViz().setBack(vizCapture);
        }
        return vizCapture;
    }

    /**
     * Returns the initialized back {@link CaptureResult} for {@link #logMessage}.
     * This create objects in {@link #logMessage} if necessary and puts it there if these objects did not exist.
     *
     * @return the initialized object.
     */
    public CaptureResult getInitBackVizCaptureResult() {
        // Builds the chain message, VIZ2, back capture and result as needed. The direct chain
        // below is non-null because getInitBackVizCapture has just created each link.
        CaptureResult captureResult = getInitBackVizCapture().getResult();
        if (captureResult == null) {
            captureResult = new CaptureResult();
            logMessage.getViz().getBack().setResult(captureResult);
        }
        return captureResult;
    }

    /**
     * Returns the initialized field {@link Chip2} for {@link #logMessage}.
     * This creates objects in {@link #logMessage} if necessary and puts it there if these objects did not exist.
     *
     * @return the initialized object.
     */
    public Chip2 getInitChip() {
        Chip2 chip = getInitLogMessage().getChip();
        if (chip == null) {
            chip = new Chip2();
            logMessage.setChip(chip);
        }
        return chip;
    }

    /**
     * Returns the initialized field {@link VizCapture} for {@link #logMessage}.
     * This creates objects in {@link #logMessage} if necessary and puts it there if these objects did not exist.
     *
     * @return the initialized object.
     */
    public VizCapture getInitCustomVizCapture() {
        VizCapture vizCapture = getInitViz().getCustom();
        if (vizCapture == null) {
            vizCapture = new VizCapture();
            logMessage.getViz().setCustom(vizCapture);
        }
        return vizCapture;
    }

    /**
     * Returns the initialized field {@link VIZCapture} for {@link #readIDSession}.
     * This creates objects in {@link #readIDSession} if necessary and puts it there if these objects did not exist.
     *
     * @return the initialized object.
     */
    public VIZCapture getInitCustomVizCaptureModel() {
        VIZCapture vizCapture = getInitVizModel().getCustom();
        if (vizCapture == null) {
            vizCapture = new VIZCapture();
            readIDSession.getViz().setCustom(vizCapture);
        }
        return vizCapture;
    }

    /**
     * @see #getInitBackVizCaptureResult()
     */
    public CaptureResult getInitCustomVizCaptureResult() {
        CaptureResult captureResult = getInitCustomVizCapture().getResult();
        if (captureResult == null) {
            captureResult = new CaptureResult();
            logMessage.getViz().getCustom().setResult(captureResult);
        }
        return captureResult;
    }

    /**
     * Returns the initialized field {@link DataGroup1} for {@link #logMessage}.
     * This creates objects in {@link #logMessage} if necessary and puts it there if these objects did not exist.
     *
     * @return the initialized object.
     */
    public DataGroup1 getInitDg1() {
        // The new DataGroup1 goes into the Document that getInitDocument has just ensured.
        DataGroup1 dg1File = getInitDocument().getDg1();
        if (dg1File == null) {
            dg1File = new DataGroup1();
            logMessage.getDocument().setDg1(dg1File);
        }
        return dg1File;
    }

    Document getInitDocument() {
        Document document = getInitLogMessage().getDocument();
        if (document == null) {
            document = new Document();
            logMessage.setDocument(document);
        }
        return document;
    }

    // Log-side document metadata, which receives the enum names and flags written by the metadata
    // setters.
    DocumentMetadata2 getInitDocumentMetadata() {
        DocumentMetadata2 modelDocumentMetadata = getInitLogMessage().getDocumentMetadata();
        if (modelDocumentMetadata == null) {
            modelDocumentMetadata = new DocumentMetadata2();
            logMessage.setDocumentMetadata(modelDocumentMetadata);
        }
        return modelDocumentMetadata;
    }

    // Model-side document metadata inside the session, created on demand.
    DocumentMetadata getInitDocumentMetadataModel() {
        DocumentMetadata documentMetadata = getInitReadIDSession().getDocumentMetadata();
        if (documentMetadata == null) {
            documentMetadata = new DocumentMetadata();
            getInitReadIDSession().setDocumentMetadata(documentMetadata);
        }
        return documentMetadata;
    }

    /**
     * Returns the initialized field {@link VizCapture} for {@link #logMessage}.
     * This create objects in {@link #logMessage} if necessary and puts it there if these objects did not exist.
     *
     * @return the initialized object.
     */
    public VizCapture getInitFrontVizCapture() {
        VizCapture vizCapture = getInitViz().getFront();
        if (vizCapture == null) {
            vizCapture = new VizCapture();
            logMessage.getViz().setFront(vizCapture);
        }
        return vizCapture;
    }

    /**
     * Returns the initialized field {@link VIZCapture} for {@link #readIDSession}.
     * This create objects in {@link #readIDSession} if necessary and puts it there if these objects did not exist.
     *
     * @return the initialized object.
     */
    public VIZCapture getInitFrontVizCaptureModel() {
        VIZCapture vizCapture = getInitVizModel().getFront();
        if (vizCapture == null) {
            vizCapture = new VIZCapture();
            readIDSession.getViz().setFront(vizCapture);
        }
        return vizCapture;
    }

    /**
     * @see #getInitBackVizCaptureResult()
     */
    public CaptureResult getInitFrontVizCaptureResult() {
        CaptureResult captureResult = getInitFrontVizCapture().getResult();
        if (captureResult == null) {
            captureResult = new CaptureResult();
            logMessage.getViz().getFront().setResult(captureResult);
        }
        return captureResult;
    }

    // Log-side library info, which also holds the configuration preferences and the OCR model
    // version.
    LibraryInfo getInitLib() {
        LibraryInfo info = getInitLogMessage().getLib();
        if (info == null) {
            info = new LibraryInfo();
            logMessage.setLib(info);
        }
        return info;
    }

    // Model-side Lib, which holds the model configuration preferences.
    Lib getInitLibModel() {
        Lib lib = getInitReadIDSession().getLib();
        if (lib == null) {
            lib = new Lib();
            readIDSession.setLib(lib);
        }
        return lib;
    }

    // Root of the log-side getInit helpers. It creates an empty LogMessage when the field is null,
    // for example when the constructor received null or a hook returned null.
    LogMessage getInitLogMessage() {
        if (logMessage == null) {
            logMessage = new LogMessage();
        }
        return logMessage;
    }

    // Log-side preferences are kept on the LibraryInfo, so replacing the library through
    // log(LibraryInfo) also replaces them.
    MRTDConfigurationPreferences2 getInitMRTDConfigurationPreferences() {
        final LibraryInfo logLib = getInitLib();
        MRTDConfigurationPreferences2 configurationPreferences = logLib.getMRTDConfigurationPreferences();
        if (configurationPreferences == null) {
            configurationPreferences = new MRTDConfigurationPreferences2();
            logLib.setMRTDConfigurationPreferences(configurationPreferences);
        }
        return configurationPreferences;
    }

    MRTDConfigurationPreferences getInitMRTDConfigurationPreferencesModel() {
        final Lib readIDLib = getInitLibModel();
        MRTDConfigurationPreferences readIDConfigurationPreferences = readIDLib.getMRTDConfigurationPreferences();
        if (readIDConfigurationPreferences == null) {
            readIDConfigurationPreferences = new MRTDConfigurationPreferences();
            readIDLib.setMRTDConfigurationPreferences(readIDConfigurationPreferences);
        }
        return readIDConfigurationPreferences;
    }

    /**
     * @see #getInitLib()
     */
    NfcLog getInitNFC() {
        // Log-side NFC node. Attempts, tag timestamps, metrics and status-code counts all hang off
        // it.
        NfcLog nfc = getInitLogMessage().getNFC();
        if (nfc == null) {
            nfc = new NfcLog();
            logMessage.setNFC(nfc);
        }
        return nfc;
    }

    // Counts holder obtained from getOrCreateCounts on the log NFC node, which is created first if
    // missing.
    NfcStatusCodeCounts getInitNFCCommunicationStatusCodeCounts() {
        return miscProjector.getOrCreateCounts(getInitNFC());
    }

    /**
     * Returns the initialized field {@link NFC} for {@link #readIDSession}.
     * This creates objects in {@link #readIDSession} if necessary and puts it there if these objects did not exist.
     *
     * @return the initialized object.
     */
    NFC getInitNFCModel() {
        NFC modelNFC = getInitReadIDSession().getNFC();
        if (modelNFC == null) {
            modelNFC = new NFC();
            readIDSession.setNFC(modelNFC);
        }
        // Unlike the other helpers, this one also guarantees the performance-metrics holder, even
        // on an existing NFC that lacks one. log(MetricCategory, ...) depends on that.
        if (modelNFC.getNfcPerformanceMetrics() == null) {
            modelNFC.setNfcPerformanceMetrics(new NFCPerformanceMetrics());
        }
        return modelNFC;
    }

    // Model counterpart of the counts holder, obtained from getOrCreateStatusCodeCounts on the
    // model NFC.
    NFCCommunicationStatusCodeCounts getInitNFCModelCommunicationStatusCodeCounts() {
        return miscProjector.getOrCreateStatusCodeCounts(getInitNFCModel());
    }

    // Dispatches to the per-side result helper. A null side returns null, so callers check the
    // side before using the result, as projectImage does.
    final CaptureResult getInitVIZCaptureResult(final ScanSide side) {
        if (side == null) {
            return null;
        }
        switch (side) {
            case FRONT:
                return getInitFrontVizCaptureResult();
            case BACK:
                return getInitBackVizCaptureResult();
            case CUSTOM:
                return getInitCustomVizCaptureResult();
            default:
                throw new IllegalStateException("Unknown VIZ kind");
        }
    }

    // Log-side VIZ node holding the front, back and custom captures.
    public VIZ2 getInitViz() {
        VIZ2 viz2 = getInitLogMessage().getViz();
        if (viz2 == null) {
            viz2 = new VIZ2();
            logMessage.setViz(viz2);
        }
        return viz2;
    }

    /**
     * Returns the initialized field {@link VizCapture} for {@link #logMessage}.
     * This creates objects in {@link #logMessage} if necessary and puts it there if these objects did not exist.
     *
     * @return the initialized object.
     */
    final VizCapture getInitVizCapture(final ScanSide scanSide) {
        // A null side yields null; setVizCaptureFlag and setVizCaptureFloats check for a null side
        // before calling this.
        if (scanSide == null) {
            return null;
        }
        switch (scanSide) {
            case FRONT:
                return getInitFrontVizCapture();
            case BACK:
                return getInitBackVizCapture();
            case CUSTOM:
                return getInitCustomVizCapture();
            default:
                throw new IllegalStateException("Unknown VIZ kind");
        }
    }

    // Creates the model image holder with all three sides null when it is missing. logFront,
    // logBack and logCustom then fill in one side each.
    public VIZImages getInitVizImages() {
        VIZImages images = getInitReadIDSession().getVIZImages();
        if (images == null) {
            images = new VIZImages(null, null, null);
            readIDSession.setVIZImages(images);
        }
        return images;
    }

    // Model-side VIZ inside the session, created on demand.
    public VIZ getInitVizModel() {
        VIZ modelViz = getInitReadIDSession().getViz();
        if (modelViz == null) {
            modelViz = new VIZ();
            readIDSession.setViz(modelViz);
        }
        return modelViz;
    }

    /**
     * Gets the level for logging {@link #logMessage}.
     *
     * @return the level.
     */
    public Level getLogLevel() {
        // Fixed at INFO and only reported here. isLoggable ignores it and asks the Logger instead.
        return logLevel;
    }

    /**
     * Gets the log message so far.
     *
     * @return the log message.
     */
    public LogMessage getLogMessage() {
        // May return null if no log method has created a message and none was passed in, or if a
        // hook returned null. No node is created here.
        return logMessage;
    }

    // Returns the field as is; unlike getInitReadIDSession it never creates a session.
    ReadIDSession getReadIDSession() {
        return readIDSession;
    }

    /**
     * Check if the logger is able to handle a log record at this {@code level}.
     *
     * @param level the level of the suggested log record.
     * @return if {@code true} then the argument is loggable, else {@code false}.
     */
    public boolean isLoggable(final Level level) {
        // A null level counts as not loggable. Otherwise the Logger decides, including one
        // replaced through setLogger.
        return !(level == null) && logger.isLoggable(level);
    }

    // Null and the empty string both count as empty; a string of spaces does not.
    public boolean isNullOrEmpty(final String s) {
        return s == null || s.isEmpty();
    }

    /**
     * @see #logFront(VIZCapture, VIZImage, boolean, float[])
     */
    public ResultMarker logBack(
            final VIZCapture vizCapture, final VIZImage vizImage, final boolean isCaptureSuccess,
            final float[] mrzOcrConfidence) {
        // A null capture returns before any hook. The steps run in order: the model capture and
        // image are stored, projectImage fills the log tree, then the success flag is set, then
        // the confidence scores. The scores are stored only if an OCR result exists by then.
        if (vizCapture == null) {
            return this;
        }
        try {
            beforeChange();
            getInitVizModel().setBack(vizCapture);
            getInitVizImages().setBackVizImage(vizImage);

            final ScanSide side = ScanSide.BACK;
            projectImage(side, vizCapture, vizImage);
            setVizCaptureFlag(side, isCaptureSuccess);
            setVizCaptureFloats(side, mrzOcrConfidence);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in logBack(VIZCapture, mrz)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    /**
     * Sets whether the chip was read in the LogMessage of this ReadCallback.
     *
     * @param chipRead the new value for the field.
     * @return this object to let you use a builder pattern.
     */
    public ResultMarker logChipRead(final boolean chipRead) {
        // Sets the chip-read flag on the log-side Chip2 only; the session is not updated.
        try {
            beforeChange();
            getInitChip().setChipRead(chipRead);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception logChipRead(boolean)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    /**
     * @see #logFront(VIZCapture, VIZImage, boolean, float[])
     */
    public ResultMarker logCustom(
            final VIZCapture vizCapture, final VIZImage vizImage, final boolean isCaptureSuccess, final float[] mrzOcrConfidence) {
        // Same sequence as logFront for the custom side, using the custom slots of both trees.
        if (vizCapture == null) {
            return this;
        }
        try {
            beforeChange();
            getInitVizModel().setCustom(vizCapture);
            getInitVizImages().setCustomVizImage(vizImage);

            final ScanSide side = ScanSide.CUSTOM;
            projectImage(side, vizCapture, vizImage);
            setVizCaptureFlag(side, isCaptureSuccess);
            setVizCaptureFloats(side, mrzOcrConfidence);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in logCustom(VIZCapture, mrz)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    /**
     * Log the creation date of the Document in milliseconds.
     *
     * @param timeInMillis the timestamp in milliseconds.
     * @return self.
     */
    public ResultMarker logDocumentMetaDataCreationTimestamp(final Long timeInMillis) {
        // Stores the timestamp in both metadata objects. Null is accepted and clears the value in
        // both.
        try {
            beforeChange();
            getInitDocumentMetadataModel().setCreationTimestamp(timeInMillis);
            getInitDocumentMetadata().setCreationTimestamp(timeInMillis);
        } catch (final Exception e) {
            log(Level.SEVERE, "public Loggable logDocumentMetaDataCreationTimestamp(Long timestamp)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    /**
     * Log the source of the Document.
     *
     * @param source the source.
     * @return self.
     */
    public ResultMarker logDocumentMetaDataSource(final DocumentMetadata.Source source) {
        // The source enum is stored as-is in the model and by its enumName in the log; no null
        // check is made here.
        try {
            beforeChange();
            getInitDocumentMetadataModel().setSource(source);
            getInitDocumentMetadata().setSource(projectionSupport.enumName(source));
        } catch (final Exception e) {
            log(Level.SEVERE,
                    "public Loggable logDocumentMetaDataSource(nl.galtatia.mrtd.model.DocumentMetadata.Source source)",
                    e);
        } finally {
            afterChange();
        }
        return this;
    }

    /**
     * Convenience method that calls {@link #log(ExceptionLogItem)} for each item in the input.
     *
     * @param items the items to be logged.
     * @return self.
     */
    public ResultMarker logExceptions(final Collection<ExceptionLogItem> items) {
        // Each item runs through log(ExceptionLogItem) with its own pair of hooks, and a null
        // element is skipped by that method. A null or empty collection fires no hooks.
        if (items != null && !items.isEmpty()) {
            for (final ExceptionLogItem item : items) {
                log(item);
            }
        }
        return this;
    }

    /**
     * Logs the capture of the front side of the document together with its image.
     *
     * @param vizCapture the VIZCapture to be logged.
     * @param vizImage the image of the capture.
     * @param isCaptureSuccess the flag to set on the capture request.
     * @param mrzOcrConfidence the values to set on the MRZ OCR result of the capture.
     * @return self.
     */
    public ResultMarker logFront(
            final VIZCapture vizCapture, final VIZImage vizImage, final boolean isCaptureSuccess,
            final float[] mrzOcrConfidence) {
        // A null capture returns before any hook. A null image is still stored in the model, but
        // projectImage then skips the log projection, so the confidence scores are stored only if
        // an earlier call created an OCR result.
        if (vizCapture == null) {
            return this;
        }
        try {
            beforeChange();
            getInitVizModel().setFront(vizCapture);
            getInitVizImages().setFrontVizImage(vizImage);

            final ScanSide side = ScanSide.FRONT;
            projectImage(side, vizCapture, vizImage);
            setVizCaptureFlag(side, isCaptureSuccess);
            setVizCaptureFloats(side, mrzOcrConfidence);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in logFront(VIZCapture, mrz)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Writes the model APICall, null included, into the session's API metadata slot chosen by the
    // selector. A null selector does nothing, and other selector values throw and are logged.
    void logModel(final MetadataOperation apiCallSelector, final APICall apiCall) {
        if (apiCallSelector == null) {
            return;
        }
        try {
            // The switch runs only after the null check, because switching on a null enum throws.
            switch (apiCallSelector) {
                case METADATA_GET_DOCUMENT_INFO:
                    getInitAPIMetadataModel().setGetDocumentInfo(apiCall);
                    break;
                case METADATA_GET_DEVICE_INFO:
                    getInitAPIMetadataModel().setGetDeviceInfo(apiCall);
                    break;
                default:
                    throw new IllegalStateException(UNKNOWN_METHOD);
            }
        } catch (final Exception e) {
            log(Level.SEVERE,
                    "void logModel(final APICallSelector apiCallSelector, final nl.galtatia.mrtd.model.api.APICall"
                            + " apiCall)",
                    e);
        }
    }

    /**
     * Log an access control attempt.
     *
     * @param accessControlPriority the {@link MRTDConfiguration.AccessControlPriority} used for this attempt.
     * @param extendedLengthEnabled a flag indicating whether extended length APDUs were used.
     * @param timestamp the timestamp of this attempt in milliseconds.
     * @param attempt the number of this attempt.
     * @return self.
     */
    public ResultMarker logNFCAttempt(
            final MRTDConfiguration.AccessControlPriority accessControlPriority, final Boolean extendedLengthEnabled,
            final Long timestamp, final Integer attempt) {
        // Appends the attempt to both trees between one pair of hooks. Each helper catches its own
        // exceptions, so one tree can receive the attempt when the other fails.
        beforeChange();
        logNFCModelAttempt(accessControlPriority, extendedLengthEnabled, timestamp);
        logNFCReadIDAnalyticsAttempt(accessControlPriority, extendedLengthEnabled, timestamp, attempt);
        afterChange();
        return this;
    }

    /**
     * Log the NFC battery status.
     *
     * @param lowPowerMode indicates if the device is put into power-saving mode
     * @param batteryLevel the battery level
     * @return self.
     */
    public ResultMarker logNFCBatteryStatus(final boolean lowPowerMode, final float batteryLevel) {
        // The battery state goes to the log tree only.
        try {
            beforeChange();
            final NfcLog nfc = getInitNFC();
            nfc.setBatterySavingOrLowPowerMode(lowPowerMode);
            nfc.setBatteryLevel(batteryLevel);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in logNFCBatteryStatus(boolean, float)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    /**
     * Log an NFC communication status code. The status codes should be grouped by the same value.
     *
     * @param readerPhase the {@code NFCReaderPhase} for which this code was received.
     * @param statusCode an integer value of the 16 bit Smart Card status code.
     * @param amount how many times this status code was received in the current {@code NFCReaderPhase}
     * @return an updated {@code ReadCallback}
     */
    public ResultMarker logNFCCommunicationStatusCode(
            final MetricCategory readerPhase, final int statusCode, final int amount) {
        // Validation runs before beforeChange. Each rejected input is recorded as a SEVERE
        // exception and returned, but the finally block still fires afterChange. Accepted inputs
        // are a non-null phase, a status from 0 to 0xFFFF (65535) and an amount of at least 1.
        try {
            if (readerPhase == null) {
                return log(Level.SEVERE, new NullPointerException(ReadCallback.NULL_PHASE));
            }
            if (statusCode < 0) {
                return log(Level.SEVERE,
                        new IllegalArgumentException(String.format("statuscode is negative: %d", statusCode)));
            }
            if (amount < 1) {
                return log(Level.SEVERE,
                        new IllegalArgumentException(String.format("count is negative: %d", amount)));
            }
            if (statusCode > 0xFFFF) {
                return log(Level.SEVERE,
                        new IllegalArgumentException(String.format("statusCode is >65535:  %d", statusCode)));
            }

            // The code is rendered as upper-case hex and passed to leftPad with width 4 and '0'.
            // For 0x9000 (36864) the hex is already "9000".
            final String statusCodeString = projectionSupport
                    .leftPad(Integer.toHexString(statusCode).toUpperCase(), 4, '0');
            // The hook fires only after validation, so rejected inputs never reach beforeChange
            // through this path.
            beforeChange();

            final List statusCodeCounts = getStatusCodeCountsOfPhase(readerPhase);
            final List nfcStatusCodeCounts = nfcModelCommunicationStatusCodeCountsOfPhase(readerPhase);
            // The first code in a phase starts a new entry in both lists. This return inside the
            // try still passes through finally, so afterChange runs.
            if (statusCodeCounts.isEmpty()) {
                statusCodeCounts.add(NfcStatusCodeCount.create(statusCodeString, amount));
                nfcStatusCodeCounts.add(new NFCCommunicationStatusCodeCount(amount, statusCodeString));
                return this;
            }

            final NfcStatusCodeCount logLastStatusCodeCount = (NfcStatusCodeCount) statusCodeCounts
                    .get(statusCodeCounts.size() - 1);
            // The model list is read at its own last index, so the two lists may differ in length.
            final NFCCommunicationStatusCodeCount modelLastStatusCodeCount = nfcStatusCodeCounts.isEmpty() ? null
                    : (NFCCommunicationStatusCodeCount) nfcStatusCodeCounts.get(nfcStatusCodeCounts.size() - 1);
            // Consecutive reports of the same code merge into the last entry, and a different code
            // starts a new one, so the lists are sequences of runs rather than totals per code.
            // Example: 9000×2, then 9000×3, then 6A82×1 gives [9000:5, 6A82:1].
            if (!logLastStatusCodeCount.getStatusCode().equals(statusCodeString)) {
                statusCodeCounts.add(NfcStatusCodeCount.create(statusCodeString, amount));
                nfcStatusCodeCounts.add(new NFCCommunicationStatusCodeCount(amount, statusCodeString));
                return this;
            }
            int logAmount = logLastStatusCodeCount.getCount();
            logLastStatusCodeCount.setCount(logAmount + amount);
            // The model list is matched on its own. If it is empty or its last entry has a
            // different code, the amount starts a new model entry instead of being added.
            if (modelLastStatusCodeCount == null || !statusCodeString.equals(modelLastStatusCodeCount.getStatusCode())) {
                nfcStatusCodeCounts.add(new NFCCommunicationStatusCodeCount(amount, statusCodeString));
            } else {
                int modelAmount = modelLastStatusCodeCount.getCount();
                modelLastStatusCodeCount.setCount(modelAmount + amount);
            }

        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in logNFCCommunicationStatusCode(NFCReaderPhase,int, int)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    /**
     * Log the time to find an NFC document.
     *
     * @param findTime the time in milliseconds.
     * @return self.
     */
    public ResultMarker logNFCFindTime(final long findTime) {
        // Stores the find time in both trees, replacing any earlier value.
        try {
            beforeChange();
            getInitNFC().setFindTime(findTime);
            getInitNFCModel().setFindTime(findTime);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in logNFCFindTime(long)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // The model attempt records the priority, the extended-length flag and the timestamp, but not
    // the attempt number. It is appended directly to the list returned by
    // getInitNFCModel().getAttempts().
    void logNFCModelAttempt(
            final MRTDConfiguration.AccessControlPriority accessControlPriority, final Boolean extendedLengthEnabled,
            final Long timestamp) {
        try {
            final NFCAttempt accessControlAttempt = new NFCAttempt(accessControlPriority, extendedLengthEnabled,
                    timestamp);
            final List attempts = getInitNFCModel().getAttempts();
            attempts.add(accessControlAttempt);
        } catch (final Exception e) {
            log(Level.SEVERE,
                    "logNFCModelAttempt(final String accessControlPriority, final Boolean extendedLengthEnabled, "
                            + "final Long timestamp)",
                    e);
        }
    }

    // The log attempt also carries the attempt number, which overwrites the NfcLog's readAttempts,
    // so the counter shows the last reported number rather than the list size. The priority is
    // stored by its enumName.
    void logNFCReadIDAnalyticsAttempt(
            final MRTDConfiguration.AccessControlPriority accessControlPriority, final Boolean extendedLengthEnabled,
            final Long timestamp, final Integer attempt) {
        try {
            final NfcAttempt aca = NfcAttempt
                    .create(projectionSupport.enumName(accessControlPriority), extendedLengthEnabled, timestamp,
                            attempt);
            final NfcLog nfc = getInitNFC();
            nfc.setReadAttempts(attempt);
            nfc.getAttempts().add(aca);
        } catch (final Exception e) {
            log(Level.SEVERE,
                    "void logNFCReadIDAnalyticsAttempt(final nl.galtatia.mrtd.model.MRTDConfiguration.AccessControlPriority accessControlPriority, final Boolean extendedLengthEnabled, final Long timestamp)",
                    e);
        }
    }

    /**
     * Log the time to read out an NFC document.
     *
     * @param readTime the time in milliseconds.
     * @return self.
     */
    public ResultMarker logNFCReadTime(final long readTime) {
        // Stores the read time in both trees, replacing any earlier value.
        try {
            beforeChange();
            getInitNFC().setReadTime(readTime);
            getInitNFCModel().setReadTime(readTime);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in logNFCReadTime(long)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    /**
     * Log whether abnormal patterns were detected for NFC.
     *
     * @param abnormalPatternDetected {@code true} if an abnormal pattern was detected.
     * @return self
     */
    public ResultMarker logNFCServiceAbnormalPatternDetected(final boolean abnormalPatternDetected) {
        // The abnormal-pattern flag goes to the log tree only.
        try {
            beforeChange();
            getInitNFC().setNfcServiceAbnormalPatternDetected(abnormalPatternDetected);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in logNFCServiceAbnormalPatternDetected(boolean)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    /**
     * Log the tag info a tag.
     *
     * @param technologies the list of supported technologies.
     * @param nfcA indicator if type A is supported.
     * @param nfcB indicator if type B is supported.
     * @param readAttempts the number of read attempts.
     * @return self
     */
    public ResultMarker logNFCTagInfo(
            final List<String> technologies, final boolean nfcA, final boolean nfcB, final int readAttempts) {
        // Writes the tag details to both trees. The model receives the list itself and the log
        // gets an array copy. On the log side, readAttempts is also written by logNFCAttempt, so
        // whichever call comes last wins.
        try {
            beforeChange();
            final NFC nfc = getInitNFCModel();
            nfc.setTagTechnology(technologies);
            nfc.setNFCTypeA(nfcA);
            nfc.setNFCTypeB(nfcB);
            nfc.setReadAttempts(readAttempts);
            final NfcLog logNFC = getInitNFC();
            logNFC.setTagTechnology(technologies.toArray(new String[0]));
            logNFC.setNFCTypeA(nfcA);
            logNFC.setNFCTypeB(nfcB);
            logNFC.setReadAttempts(readAttempts);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in logNFCTagInfo()", e);
        } finally {
            afterChange();
        }
        return this;
    }

    /**
     * Log whether the fallback from extended length APDUs to short length APDUs was triggered.
     *
     * @param extendedLengthFallbackTriggered indicates if the fallback was triggered.
     * @return self
     */
    public ResultMarker logNFCextendedLengthFallbackTriggered(final boolean extendedLengthFallbackTriggered) {
        // Sets the fallback flag in both trees, creating their NFC nodes if needed.
        try {
            beforeChange();
            final NfcLog nfc = getInitNFC();
            final NFC modelNFC = getInitNFCModel();
            nfc.setExtendedLengthFallbackTriggered(extendedLengthFallbackTriggered);
            modelNFC.setExtendedLengthFallbackTriggered(extendedLengthFallbackTriggered);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in logNFCextendedLengthFallbackTriggered(boolean)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    /**
     * Log the OCR model version that is used.
     *
     * @param version the version of the model.
     * @return self.
     */
    public ResultMarker logOCRModelVersion(final String version) {
        // Only the log-side library gets the version. No beforeChange fires here, but afterChange
        // runs from finally.
        try {
            getInitLib().setOCRModelVersion(version);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in logOCRModelVersion()", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Log-side counterpart of logModel. The APICall is first projected by mapApiCall, and an
    // absent projection stores nothing.
    void logReadIDAnalytics(final MetadataOperation apiCallSelector, final APICall apiCall) {
        if (apiCallSelector == null) {
            return;
        }
        try {
            final OptionalObject optionalCallData = miscProjector.mapApiCall(apiCall);
            if (!optionalCallData.isPresent()) {
                return;
            }
            final ApiCallLog callData = (ApiCallLog) optionalCallData.get();
            switch (apiCallSelector) {
                case METADATA_GET_DOCUMENT_INFO:
                    getInitAPIMetadata().setGetDocumentInfo(callData);
                    break;
                case METADATA_GET_DEVICE_INFO:
                    getInitAPIMetadata().setGetDeviceInfo(callData);
                    break;
                default:
                    throw new IllegalStateException(UNKNOWN_METHOD);
            }
        } catch (final Exception e) {
            log(Level.SEVERE,
                    "void logReadIDAnalytics(final APICallSelector apiCallSelector, final nl.galtatia.mrtd.model.api"
                            + ".APICall apiCall)",
                    e);
        }
    }

    /**
     * Log the timestamp when a tag is found.
     *
     * @return self
     */
    public ResultMarker logTagFound() {
        // The clock is read before beforeChange, so time spent in the hook is not part of the
        // stamp. The log tree keeps an array that toLongArray rebuilds from the new value and the
        // old array, while the model list is appended to.
        try {
            final long tagFound = System.currentTimeMillis();
            beforeChange();
            final NfcLog nfc = getInitNFC();
            final NFC modelNFC = getInitNFCModel();
            nfc.setTagFoundTimestamps(projectionSupport.toLongArray(tagFound, nfc.getTagFoundTimestamps()));
            modelNFC.getTagFoundTimestamps().add(tagFound);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in logTagFound()", e);
        } finally {
            afterChange();
        }
        return this;
    }

    /**
     * Log the timestamp when a tag is lost.
     *
     * @return self
     */
    public ResultMarker logTagLost() {
        // Mirrors logTagFound for tag-lost stamps, with the same order of clock read and hook.
        try {
            final long tagLost = System.currentTimeMillis();
            beforeChange();
            final NfcLog nfc = getInitNFC();
            final NFC modelNFC = getInitNFCModel();
            nfc.setTagLostTimestamps(projectionSupport.toLongArray(tagLost, nfc.getTagLostTimestamps()));
            modelNFC.getTagLostTimestamps().add(tagLost);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in logTagLost()", e);
        } finally {
            afterChange();
        }
        return this;
    }

    /**
     * Log the tag technologies a tag supports.
     *
     * @param technologies the list of supported technologies.
     * @return self
     */
    public ResultMarker logTagTechnologies(final String[] technologies) {
        // Null or empty arrays change nothing, but afterChange still fires from finally. The
        // strings kept by nonEmptyStrings are sorted and replace the log array, while the model
        // list is appended to, so repeated calls accumulate entries in the model only. Example: if
        // both are kept, {"NfcA", "IsoDep"} is stored as {"IsoDep", "NfcA"}.
        try {
            if (technologies != null && technologies.length != 0) {
                final OptionalObject technologyList = projectionSupport.nonEmptyStrings((Object[]) technologies);
                if (!technologyList.isPresent()) {
                    return this;
                }
                // The optional holds a list of strings; it is copied into an array so that sorting
                // does not reorder that list.
                final List<String> technologyList2 = (List<String>) technologyList.get();
                final String[] technologiesToLog = technologyList2
                        .toArray(new String[technologyList2.size()]);
                Arrays.sort(technologiesToLog);
                beforeChange();
                getInitNFC().setTagTechnology(technologiesToLog);
                final List<String> modelTechnologies = getInitNFCModel().getTagTechnology();
                Collections.addAll(modelTechnologies, technologiesToLog);
            }
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in logTagTechnologies(String[])", e);
        } finally {
            afterChange();
        }
        return this;
    }

    /**
     * Log if the extendedLength APDU fallback is supported.
     *
     * @param support {@code true} if the extendedLength APDU fallback is supported.
     *                {@code false} when not supported.
     * @return self
     */
    public ResultMarker logextendedLengthAPDUFallbackSupport(final Boolean support) {
        // Null support fires only afterChange; otherwise the flag goes into both metadata objects.
        if (support == null) {
            afterChange();
            return this;
        }
        try {
            beforeChange();
            getInitDocumentMetadataModel().setExtendedLengthAPDUFallbackSupport(support);
            getInitDocumentMetadata().setExtendedLengthAPDUFallbackSupport(support);
        } catch (final Exception e) {
            log(Level.SEVERE, "Exception in logextendedLengthAPDUFallbackSupport(boolean)", e);
        } finally {
            afterChange();
        }
        return this;
    }

    // Creates the model counts holder before checking the phase. A null phase is logged and yields
    // Collections.emptyList(), which is immutable, so appending to it would throw.
    List<NFCCommunicationStatusCodeCount> nfcModelCommunicationStatusCodeCountsOfPhase(
            final MetricCategory readerPhase) {
        final NFCCommunicationStatusCodeCounts nfcStatusCodeCounts = getInitNFCModelCommunicationStatusCodeCounts();
        if (readerPhase == null) {
            log(Level.SEVERE, new IllegalArgumentException(ReadCallback.NULL_PHASE));
            return Collections.emptyList();
        }

        return nfcStatusCodeCountsOfPhase(readerPhase, nfcStatusCodeCounts);
    }

    /**
     * Project an image to the log.
     *
     * @param side the VIZ source of the image.
     * @param vizCapture the VIZCapture to be projected.
     * @param vizImage the VIZImage to be projected.
     */
    public void projectImage(final ScanSide side, final VIZCapture vizCapture, final VIZImage vizImage) {
        // A null side or null image returns without projecting. Otherwise fillVizCapture fills the
        // side's log VizCapture, created if needed, from the model capture and the image's OCR
        // session, and its optional result is discarded. Quality criteria and features are then
        // converted onto the side's CaptureResult, and an absent conversion stores null.
        if (side == null) {
            return;
        }
        if (vizImage == null) {
            return;
        }
        vizProjector.fillVizCapture(vizCapture, vizImage.getVIZOCRSession(), getInitVizCapture(side)).orNull();

        // The result is created here if missing, so quality criteria and features land even when
        // fillVizCapture did not set a result.
        final CaptureResult vizCaptureResult = getInitVIZCaptureResult(side);
        vizCaptureResult.setQualityCriteria(
                (QualityCriteria2) vizProjector.convertQualityCriteria(vizImage.getQualityCriteria()).orNull());
        vizCaptureResult.setFeatures((Features2) vizProjector.convertFeatures(vizImage.getFeatures()).orNull());
    }

    /**
     * Set the LogMessage.
     *
     * @param logMessage the new LogMessage.
     */
    void setLogMessage(final LogMessage logMessage) {
        // Replaces the message without firing hooks. The next getInit helper builds on the new
        // value, or creates a message if it is null.
        this.logMessage = logMessage;
    }

    /**
     * Set the logger.
     *
     * @param logger the new logger. Cannot be {@code null}.
     */
    @SuppressWarnings("WeakerAccess")
    protected void setLogger(final Logger logger) {
        // Null is rejected because the hook wrappers and error paths call logger without a null
        // check.
        if (logger == null) {
            throw new NullPointerException("Logger should not be null");
        }
        this.logger = logger;
    }

    /**
     * Sets the {@code ReadIDSession} used to build up the logs.
     *
     * @param readIDSession the ReadIDSession.
     */
    @SuppressWarnings("WeakerAccess")
    public void setReadIDSession(final ReadIDSession readIDSession) {
        // Null is allowed. getInitReadIDSession then creates a fresh session on the next model
        // write, while log(Level, ...) and log(ExceptionLogItem) skip the model until a session
        // exists.
        this.readIDSession = readIDSession;
    }

    // Message used when a status-code call arrives without a phase.
    private static final String NULL_PHASE = "readerPhase is null";

    // Message thrown for selector values outside the two metadata cases.
    private static final String UNKNOWN_METHOD = "unknown method";

    // Prefix of the checkNonNegative messages, followed by the phase name.
    private static final String PHASE = "Phase ";

    // Message thrown by the metrics switch for phases outside its four cases.
    private static final String UNKNOWN_PHASE = "Unknown Reader phase in logging.";

    private static final String UNKNOWN_VIZ_KIND = "Unknown VIZ kind";
}
