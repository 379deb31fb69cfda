package nl.galtatia.logging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.galtatia.logging.data.ApiCallLog;
import nl.galtatia.logging.data.App2;
import nl.galtatia.logging.data.Dimension2;
import nl.galtatia.logging.data.DeviceInfo2;
import nl.galtatia.logging.data.DocumentMetadata2;
import nl.galtatia.logging.data.LibraryInfo;
import nl.galtatia.logging.data.MRTDConfiguration2;
import nl.galtatia.logging.data.MRTDConfigurationPreferences2;
import nl.galtatia.logging.data.NfcLog;
import nl.galtatia.logging.data.NfcAttempt;
import nl.galtatia.logging.data.NfcStatusCodeCount;
import nl.galtatia.logging.data.NfcStatusCodeCounts;
import nl.galtatia.logging.data.NfcPerformanceMetric;
import nl.galtatia.logging.data.NfcPerformanceMetrics;
import nl.galtatia.logging.data.OcrConfiguration;
import nl.galtatia.mrtd.model.App;
import nl.galtatia.mrtd.model.ChipType;
import nl.galtatia.mrtd.model.DeviceInfo;
import nl.galtatia.mrtd.model.Dimension;
import nl.galtatia.mrtd.model.DocumentMetadata;
import nl.galtatia.mrtd.model.Lib;
import nl.galtatia.mrtd.model.MRTDConfiguration;
import nl.galtatia.mrtd.model.MRTDConfigurationPreferences;
import nl.galtatia.mrtd.model.NFC;
import nl.galtatia.mrtd.model.NFCAttempt;
import nl.galtatia.mrtd.model.NFCCommunicationStatusCodeCount;
import nl.galtatia.mrtd.model.NFCCommunicationStatusCodeCounts;
import nl.galtatia.mrtd.model.NFCPerformanceMetric;
import nl.galtatia.mrtd.model.NFCPerformanceMetrics;
import nl.galtatia.mrtd.model.OCRConfiguration;
import nl.galtatia.mrtd.model.api.APICall;

/**
 * Conversion methods for mapping between the classes in two different versions of the NFCLog
 * data model and between different representations of collections.
 *
 * Mapping methods have a null-safe return object with an orNull() method for convenience.
 */
public class ModelConverter {
    /**
     * Used for the value-level conversions: enum names, primitive long and String arrays, and the
     * FID set.
     */
    private final FieldConverter valueConverter;

    /**
     * Holder class: INSTANCE is built when getInstance first touches it. The JVM's class
     * initialization makes that happen once, even when the first calls run concurrently.
     */
    private static abstract class InstanceHolder {
        static final ModelConverter INSTANCE = new ModelConverter(FieldConverter.getInstance());
    }

    /**
     * Package-private, so code in this package can supply its own FieldConverter. getInstance
     * always returns the shared instance built with FieldConverter.getInstance().
     */
    ModelConverter(FieldConverter valueConverter) {
        this.valueConverter = valueConverter;
    }

    /**
     * @return the only instance
     */
    public static ModelConverter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Adds the converted attempts to the log, or copies the read attempts value when there are
     * no attempts.
     *
     * @param nfc The nfc object from which to take the attempts.
     * @param nfcLog The model object to which to add the attempts.
     */
    public void mapReadAttempts(NFC nfc, NfcLog nfcLog) {
        // Attempts and the read attempts count are exclusive. The count is copied only when there
        // are no attempts, and attempts are appended without touching the count.
        List<NFCAttempt> attempts = nfc.getAttempts();
        if (attempts == null) {
            nfcLog.setReadAttempts(nfc.getReadAttempts());
        } else {
            if (attempts.isEmpty()) {
                nfcLog.setReadAttempts(nfc.getReadAttempts());
            } else {
                // Appends to any attempts already in the log, so mapping the same NFC twice into
                // one log duplicates them. A null list is first replaced by a new list stored in
                // the log.
                List<NfcAttempt> dummy = nfcLog.getAttempts();
                if (dummy == null) {
                    dummy = new ArrayList<>();
                    nfcLog.setAttempts(dummy);
                }
                for (NFCAttempt attempt : attempts) {
                    // addAttempt skips null entries, so the log may hold fewer attempts than the
                    // source list.
                    addAttempt(attempt, dummy);
                }
            }
        }
    }

    /**
     * @param nfc The mrtd model object from which to take the performance metrics.
     * @param nfcLog The logging model object to which to map the performance metrics.
     */
    public void mapPerformanceMetrics(NFC nfc, NfcLog nfcLog) {
        // Absent metrics and metrics whose four categories are all null both clear the log's
        // metrics.
        NFCPerformanceMetrics metrics = nfc.getNfcPerformanceMetrics();
        if (metrics == null) {
            nfcLog.setNfcPerformanceMetrics(null);
        } else if (metrics.getAccessControl() == null && metrics.getLdsBuffering() == null && metrics.getVerification() == null && metrics.getDocument() == null) {
            nfcLog.setNfcPerformanceMetrics(null);
        } else {
            // Fills the metrics object the log holds, creating and storing one when missing. Each
            // category the source lacks is set to null.
            NfcPerformanceMetrics dummy = nfcLog.getNfcPerformanceMetrics();
            if (dummy == null) {
                dummy = new NfcPerformanceMetrics();
                nfcLog.setNfcPerformanceMetrics(dummy);
            }
            dummy.setAccessControl((NfcPerformanceMetric) mapPerformanceMetric(metrics.getAccessControl()).orNull());
            dummy.setLdsBuffering((NfcPerformanceMetric) mapPerformanceMetric(metrics.getLdsBuffering()).orNull());
            dummy.setVerification((NfcPerformanceMetric) mapPerformanceMetric(metrics.getVerification()).orNull());
            dummy.setDocument((NfcPerformanceMetric) mapPerformanceMetric(metrics.getDocument()).orNull());
        }
    }

    /**
     * Convert a collection to an array.
     *
     * @param nfc The nfc object from which to take the collection.
     * @param nfcLog The model object to which to add the array.
     */
    public void mapTagFoundTimestamps(NFC nfc, NfcLog nfcLog) {
        // Null or empty input returns without writing, so any timestamps already in the log stay
        // as they were.
        List<Long> timestamps = nfc.getTagFoundTimestamps();
        if (timestamps == null) {
            return;
        } else if (timestamps.isEmpty()) {
            return;
        }
        long[] array = valueConverter.toPrimitiveLongs(timestamps);
        // Sorted ascending, so the order no longer depends on the source list; for example [300,
        // 100, 200] becomes [100, 200, 300].
        Arrays.sort(array);
        nfcLog.setTagFoundTimestamps(array);
    }

    /**
     * Convert a collection to an array.
     *
     * @param nfc The nfc object from which to take the collection.
     * @param nfcLog The model object to which to add the array.
     */
    public void mapTagLostTimestamps(NFC nfc, NfcLog nfcLog) {
        // Same rules as mapTagFoundTimestamps: nothing is written for null or empty input, and the
        // stored array is sorted ascending.
        List<Long> timestamps = nfc.getTagLostTimestamps();
        if (timestamps == null) {
            return;
        } else if (timestamps.isEmpty()) {
            return;
        }
        long[] array = valueConverter.toPrimitiveLongs(timestamps);
        Arrays.sort(array);
        nfcLog.setTagLostTimestamps(array);
    }

    /**
     * Convert a collection to an array.
     *
     * @param nfc The nfc object from which to take the collection.
     * @param nfcLog The model object to which to add the array.
     */
    public void mapTagTechnologies(NFC nfc, NfcLog nfcLog) {
        // Nothing is written for null or empty input. Otherwise the names are stored in natural
        // String order, so ["NfcB", "IsoDep"] becomes ["IsoDep", "NfcB"].
        List<String> technologies = nfc.getTagTechnology();
        if (technologies == null) {
            return;
        } else if (technologies.isEmpty()) {
            return;
        }
        String[] array = valueConverter.toStringArray(technologies);
        Arrays.sort(array);
        nfcLog.setTagTechnology(array);
    }

    /**
     * @param nfcLog The logging model object.
     * @return The existing or newly created status code counts of the log.
     */
    NfcStatusCodeCounts getOrCreateCounts(NfcLog nfcLog) {
        // Creates and stores a new counts object when missing, so later calls return that same
        // instance.
        NfcStatusCodeCounts counts = nfcLog.getNfcCommunicationStatusCodeCounts();
        if (counts == null) {
            counts = new NfcStatusCodeCounts();
            nfcLog.setNfcCommunicationStatusCodeCounts(counts);
        }
        return counts;
    }

    /**
     * @param nfc The NFC object of the mrtd model.
     * @return The created or existing instance of status code counts in the nfc.
     */
    NFCCommunicationStatusCodeCounts getOrCreateStatusCodeCounts(NFC nfc) {
        // Writes to the source nfc when it has no counts, so callers see a fresh counts object on
        // the model afterwards.
        NFCCommunicationStatusCodeCounts counts = nfc.getNfcCommunicationStatusCodeCounts();
        if (counts == null) {
            counts = new NFCCommunicationStatusCodeCounts();
            nfc.setNfcCommunicationStatusCodeCounts(counts);
        }
        return counts;
    }

    /**
     * @param nfc The NFC object of the mrtd model.
     * @param nfcLog The logging model object of the NFC log.
     */
    void mapStatusCodeCounts(NFC nfc, NfcLog nfcLog) {
        // Absent counts, or counts whose four lists are all null or empty, clear the log's counts.
        NFCCommunicationStatusCodeCounts counts = nfc.getNfcCommunicationStatusCodeCounts();
        if (counts == null) {
            nfcLog.setNfcCommunicationStatusCodeCounts(null);
        } else if (isNullOrEmpty(counts.getAccessControl()) && isNullOrEmpty(counts.getLdsBuffering()) && isNullOrEmpty(counts.getVerification()) && isNullOrEmpty(counts.getDocument())) {
            nfcLog.setNfcCommunicationStatusCodeCounts(null);
        } else {
            // The log's counts object is reused if present. A null source list stays null, while
            // an empty one becomes an empty list, because toStatusCodeCounts returns empty only
            // for null.
            NfcStatusCodeCounts dummy = getOrCreateCounts(nfcLog);
            // Unchecked cast: when present, toStatusCodeCounts always wraps a
            // List<NfcStatusCodeCount>.
            dummy.setAccessControl((List<NfcStatusCodeCount>) toStatusCodeCounts(counts.getAccessControl()).orNull());
            dummy.setLdsBuffering((List<NfcStatusCodeCount>) toStatusCodeCounts(counts.getLdsBuffering()).orNull());
            dummy.setVerification((List<NfcStatusCodeCount>) toStatusCodeCounts(counts.getVerification()).orNull());
            dummy.setDocument((List<NfcStatusCodeCount>) toStatusCodeCounts(counts.getDocument()).orNull());
        }
    }

    /**
     * @param dimensions The list to convert.
     * @return If the input was null or empty the result is OptionalObject.empty. Otherwise a
     * OptionalObject that wraps the sorted array. Duplicate entries will be discarded. Null entries
     * will also be discarded.
     */
    public OptionalObject mapDimensions(Collection<Dimension> dimensions) {
        // Null, empty and all-null inputs all give OptionalObject.empty(), never a zero-length
        // array.
        if (dimensions == null) {
            return OptionalObject.empty();
        } else if (dimensions.isEmpty()) {
            return OptionalObject.empty();
        }
        // Deduplication relies on Dimension2 equals and hashCode; for example [640x480, 640x480,
        // null] yields one element.
        Set<Dimension2> dummy = new HashSet<>();
        for (Dimension dim : dimensions) {
            if (dim == null) {
                continue;
            }
            Dimension2 converted = Dimension2.create(dim.getWidth(), dim.getHeight());
            dummy.add(converted);
        }
        if (dummy.isEmpty()) {
            return OptionalObject.empty();
        } else {
            // HashSet order is unspecified, so sorting makes the result stable. Arrays.sort on
            // objects needs Dimension2 to be Comparable, otherwise it throws ClassCastException.
            Dimension2[] array = dummy.toArray(new Dimension2[dummy.size()]);
            Arrays.sort(array);
            return OptionalObject.of(array);
        }
    }

    /**
     * @param list A list collection, possibly null.
     * @return An OptionalObject wrapping a list of the converted non-null entries, or
     * OptionalObject.empty() if the list was null.
     */
    public OptionalObject toStatusCodeCounts(List<NFCCommunicationStatusCodeCount> list) {
        // Unlike mapDimensions, an empty or all-null list gives a present, empty list; only null
        // gives OptionalObject.empty().
        if (list == null) {
            return OptionalObject.empty();
        }
        List<NfcStatusCodeCount> dummy = new ArrayList<>();
        for (NFCCommunicationStatusCodeCount count : list) {
            if (count == null) {
                continue;
            }
            NfcStatusCodeCount converted = NfcStatusCodeCount.create(count.getStatusCode(), count.getCount());
            dummy.add(converted);
        }
        return OptionalObject.of(dummy);
    }

    /**
     * @param app An nullable object from the mrtd model.
     * @return An OptionalObject that wraps an object from the logging data model.
     */
    public OptionalObject mapApp(App app) {
        // A fresh App2 is created on every call, so results are never shared between callers.
        return mapAppTo(app, new App2());
    }

    /**
     * @param app An nullable object from the mrtd model.
     * @param app2 An object from the logging data model.
     * @return The second parameter wrapped in an OptionalObject, or OptionalObject.empty() if
     * either parameter was null.
     */
    public OptionalObject mapAppTo(App app, App2 app2) {
        if (app == null) {
            return OptionalObject.empty();
        }
        if (app2 == null) {
            return OptionalObject.empty();
        }
        // Source fields are copied as they are, nulls included, overwriting whatever app2 held.
        app2.setAppVersion(app.getAppVersion());
        app2.setCustomerName(app.getCustomerName());
        app2.setPackageName(app.getPackageName());
        return OptionalObject.of(app2);
    }

    /**
     * @param deviceInfo An nullable object from the mrtd model.
     * @return An OptionalObject that wraps an object from the logging data model.
     */
    public OptionalObject mapDeviceInfo(DeviceInfo deviceInfo) {
        return mapDeviceInfoTo(deviceInfo, new DeviceInfo2());
    }

    /**
     * @param deviceInfo An nullable object from the mrtd model.
     * @param deviceInfo2 An object from the logging data model.
     * @return The second parameter wrapped in an OptionalObject, or OptionalObject.empty() if
     * either parameter was null.
     */
    public OptionalObject mapDeviceInfoTo(DeviceInfo deviceInfo, DeviceInfo2 deviceInfo2) {
        if (deviceInfo == null) {
            return OptionalObject.empty();
        }
        if (deviceInfo2 == null) {
            return OptionalObject.empty();
        }
        // Copied as they are, nulls included; no defaults are filled in.
        deviceInfo2.setBrand(deviceInfo.getBrand());
        deviceInfo2.setExtendedLengthApduSupported(deviceInfo.getExtendedLengthApduSupported());
        deviceInfo2.setManufacturer(deviceInfo.getManufacturer());
        deviceInfo2.setMaxTransceiveLength(deviceInfo.getMaxTransceiveLength());
        deviceInfo2.setModel(deviceInfo.getModel());
        deviceInfo2.setOSVersion(deviceInfo.getOSVersion());
        deviceInfo2.setPlatform(deviceInfo.getPlatform());
        return OptionalObject.of(deviceInfo2);
    }

    /**
     * @param details An nullable object from the mrtd model.
     * @return An OptionalObject that wraps an object from the logging data model.
     */
    public OptionalObject mapDimension(Dimension details) {
        if (details == null) {
            return OptionalObject.empty();
        }
        return OptionalObject.of(Dimension2.create(details.getWidth(), details.getHeight()));
    }

    /**
     * @param doc An nullable object from the mrtd model.
     * @return An OptionalObject that wraps an object from the logging data model.
     */
    public OptionalObject mapDocumentMetadata(DocumentMetadata doc) {
        // Checks null before allocating, so no DocumentMetadata2 is created for absent input. The
        // result otherwise matches mapDocumentMetadataTo.
        if (doc == null) {
            return OptionalObject.empty();
        }
        return mapDocumentMetadataTo(doc, new DocumentMetadata2());
    }

    /**
     * @param doc An nullable object from the mrtd model.
     * @param doc2 An object from the logging data model.
     * @return The second parameter wrapped in an OptionalObject, or OptionalObject.empty() if
     * either parameter was null.
     */
    public OptionalObject mapDocumentMetadataTo(DocumentMetadata doc, DocumentMetadata2 doc2) {
        if (doc == null) {
            return OptionalObject.empty();
        }
        if (doc2 == null) {
            return OptionalObject.empty();
        }
        // Enum fields are stored as their names through the value converter.
        doc2.setAccessControlLimitation(valueConverter.enumName(doc.getAccessControlLimitation()));
        doc2.setExtendedLengthAPDUFallbackSupport(doc.getExtendedLengthAPDUFallbackSupport());
        doc2.setNfcReadLocation(valueConverter.enumName(doc.getNfcReadLocation()));
        doc2.setNfcChipSupport(valueConverter.enumName(doc.getNfcChipSupport()));
        doc2.setSource(valueConverter.enumName(doc.getSource()));
        doc2.setCreationTimestamp(doc.getCreationTimestamp());
        return OptionalObject.of(doc2);
    }

    /**
     * @param lib An nullable object from the mrtd model.
     * @param library An object from the logging data model.
     * @return The second parameter wrapped in an OptionalObject, or OptionalObject.empty() if
     * either parameter was null.
     */
    public OptionalObject mapLib(Lib lib, LibraryInfo library) {
        if (lib == null) {
            return OptionalObject.empty();
        }
        if (library == null) {
            return OptionalObject.empty();
        }
        library.setCoreVersion(lib.getCoreVersion());
        library.setMobileCountryCode(lib.getMobileCountryCode());
        library.setNFCVersion(lib.getNFCVersion());
        library.setOCRVersion(lib.getOCRVersion());
        // Nested configurations absent from lib are set to null on library, replacing any earlier
        // value.
        library.setMRTDConfiguration((MRTDConfiguration2) mapMrtdConfiguration(lib.getMRTDConfiguration()).orNull());
        library.setOCRConfiguration((OcrConfiguration) mapOcrConfiguration(lib.getOCRConfiguration()).orNull());
        library.setMRTDConfigurationPreferences((MRTDConfigurationPreferences2) mapMrtdPreferences(lib.getMRTDConfigurationPreferences()).orNull());
        return OptionalObject.of(library);
    }

    /**
     * @param config An nullable object from the mrtd model.
     * @return An OptionalObject that wraps an object from the logging data model.
     */
    public OptionalObject mapMrtdConfiguration(MRTDConfiguration config) {
        return mapMrtdConfigurationTo(config, new MRTDConfiguration2());
    }

    /**
     * @param config An nullable object from the mrtd model.
     * @param config2 An object from the logging data model.
     * @return The second parameter wrapped in an OptionalObject, or OptionalObject.empty() if
     * either parameter was null.
     */
    public OptionalObject mapMrtdConfigurationTo(MRTDConfiguration config, MRTDConfiguration2 config2) {
        if (config == null) {
            return OptionalObject.empty();
        }
        if (config2 == null) {
            return OptionalObject.empty();
        }
        config2.setAAEnabled(config.getAAEnabled());
        // When toShortSet returns empty, null is stored as the allowed FIDs.
        config2.setAllowedFIDs((int[]) valueConverter.toShortSet(config.getAllowedFIDs()).orNull());
        config2.setBACByDefaultEnabled(config.getBACByDefaultEnabled());
        config2.setClientServerBaseUrl(config.getClientServerBaseUrl());
        config2.setClientServerHttpRetries(config.getClientServerHttpRetries());
        config2.setClientServerHttpWaitPeriod(config.getClientServerHttpWaitPeriod());
        config2.setCSCAKeyStoreType(config.getCSCAKeyStoreTypeName());
        config2.setDebugModeEnabled(config.getDebugModeEnabled());
        config2.setDocumentType(valueConverter.enumName(config.getDocumentType()));
        config2.setDSCSEnabled(config.getDSCSEnabled());
        config2.setEACCAEnabled(config.getEACCAEnabled());
        config2.setExtendedLengthAPDUEnabled(config.getExtendedLengthAPDUEnabled());
        config2.setExtendedLengthMaxBufferBlockSize(config.getExtendedLengthMaxBufferBlockSize());
        config2.setNFCMinimalIsoDepTimeout(config.getNFCMinimalIsoDepTimeout());
        config2.setNFCReaderModePresenceCheckDelay(config.getNFCReaderModePresenceCheckDelay());
        config2.setPACEEnabled(config.getPACEEnabled());
        config2.setAccessControlPriority(valueConverter.enumName(config.getAccessControlPriority()));
        return OptionalObject.of(config2);
    }

    /**
     * @param config An nullable object from the mrtd model.
     * @return An OptionalObject that wraps an object from the logging data model.
     */
    public OptionalObject mapMrtdPreferences(MRTDConfigurationPreferences config) {
        if (config == null) {
            return OptionalObject.empty();
        }
        return mapMrtdPreferencesTo(config, new MRTDConfigurationPreferences2());
    }

    /**
     * @param config An nullable object from the mrtd model.
     * @param config2 An object from the logging data model.
     * @return The second parameter wrapped in an OptionalObject, or OptionalObject.empty() if
     * either parameter was null.
     */
    public OptionalObject mapMrtdPreferencesTo(MRTDConfigurationPreferences config, MRTDConfigurationPreferences2 config2) {
        if (config == null) {
            return OptionalObject.empty();
        }
        if (config2 == null) {
            return OptionalObject.empty();
        }
        config2.setAccessControlPreference(valueConverter.enumName(config.getAccessControlPreference()));
        config2.setExtendedLengthAPDUPreference(valueConverter.enumName(config.getExtendedLengthAPDUPreference()));
        return OptionalObject.of(config2);
    }

    /**
     * @param nfc An nullable object from the mrtd model.
     * @return An OptionalObject that wraps an object from the logging data model.
     */
    public OptionalObject mapNfc(NFC nfc) {
        return mapNfcTo(nfc, new NfcLog());
    }

    /**
     * @param nfc An nullable object from the mrtd model.
     * @param log An object from the logging data model.
     * @return The second parameter wrapped in an OptionalObject, or OptionalObject.empty() if any
     * of the parameters were null.
     */
    public OptionalObject mapNfcTo(NFC nfc, NfcLog log) {
        if (nfc == null) {
            return OptionalObject.empty();
        }
        if (log == null) {
            return OptionalObject.empty();
        }
        // Each call below writes a separate part of the log and none reads these scalars, so their
        // order does not matter.
        log.setFindTime(nfc.getFindTime());
        log.setReadTime(nfc.getReadTime());
        log.setNFCTypeA(nfc.getNFCTypeA());
        log.setNFCTypeB(nfc.getNFCTypeB());
        log.setExtendedLengthFallbackTriggered(nfc.isExtendedLengthFallbackTriggered());
        // Timestamps and technologies are skipped for null or empty input, so a reused log keeps
        // its earlier arrays there.
        mapTagFoundTimestamps(nfc, log);
        mapTagLostTimestamps(nfc, log);
        mapTagTechnologies(nfc, log);

        // The entries
        mapReadAttempts(nfc, log);

        // The performance metrics
        mapPerformanceMetrics(nfc, log);

        // The counts
        mapStatusCodeCounts(nfc, log);
        return OptionalObject.of(log);
    }

    /**
     * @param nfcPerformanceMetric A nullable object.
     * @return A OptionalObject wrapping the converted object or an empty OptionalObject if the
     * parameter was null.
     */
    public OptionalObject mapPerformanceMetric(NFCPerformanceMetric nfcPerformanceMetric) {
        if (nfcPerformanceMetric == null) {
            return OptionalObject.empty();
        }
        return OptionalObject.of(NfcPerformanceMetric.create(nfcPerformanceMetric.getApduEventCount(), nfcPerformanceMetric.getBytesReceived(), nfcPerformanceMetric.getBytesSent(), nfcPerformanceMetric.getDuration(), nfcPerformanceMetric.getMaxCommandAPDUSize(), nfcPerformanceMetric.getMaxResponseAPDUSize(), nfcPerformanceMetric.getReaderStatus()));
    }

    /**
     * @param ocr An nullable object from the mrtd model.
     * @return An OptionalObject that wraps an object from the logging data model.
     */
    public OptionalObject mapOcrConfiguration(OCRConfiguration ocr) {
        return mapOcrConfigurationTo(ocr, new OcrConfiguration());
    }

    /**
     * @param ocr An nullable object from the mrtd model.
     * @param ocr2 An object from the logging data model.
     * @return The second parameter wrapped in an OptionalObject, or OptionalObject.empty() if
     * either parameter was null.
     */
    public OptionalObject mapOcrConfigurationTo(OCRConfiguration ocr, OcrConfiguration ocr2) {
        if (ocr == null) {
            return OptionalObject.empty();
        }
        if (ocr2 == null) {
            return OptionalObject.empty();
        }
        // Allowed sizes are deduplicated and sorted; null is stored when none remain.
        ocr2.setAllowedSizes((Dimension2[]) mapDimensions(ocr.getAllowedSizes()).orNull());
        ocr2.setDefaultCorrectnessCriterionUsed(ocr.getDefaultCorrectnessCriterionUsed());
        ocr2.setDiligence(ocr.getDiligence());
        ocr2.setFocusMode(ocr.getFocusMode());
        ocr2.setScaleMode(ocr.getScaleMode());
        return OptionalObject.of(ocr2);
    }

    /**
     * @param nfcAttempt A nullable object; null is ignored.
     * @param nfcAttempts A nonnull list to which the new attempt needs to be added.
     */
    public void addAttempt(NFCAttempt nfcAttempt, List<NfcAttempt> nfcAttempts) {
        if (nfcAttempt == null) {
            return;
        }
        // Only the priority, the extended length flag and the timestamp come from the source; the
        // fourth value is always null.
        nfcAttempts.add(NfcAttempt.create(valueConverter.enumName(nfcAttempt.getAccessControlPriority()), nfcAttempt.getExtendedLengthEnabled(), nfcAttempt.getTimestamp(), null));
    }

    /**
     * Only duration and timeout are carried over.
     */
    public OptionalObject mapApiCall(APICall call) {
        if (call == null) {
            return OptionalObject.empty();
        }
        //@formatter:off
        return OptionalObject.of(ApiCallLog.create(call.getDuration(), call.getTimeout()));
        //@formatter:on
    }

    public OptionalObject mapChipType(ChipType chipType) {
        if (chipType == null) {
            return OptionalObject.empty();
        }
        // Only null gives an empty result. Any constant not listed here maps to UNKNOWN.
        switch (chipType) {
            case IsoDep:
                return OptionalObject.of(nl.galtatia.logging.data.ChipType.ISO_DEP);
            case MifareClassic:
                return OptionalObject.of(nl.galtatia.logging.data.ChipType.MIFARE_CLASSIC);
            case MifareUltralight:
                return OptionalObject.of(nl.galtatia.logging.data.ChipType.MIFARE_ULTRA_LIGHT);
            case Ndef:
                return OptionalObject.of(nl.galtatia.logging.data.ChipType.NDEF);
            case NdefFormatable:
                return OptionalObject.of(nl.galtatia.logging.data.ChipType.NDEF_FORMATABLE);
            case NfcA:
                return OptionalObject.of(nl.galtatia.logging.data.ChipType.NFC_A);
            case NfcB:
                return OptionalObject.of(nl.galtatia.logging.data.ChipType.NFC_B);
            case NfcBarcode:
                return OptionalObject.of(nl.galtatia.logging.data.ChipType.NFC_BARCODE);
            case NfcF:
                return OptionalObject.of(nl.galtatia.logging.data.ChipType.NFC_F);
            case NfcV:
                return OptionalObject.of(nl.galtatia.logging.data.ChipType.NFC_V);
            default:
                return OptionalObject.of(nl.galtatia.logging.data.ChipType.UNKNOWN);
        }
    }

    /**
     * @param collection The collection to be checked.
     * @return true on any of these occurrences: 1) The collection is null, 2) the collection contains
     * no elements.
     */
    public boolean isNullOrEmpty(Collection collection) {
        // Raw Collection, so lists of any element type can be passed.
        if (collection == null) {
            return true;
        }
        return collection.isEmpty();
    }
}
