/*
 * Static helpers that read files from a chip through a PassportService, parse them into library
 * objects and map between group numbers, tags and file ids for the ICAO_MRTD and EU_EDL standards.
 * The per-standard methods switch on the standard and throw IllegalArgumentException for any other
 * value, while isSpecialGroup returns false instead. Helpers that return a DataGroupValue pair the
 * raw bytes with the parsed object; in those, a parse failure is logged and leaves the parsed part
 * null while the raw bytes are kept. readCardAccess, readCardSecurity and readFileUnlessStopped
 * check a ReadState first and return null once reading is finished, so callers must handle null.
 */
package passport.auth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.passport.DocumentStandard;
import edlservice.EdlCardService;
import org.jmrtd.lds.CardAccessFile;
import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.CVCAFile;
import org.jmrtd.lds.LDSFileUtil;
import org.jmrtd.PassportService;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CardFileInputStream;

public abstract class DocumentFileReader {
    private static final Logger logger = Logger.getLogger("nl.galtatia.mrtd");

    /**
     * The core lists feed filterSupportedGroups, the data lists feed filterAvailableGroups and the
     * special lists feed isSpecialGroup. The ICAO data list leaves out 3 and 4, which make up the
     * ICAO core list, while the EU core list is empty and its data list covers 1 to 16.
     */
    private static final Collection icaoCoreGroups;
    private static final Collection icaoDataGroups;
    private static final Collection euCoreGroups;
    private static final Collection euDataGroups;
    private static final Collection icaoSpecialTags;
    private static final Collection euSpecialTags;

    static {
        icaoCoreGroups = Collections.unmodifiableList(Arrays.asList(3, 4));

        icaoDataGroups = Collections.unmodifiableList(Arrays.asList(1, 2, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16));
        euCoreGroups = Collections.emptyList();

        euDataGroups = Collections.unmodifiableList(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16));

        icaoSpecialTags = Collections.unmodifiableList(Arrays.asList(2, 3, 4));
        euSpecialTags = Collections.unmodifiableList(Arrays.asList(6));
    }

    /**
     * Returns a new list of the elements of a, in a's order, that also occur in b; a null b keeps
     * all of a. For example a = [3, 4] and b = [4, 1] give [4].
     */
    private static List intersect(Collection a, List b) {
        List result = new ArrayList<>(a);
        if (b != null) {
            result.retainAll(b);
        }
        return result;
    }

    /**
     * An unsupported standard throws, but a malformed COM is only logged and yields a
     * DataGroupValue with the raw data and a null parsed object.
     */
    static DataGroupValue parseCom(DocumentStandard standard, byte[] data) {
        Object parsedData = null;
        switch (standard) {
            case ICAO_MRTD:
                try {
                    parsedData = new org.jmrtd.lds.icao.COMFile(new ByteArrayInputStream(data));
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Could not parse COM file", e);
                }
                break;
            case EU_EDL:
                try {
                    parsedData = new edl.ComFile(new ByteArrayInputStream(data));
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Could not parse COM file", e);
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported document type " + standard);
        }
        return new DataGroupValue(data, parsedData);
    }

    /**
     * Each standard keeps its COM under its own file id; the bytes come back unparsed, ready for
     * parseCom.
     */
    static byte[] readCom(DocumentStandard standard, PassportService service) throws IOException, CardServiceException {
        switch (standard) {
            case ICAO_MRTD:
                return readFile(service, (short) 286);
            case EU_EDL:
                return readFile(service, (short) 30);
            default:
                throw new IllegalArgumentException("Unsupported document type " + standard);
        }
    }

    /**
     * Both standards share one SOD parser; failures are handled as in parseCom.
     */
    static DataGroupValue parseSod(DocumentStandard standard, byte[] data) {
        Object parsedData = null;
        switch (standard) {
            case ICAO_MRTD:
            case EU_EDL:
                try {
                    parsedData = new org.jmrtd.lds.SODFile(new ByteArrayInputStream(data));
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Could not parse SOd file", e);
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported document type " + standard);
        }
        return new DataGroupValue(data, parsedData);
    }

    static byte[] readSod(DocumentStandard standard, PassportService service) throws IOException, CardServiceException {
        switch (standard) {
            case ICAO_MRTD:
                return readFile(service, (short) 285);
            case EU_EDL:
                return readFile(service, (short) 29);
            default:
                throw new IllegalArgumentException("Unsupported document type " + standard);
        }
    }

    /**
     * Reads a file from MRTD
     *
     * @param service the card service
     * @param fid     file id
     * @return the content of the file
     * @throws IOException in case of IO problems
     * @throws CardServiceException  on card service failure
     */
    public static byte[] readFile(PassportService service, short fid) throws IOException, CardServiceException {
        CardFileInputStream in = null;
        DataInputStream distantDataIn = null;

        try {
            in = service.getInputStream(fid, 223);
            // The buffer is sized from the length the card stream reports, and readFully throws
            // EOFException if fewer bytes arrive, so a short array is never returned.
            byte[] fileBuffer = new byte[in.getLength()];
            distantDataIn = new DataInputStream(in);
            distantDataIn.readFully(fileBuffer);

            return fileBuffer;
        } finally {
            // Closing in finally releases the card file whether reading succeeded or threw; the
            // wrapping stream is closed first.
            if (distantDataIn != null) {
                distantDataIn.close();
            }
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Reads the CVCA file whose id DataGroupParser derives from flags and returns null on any read
     * failure instead of throwing; a parse failure keeps the raw bytes with a null CVCAFile.
     */
    public static DataGroupValue readCvca(PassportService service, Collection flags) {
        byte[] keplerBuf;
        try {
            keplerBuf = DocumentFileReader.readFile(service, DataGroupParser.getPolynomialOrDefault(flags));
        } catch (IOException ioe) {
            logger.log(Level.WARNING, "Could not read EF.CVCA", ioe);
            return null;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Could not read EF.CVCA", e);
            return null;
        }
        CVCAFile kepler;
        try {
            kepler = new CVCAFile(new ByteArrayInputStream(keplerBuf));
        } catch (Exception e) {
            kepler = null;
            logger.log(Level.WARNING, "Could not parse CVCA file", e);
        }
        try {
            return new DataGroupValue(keplerBuf, kepler);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Could not read EF.CVCA", e);
            return null;
        }
    }

    /**
     * Unlike readCvca, card and IO errors while reading propagate to the caller and only a
     * finished state gives null; a parse failure still yields the raw bytes.
     */
    public static DataGroupValue readCardAccess(PassportService service, ReadState state) throws IOException, CardServiceException {
        byte[] keplerBuf;
        if (state.isFinished()) {
            logger.info("Not reading EF.CardAccess, interrupted.");
            return null;
        }
        keplerBuf = DocumentFileReader.readFile(service, (short) 284);
        CardAccessFile kepler = null;
        try {
            kepler = new CardAccessFile(new ByteArrayInputStream(keplerBuf));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Could not parse CardAccess file", e);
        }
        return new DataGroupValue(keplerBuf, kepler);
    }

    /**
     * Behaves like readCardAccess: null when reading is finished, read errors thrown, parse errors
     * logged with the raw bytes kept.
     */
    public static DataGroupValue readCardSecurity(PassportService service, ReadState state) throws IOException, CardServiceException {
        logger.info("Inspecting card security file");
        byte[] keplerBuf;
        if (state.isFinished()) {
            logger.info("Not reading EF.CardSecurity, interrupted.");
            return null;
        }
        keplerBuf = DocumentFileReader.readFile(service, (short) 285);
        CardSecurityFile kepler = null;
        try {
            kepler = new CardSecurityFile(new ByteArrayInputStream(keplerBuf));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Could not parse CardSecurity file", e);
        }
        return new DataGroupValue(keplerBuf, kepler);

    }

    /**
     * Returns the group numbers listed in the SOD hash table in ascending order; a null SOD yields
     * an empty list that callers may still add to.
     */
    public static List getDataGroupNumbers(org.jmrtd.lds.SODFile source) {
        List dgNumbers = new ArrayList<>();
        if (source == null) {
            return dgNumbers;
        }
        Map dgHashes = source.getDataGroupHashes();
        dgNumbers.addAll(dgHashes.keySet());
        Collections.sort(dgNumbers);
        return dgNumbers;
    }

    /**
     * For ICAO the COM tag list is converted to group numbers and sorted, dropping unknown tags;
     * for EU the COM file's own group list is returned as is. A null result gives the immutable
     * empty list, which throws on modification.
     */
    public static List getPresentDataGroups(DocumentStandard standard, Object readResult) {
        if (readResult == null) {
            return Collections.emptyList();
        }
        switch (standard) {
            case ICAO_MRTD:
                int[] tagList = ((org.jmrtd.lds.icao.COMFile) readResult).getTagList();
                ArrayList dataGroups = new ArrayList<>(tagsToDataGroups(tagList));
                Collections.sort(dataGroups);
                return dataGroups;
            case EU_EDL:
                return ((edl.ComFile) readResult).getDataGroups();
            default:
                throw new IllegalArgumentException("Unsupported document type " + standard);
        }
    }

    /**
     * Each value of hashes is cast to CardFileInputStream; each key maps to that stream's reported
     * length, or 0 for a null stream, in a TreeMap sorted by key. For example {1: stream of 93
     * bytes, 2: null} gives {1: 93, 2: 0}.
     */
    public static Map hashesToMap(Map hashes) {
        Map map = new TreeMap<>();

        for (Map.Entry entry : (Set<Map.Entry>) hashes.entrySet()) {
            int tag = (Integer) entry.getKey();
            CardFileInputStream value = (CardFileInputStream) entry.getValue();
            int size = value == null ? 0 : value.getLength();
            map.put(tag, size);
        }
        return map;
    }

    /**
     * Opens a card stream without reading it, or returns null once the state reports reading
     * finished, so the caller must check for null first.
     */
    public static CardFileInputStream readFileUnlessStopped(PassportService service, short fid, int id, ReadState state) throws CardServiceException {
        if (state.isFinished()) {
            return null;
        }
        return service.getInputStream(fid, id);
    }


    /**
     * This utility function sums all integer values in a map, filtering out
     * the null values. Make sure to treat the return value of this method
     * with some caution, as it is calculated as a signed 32-bit integer.
     *
     * @param hashes A map containing integer values.
     * @return The sum of all non-null values, or {@code 0} if there are none.
     */
    public static int sumValues(Map hashes) {
        // For example {1: 10, 2: null, 3: 5} sums to 15; a total past Integer.MAX_VALUE wraps, as
        // 2147483647 plus 1 gives -2147483648.
        int count = 0;
        for (Map.Entry entry : (Set<Map.Entry>) hashes.entrySet()) {
            int value = entry.getValue() == null ? 0 : (Integer) entry.getValue();
            count += value;
        }
        return count;
    }

    /**
     * Keeps, in their original order, the groups of fromTags whose file id for the standard occurs
     * in toTags. A null filter returns fromTags itself, not a copy.
     */
    public static List filterByTag(DocumentStandard standard, List fromTags, List toTags) {
        if (toTags == null) {
            // If the filter is null, pass through all values.
            return fromTags;
        }
        List result = new ArrayList<>(fromTags.size());
        for (Integer dg : (List<Integer>) fromTags) {
            if (toTags.contains(DocumentFileReader.getFileTag(standard, dg))) {
                result.add(dg);
            }
        }
        return result;
    }

    /**
     * Restricts dataGroups to the standard's core groups: for EU_EDL the core list is empty, so
     * the result is always empty, and for ICAO_MRTD it is at most [3, 4]. A null dataGroups
     * returns the whole core list.
     */
    public static List filterSupportedGroups(DocumentStandard standard, List dataGroups) {
        switch (standard) {
            case ICAO_MRTD:
                return intersect(icaoCoreGroups, dataGroups);
            case EU_EDL:
                return intersect(euCoreGroups, dataGroups);
            default:
                throw new IllegalArgumentException("Unsupported document type " + standard);
        }
    }

    /**
     * Both services are built from the same config settings; a CardServiceException during
     * construction is logged and rethrown as IllegalArgumentException, so callers get one
     * exception type for bad input and for failed setup.
     */
    public static PassportService createService(CardService reader, ReaderConfig config) {
        if (reader == null) {
            throw new IllegalArgumentException("Cannot read from null");
        }
        if (config == null) {
            throw new IllegalArgumentException("Cannot use null configuration");
        }
        DocumentStandard standard = config.getDocumentType();
        try {
            switch (standard) {
                case ICAO_MRTD:
                    return new PassportService(reader, config.getReadTimeout(), config.getReadRetries(),
                            config.isStrictVerification(), config.isSkipRecovery());
                case EU_EDL:
                    return new EdlCardService(reader, config.getReadTimeout(), config.getReadRetries(),
                            config.isStrictVerification(), config.isSkipRecovery());
                default:
                    throw new IllegalArgumentException("Unsupported document type " + standard);
            }
        } catch (CardServiceException e) {
            logger.log(Level.WARNING, "Cannot create service", e);
            throw new IllegalArgumentException("Cannot create service");
        }
    }

    /**
     * Works like filterSupportedGroups but against the data lists: for ICAO_MRTD a filter of [1,
     * 3, 14] gives [1, 14], since 3 is not in that list, and a null filter returns the whole list.
     */
    public static List filterAvailableGroups(DocumentStandard standard, List filter) {
        switch (standard) {
            case ICAO_MRTD:
                return intersect(icaoDataGroups, filter);
            case EU_EDL:
                return intersect(euDataGroups, filter);
            default:
                throw new IllegalArgumentException("Unsupported document type " + standard);
        }
    }

    /**
     * Parses the data from a given data group. Data of unsupported data
     * groups is returned unchanged.
     *
     * @param standard the document type
     * @param dg       the data group number
     * @param data     the raw data
     * @return the resulting object, or the raw data for unsupported data groups
     */
    public static Object parseDataGroup(DocumentStandard standard, int dg, byte[] data) throws IOException {
        switch (standard) {
            case ICAO_MRTD:
                return parseIcaoDataGroup(dg, data);
            case EU_EDL:
                return parseEuDataGroup(dg, data);
            default:
                throw new IllegalArgumentException("Unsupported document type " + standard);
        }
    }

    /**
     * EU group 6 is parsed with the ICAO DG2 parser, group 13 with the ICAO DG15 parser and group
     * 14 with the ICAO DG14 parser, while groups 1, 5, 11 and 12 use the EU parsers. Parser
     * IOExceptions propagate.
     */
    public static Object parseEuDataGroup(int dg, byte[] data) throws IOException {
        Object result;
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        switch (dg) {
            case 1:
                result = new edl.Dg1File(in);
                break;
            case 5:
                result = new edl.Dg5File(in);
                break;
            case 6:
                result = new org.jmrtd.lds.icao.DG2File(in);
                break;
            case 11:
                result = new edl.Dg11File(in);
                break;
            case 12:
                result = new edl.Dg12File(in);
                break;
            case 13:
                result = new org.jmrtd.lds.icao.DG15File(in);
                break;
            case 14:
                result = new org.jmrtd.lds.icao.DG14File(in);
                break;
            default:
                // Not a data group or not a supported data group.
                result = data;
                break;
        }
        return result;
    }

    /**
     * Null data returns null before any parsing; groups 5, 6, 8, 9, 10, 13 and 16 have no parser
     * here and come back as the raw array.
     */
    public static Object parseIcaoDataGroup(int dg, byte[] data) throws IOException {
        Object result;
        if (data == null) {
            return null;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        switch (dg) {
            case 1:
                result = new org.jmrtd.lds.icao.DG1File(in);
                break;
            case 2:
                result = new org.jmrtd.lds.icao.DG2File(in);
                break;
            case 3:
                result = new org.jmrtd.lds.icao.DG3File(in);
                break;
            case 4:
                result = new org.jmrtd.lds.icao.DG4File(in);
                break;
            case 7:
                result = new org.jmrtd.lds.icao.DG7File(in);
                break;
            case 11:
                result = new org.jmrtd.lds.icao.DG11File(in);
                break;
            case 12:
                result = new org.jmrtd.lds.icao.DG12File(in);
                break;
            case 14:
                result = new org.jmrtd.lds.icao.DG14File(in);
                break;
            case 15:
                result = new org.jmrtd.lds.icao.DG15File(in);
                break;
            default:
                // Not a data group or not a supported data group.
                result = data;
                break;
        }
        return result;
    }


    /**
     * Maps a group number to the id of its file: ICAO through the library lookup, EU through
     * DataGroupSource.
     */
    public static short getFileTag(DocumentStandard standard, int i) {
        switch (standard) {
            case ICAO_MRTD:
                return LDSFileUtil.lookupFIDByDataGroupNumber(i);
            case EU_EDL:
                return edl.DataGroupSource.getFileId(i);
            default:
                throw new IllegalArgumentException("Unsupported document type " + standard);
        }
    }

    /**
     * Reads all data from a stream. Reading stops early when the state
     * reports that reading is finished; the data read so far is returned
     * in that case.
     *
     * @param in         the source stream
     * @param bufferSize the size of the buffer to use
     * @param state      the state manager
     * @return the data read
     * @throws IOException in case of IO error
     */
    public static byte[] readStream(InputStream in, int bufferSize, ReadState state)
            throws IOException {
        // try-with-resources closes only the output buffer; the input stream stays open for the
        // caller to close.
        try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            byte[] byteBuffer = new byte[bufferSize];
            int bytesRead = 0;
            while ((bytesRead = in.read(byteBuffer, 0, bufferSize)) != -1) {
                // The state is checked after each read and before the chunk is written, so on an
                // early stop the chunk just read is dropped and only earlier chunks are returned.
                if (state.isFinished()) {
                    // in case of early return, just stop here.
                    return buffer.toByteArray();
                }
                buffer.write(byteBuffer, 0, bytesRead);
            }
            buffer.flush();
            return buffer.toByteArray();
        }
    }

    /**
     * Calls {@link #readStream(InputStream, int, ReadState)} with the size set to
     * {@code 16 * 1024}
     *
     * @param in    the source stream
     * @param state the state manager
     * @return a read result
     * @throws IOException in case of IO error
     */
    public static byte[] readAll(InputStream in, ReadState state) throws IOException {
        return readStream(in, 16 * 1024, state);
    }

    /**
     * Unlike the other per-standard methods, an unknown standard gives false instead of throwing.
     */
    public static boolean isSpecialGroup(DocumentStandard standard, int dg) {
        switch (standard) {
            case ICAO_MRTD:
                return icaoSpecialTags.contains(dg);
            case EU_EDL:
                return euSpecialTags.contains(dg);
            default:
                return false;
        }
    }

    /**
     * Tags the library cannot map are logged and skipped, so the result can be shorter than
     * tagList; a null list yields the immutable empty list.
     */
    public static List tagsToDataGroups(int[] tagList) {
        if (tagList == null) {
            return Collections.emptyList();
        }
        List result = new ArrayList<>(tagList.length);
        for (int tag : tagList) {
            try {
                int dg = LDSFileUtil.lookupDataGroupNumberByTag(tag);
                result.add(dg);
            } catch (NumberFormatException nfe) {
                logger.log(Level.WARNING, "Could not find DG number for tag: " + Integer.toHexString(tag), nfe);
            }
        }
        return result;
    }

}
