/*
 * Wraps another ReadEngine and runs the checks of one read step in parallel on an executor.
 * performStep parses the DG14 security infos and collects the SOD hash table. It then lets an
 * ActiveAuthChecker record which groups are present and starts up to four tasks, depending on the
 * read options and the settings. It blocks in awaitResults until each task has ended and returns a
 * copy of the settings the tasks wrote into. Each task calls back into this object, which forwards
 * the real check to the delegate, so all tasks of a step share one ReaderSettings instance; cancel
 * interrupts tasks still running.
 */
package passport.auth;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jmrtd.lds.icao.DG14File;
import app.passport.AaConfig;
import app.passport.AaResult;
import app.passport.DocumentReaderState;
import app.passport.DocumentStandard;
import app.passport.KeyAgreementResult;
import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.SODFile;
import org.jmrtd.protocol.PACECAMResult;

public class AsyncVerifier implements ReadEngine {

    private static final Logger logger = Logger.getLogger("nl.galtatia");
    /**
     * Shared by every instance built without an explicit executor; a cached pool creates threads
     * on demand and reuses idle ones, so the tasks of a step can run at the same time.
     */
    private static final Executor defaultExecutor = Executors.newCachedThreadPool();
    private final ReadEngine delegate;
    private final Executor executor;
    private final ActiveAuthChecker results;
    /**
     * Each of the four task fields holds the last task started of its kind and none is reset, so
     * awaitResults and cancel also see tasks left from an earlier step; get on such a finished
     * task returns at once.
     */
    private FutureTask aaTask;
    private FutureTask eacCaTask;
    private FutureTask dscsTask;
    private FutureTask htTask;

    public AsyncVerifier(ReadEngine delegate) {
        this(delegate, null);
    }

    /**
     * A null executor selects the shared defaultExecutor; the public constructor always passes
     * null.
     */
    private AsyncVerifier(ReadEngine delegate, Executor executor) {
        this.delegate = delegate;
        if (executor == null) {
            this.executor = defaultExecutor;
        } else {
            this.executor = executor;
        }
        this.results = new ActiveAuthChecker();
    }

    /**
     * Returns a sorted copy of contents restricted to the keys in wanted, skipping keys that have
     * no data; for example contents {1, 2, 14} and wanted [2, 3] give {2}. Each element of wanted
     * is unboxed to int, so a null element throws NullPointerException.
     */
    private static Map selectDataGroups(Map contents, Collection wanted) {
        Map output = new TreeMap<>();
        for (int dg : (Collection<Integer>) wanted) {
            byte[] data = (byte[]) contents.get(dg);
            if (data == null) {
                continue;
            }
            output.put(dg, data);
        }
        return output;
    }

    @Override
    public DocumentReaderState performStep(DocumentStandard documentType, ReadOptions readOptions, Object cardAccess, Map dgFiles, SODFile edlSod, AaResult aaResult, KeyAgreementResult eacCaResult) {
        // The local results is the ReaderSettings the tasks fill in, while this.results is the
        // ActiveAuthChecker field; the two differ only by the this prefix.
        ReaderSettings results = new ReaderSettings();
        List availableGroups = new ArrayList<>();
        // Group 14 is parsed here only to gather its security infos for checkPresence and
        // createAaConfig; a parse failure is logged and leaves the list empty instead of ending
        // the step.
        byte[] cvcaBytes = (byte[]) dgFiles.get(14);
        if (cvcaBytes != null) {
            try {
                DG14File cvcaFile = new DG14File(new ByteArrayInputStream(cvcaBytes));
                availableGroups.addAll(cvcaFile.getSecurityInfos());
            } catch (IOException e) {
                logger.log(Level.WARNING, "Could not create data group 14", e);
            }
        }
        // Copied into a TreeMap so its key set is in ascending group order; with no SOD the map
        // stays empty and the hash task selects no groups.
        Map hashes = new TreeMap<>();
        if (edlSod != null) {
            hashes.putAll(edlSod.getDataGroupHashes());
        }
        this.results.checkPresence(documentType, hashes.keySet(), dgFiles.keySet(), availableGroups, results);

        // Active authentication starts only when certificate checking is requested and
        // checkPresence left the settings strict; an existing AA result is rebuilt with the fresh
        // config while keeping its challenge and response, and a null result is passed on as null.
        if (readOptions.isCertificateChecked() && results.isStrict()) {
            AaConfig aaConfig = this.results.createAaConfig(documentType, dgFiles, availableGroups);
            if (aaResult != null) {
                aaResult = new AaResult(
                        aaConfig,
                        aaResult.getChallenge(), aaResult.getResponse()
                );
            }
            startActiveAuth(documentType, aaResult, results);
        }
        // The raw bytes of group 14 are handed to the EAC-CA task as its key data; they are null
        // when group 14 is absent from dgFiles.
        if (readOptions.isSignatureChecked() && results.isRelaxed()) {
            startEacCa(documentType, eacCaResult, (byte[]) dgFiles.get(14), results);
        }
        if (readOptions.isChipChecked()) {
            startHashChecks(edlSod, dgFiles, hashes.keySet(), results);
        }
        // Must come before the copy, since the tasks keep writing into results from other threads
        // until they finish.
        awaitResults();

        return results.copy();
    }

    @Override
    public boolean checkRecord(CardSecurityFile fc, PACECAMResult fileIndex, ReaderSettings configuration) {
        return delegate.checkRecord(fc, fileIndex, configuration);
    }

    @Override
    public void storeRecords(Map fptcMap, SODFile objectQuery, ReaderSettings configuration) {
        delegate.storeRecords(fptcMap, objectQuery, configuration);
    }

    /**
     * Interrupts each task that exists and has not yet completed or been cancelled.
     */
    @Override
    public void cancel() {
        if (aaTask != null && !aaTask.isDone() && !aaTask.isCancelled()) {
            aaTask.cancel(true);
        }
        if (eacCaTask != null && !eacCaTask.isDone() && !eacCaTask.isCancelled()) {
            eacCaTask.cancel(true);
        }
        if (dscsTask != null && !dscsTask.isDone() && !dscsTask.isCancelled()) {
            dscsTask.cancel(true);
        }
        if (htTask != null && !htTask.isDone() && !htTask.isCancelled()) {
            htTask.cancel(true);
        }
    }

    @Override
    public void writeRecord(SODFile objectQuery, ReaderSettings configuration) {
        delegate.writeRecord(objectQuery, configuration);
    }

    @Override
    public boolean isSupported(DocumentStandard documentType, AaResult aaResult, ReaderSettings configuration) {
        return delegate.isSupported(documentType, aaResult, configuration);
    }

    @Override
    public void readRecord(SODFile objectQuery, ReaderSettings configuration) {
        delegate.readRecord(objectQuery, configuration);
    }

    @Override
    public boolean verifyData(DocumentStandard documentType, KeyAgreementResult eacCaResult, byte[] modulusBytes, ReaderSettings configuration) {
        return delegate.verifyData(documentType, eacCaResult, modulusBytes, configuration);
    }

    /**
     * Wrapping the check in a FutureTask lets awaitResults wait on it and cancel interrupt it; the
     * field is set before the task is handed to the executor.
     */
    public Future startActiveAuth(DocumentStandard documentType, AaResult aaResult, ReaderSettings results) {
        aaTask = new FutureTask(new ActiveAuthTask(documentType, aaResult, results));
        executor.execute(aaTask);
        return aaTask;
    }

    public Future startEacCa(DocumentStandard documentType, KeyAgreementResult eacCaResult, byte[] modulusBytes, ReaderSettings results) {
        eacCaTask = new FutureTask(new EacCaTask(documentType, eacCaResult, modulusBytes, results));
        executor.execute(eacCaTask);
        return eacCaTask;
    }

    /**
     * Starts the certificate task and the hash task together but returns only the certificate
     * future; the hash task is reachable only through awaitResults and cancel.
     */
    public FutureTask startHashChecks(SODFile mrtdData, Map fptcMap, Collection availableGroups, ReaderSettings results) {
        dscsTask = new FutureTask(new CertificateTask(mrtdData, results));
        executor.execute(dscsTask);
        htTask = new FutureTask(new DataGroupHashTask(mrtdData, fptcMap, availableGroups, results));
        executor.execute(htTask);
        return dscsTask;
    }

    /**
     * Waits on the tasks in a fixed order and never throws: a failure inside a task arrives as
     * ExecutionException and is only logged. After an interrupt the flag is set again, so each
     * later get throws InterruptedException at once and the remaining tasks are logged as
     * interrupted instead of awaited.
     */
    public void awaitResults() {
        if (aaTask != null) {
            try {
                aaTask.get();
            } catch (InterruptedException ie) {
                logger.log(Level.WARNING, "AA verification interrupted", ie);
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception during AA verification task", e);
            }
        }
        if (eacCaTask != null) {
            try {
                eacCaTask.get();
            } catch (InterruptedException ie) {
                logger.log(Level.WARNING, "EAC-CA verification interrupted", ie);
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception during EAC-CA verification task", e);
            }
        }
        if (dscsTask != null) {
            try {
                dscsTask.get();
            } catch (InterruptedException ie) {
                logger.log(Level.WARNING, "DSCS verification interrupted", ie);
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception during DSCS verification task", e);
            }
        }
        if (htTask != null) {
            try {
                htTask.get();
            } catch (InterruptedException ie) {
                logger.log(Level.WARNING, "HT verification interrupted", ie);
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception during HT verification task", e);
            }
        }
    }

    /**
     * Runs the active-authentication check through this wrapper's isSupported, which forwards to
     * the delegate with the shared settings.
     */
    private class ActiveAuthTask implements Callable {

        private final DocumentStandard documentType;
        private final AaResult authData;
        private final ReaderSettings result;

        ActiveAuthTask(DocumentStandard documentType, AaResult authData, ReaderSettings result) {
            this.documentType = documentType;
            this.authData = authData;
            this.result = result;
        }

        @Override
        public Boolean call() {
            return isSupported(documentType, authData, result);
        }

    }

    /**
     * Runs the EAC-CA check through verifyData with the group 14 bytes captured when the task was
     * created.
     */
    private class EacCaTask implements Callable {

        private final DocumentStandard documentType;
        private final KeyAgreementResult caProcedure;
        private final byte[] publicKeyData;
        private final ReaderSettings result;

        EacCaTask(DocumentStandard documentType, KeyAgreementResult caProcedure, byte[] publicKeyData, ReaderSettings result) {
            this.documentType = documentType;
            this.caProcedure = caProcedure;
            this.publicKeyData = publicKeyData;
            this.result = result;
        }

        @Override
        public Boolean call() {
            return verifyData(documentType, caProcedure, publicKeyData, result);
        }

    }

    /**
     * Restricts the read files to the groups listed in the SOD hash table before passing them with
     * the SOD to storeRecords.
     */
    private class DataGroupHashTask implements Callable {

        private final SODFile mrtdData;
        private final Map hashMap;
        private final Collection groups;
        private final ReaderSettings result;

        DataGroupHashTask(SODFile mrtdData, Map hashMap, Collection groups, ReaderSettings result) {
            this.mrtdData = mrtdData;
            this.hashMap = hashMap;
            this.groups = groups;
            this.result = result;
        }

        @Override
        public Void call() {
            Map dataGroups = AsyncVerifier.selectDataGroups(hashMap, groups);
            storeRecords(dataGroups, mrtdData, result);
            return null;
        }

    }

    /**
     * Calls readRecord and then writeRecord on the same SOD and settings; if readRecord throws,
     * writeRecord is skipped and awaitResults logs the exception.
     */
    private class CertificateTask implements Callable {

        private final SODFile mrtdData;
        private final ReaderSettings result;


        CertificateTask(SODFile mrtdData, ReaderSettings result) {
            this.mrtdData = mrtdData;
            this.result = result;
        }

        @Override
        public Void call() {
            AsyncVerifier.this.readRecord(mrtdData, result);
            AsyncVerifier.this.writeRecord(mrtdData, result);
            return null;
        }

    }

}
