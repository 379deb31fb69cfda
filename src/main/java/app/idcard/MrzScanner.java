/*
 * Picks the first screen of the document scan flow, either from the session's configured documents
 * or from a given type. It sets isPassport and the residence type before building the fragment.
 * start filters the config through collectSupportedDocuments. More than one match opens the
 * selector and sets multipleDocuments. Exactly one match maps its code to a scan fragment, and an
 * empty list returns a plain BaseFragment. startIdd goes straight to the ID-document front
 * fragment. Every entry point reports a level-3 start event on the activity.
 */
package app.idcard;

import com.solvenix.wrcore.callbacks.WRMRZDataCallback;
import com.solvenix.wrcore.restapi.UserJourneyApi;
import com.solvenix.wrcore.util.IdvSession;

import java.util.ArrayList;

import app.ui2.BaseActivity;
import app.ui2.BaseFragment;

public abstract class MrzScanner {
    /**
     * The listener IdDocumentFragmentBase calls when the user confirms skipping the scan.
     */
    public interface CancelListener {
        void onCancel();
    }
    public interface MrzCallback extends WRMRZDataCallback {
        void onScanComplete(boolean success);
        void onCloseApp();
        void onUseDtc();
    }
    /**
     * Set true only when start opens the selector. Nothing in this class sets it back to false.
     */
    static boolean multipleDocuments;

    public enum DocumentType2 {
        PASSPORT,
        ID_CARD,
        BRC,
        BRP
    }

    /**
     * Only the four codes kept by collectSupportedDocuments can reach the switch. For example, a
     * config whose only supported entry is PPT gives a passport scan fragment with isPassport
     * true.
     */
    public static BaseFragment start(
            BaseActivity activity,
            IdvSession session,
            MrzCallback callback) {
        BaseFragment fragment = new BaseFragment();

        ArrayList<UserJourneyApi.DocumentTypeItem> supportedDocuments = collectSupportedDocuments(session);
        // With several supported documents the user picks one; with exactly one, its screen opens
        // directly. An empty list leaves a plain BaseFragment.
        if(supportedDocuments.size() > 1){
            fragment = DocumentSelectorFragment.newInstance(session,callback);
            multipleDocuments = true;
        }
        else if (!supportedDocuments.isEmpty()) {
            // Residence types are BRP 3, BRC 4 and IDC 1. A passport sets no residence type.
            String dt = supportedDocuments.get(0).DocumentTypeCode;
            switch (dt) {
                case "PPT":
                    session.journeyState.isPassport = true;
                    fragment = MrzScanFragment.createScanFragment(activity, DocumentType2.PASSPORT, session, callback);
                    break;
                case "BRP":
                    session.journeyState.isPassport = false;
                    ResidenceDocumentFragment.setResidenceType(3);
                    fragment = MrzScanFragment.createScanFragment(activity, DocumentType2.BRP, session, callback);
                    break;
                case "BRC":
                    session.journeyState.isPassport = false;
                    ResidenceDocumentFragment.setResidenceType(4);
                    fragment = MrzScanFragment.createScanFragment(activity, DocumentType2.BRC, session, callback);
                    break;
                case "IDC":
                    session.journeyState.isPassport = false;
                    ResidenceDocumentFragment.setResidenceType(1);
                    fragment = MrzScanFragment.createScanFragment(activity, DocumentType2.ID_CARD, session, callback);
                    break;
            }
        }
        activity.reportLevel3("main", "Starting WRMRZ");
        return fragment;
    }
    /**
     * Uses the same type-to-fragment mapping as start's single-document case, but skips any
     * filtering of the session config.
     */
    public static BaseFragment startWithType(
            BaseActivity activity,
            IdvSession session,
            DocumentType2 documentType,
            MrzCallback callback) {
        BaseFragment fragment = new BaseFragment();
        switch (documentType) {
            case PASSPORT:
                session.journeyState.isPassport = true;
                fragment = MrzScanFragment.createScanFragment(activity, documentType, session, callback);
                break;
            case ID_CARD:
                session.journeyState.isPassport = false;
                ResidenceDocumentFragment.setResidenceType(1);
                fragment = MrzScanFragment.createScanFragment(activity, DocumentType2.ID_CARD, session, callback);
                break;
            case BRC:
                session.journeyState.isPassport = false;
                ResidenceDocumentFragment.setResidenceType(4);
                fragment = MrzScanFragment.createScanFragment(activity, DocumentType2.BRC, session, callback);
                break;
            case BRP:
                session.journeyState.isPassport = false;
                ResidenceDocumentFragment.setResidenceType(3);
                fragment = MrzScanFragment.createScanFragment(activity, DocumentType2.BRP, session, callback);
                break;
        }

        activity.reportLevel3("main", "Starting WRMRZ");
        return fragment;
    }

    /**
     * Ignores the configured document list and always starts at the ID-document front screen with
     * the given cancel listener.
     */
    public static BaseFragment startIdd(
            BaseActivity activity,
            IdvSession session,
            CancelListener callback) {
        BaseFragment  fragment = IdDocumentFrontFragment.newInstance(session,callback);
        activity.reportLevel3("main", "Starting WRMRZ IDD");
        return fragment;
    }

    /**
     * Keeps the config's order and any duplicates, and drops every code outside the four. For
     * example, [PPT, another code, IDC] gives [PPT, IDC], a size of 2, and so start opens the
     * selector.
     */
    static ArrayList<UserJourneyApi.DocumentTypeItem> collectSupportedDocuments(IdvSession session) {
        ArrayList<UserJourneyApi.DocumentTypeItem> supportedDocuments = new ArrayList<>();

        for (UserJourneyApi.DocumentTypeItem document : session.config.Documents) {
            String dt = document.DocumentTypeCode;
            switch (dt) {
                case "PPT":
                case "BRP":
                case "BRC":
                case "IDC":
                    supportedDocuments.add(document);
                    break;
            }
        }

        return supportedDocuments;
    }
}
