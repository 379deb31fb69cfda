/*
 * onCreateView queues the start event, fills the views through bindSummary from
 * getCaptureResult(), sets the idle state and wires Continue, whose handler flushes the log before
 * handing off to the listener. bindSummary builds two joined address strings and picks each shown
 * value with pickValue, which falls back to the entered address whenever the document value is
 * blank or not preferred. Dates are reformatted from compact to dashed form, and the image comes
 * from a Base64 string in the result's lastName field.
 */
package app.idcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.logging.IddLogQueue;
import app.session.InstanceHolder;

import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.DateFormatUtil;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.TextFormatUtil;
import com.solvenix.wrcore.util.WRResult;

/**
 * Read-only summary of the capture result. Values come from either the document or the entered
 * address depending on result.isBarcode, and Continue finishes through cancelListener.onCancel.
 */
public class IdDocumentSummaryFragment extends IdDocumentFragmentBase {

    private static final String TAG = "IDDocumentSummaryFrag";

    IdDocumentSummaryFragment(IdvSession session, MrzScanner.CancelListener cancelListener) {
        this.appState = session;
        this.cancelListener = cancelListener;
    }

    public IdDocumentSummaryFragment() {
    }

    static IdDocumentSummaryFragment newInstance(IdvSession session, MrzScanner.CancelListener cancelListener) {
        IdDocumentSummaryFragment fragment = new IdDocumentSummaryFragment(session, cancelListener);
        Bundle args = new Bundle();
        args.putInt("page", 114);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * v is the root view passed by the listener in onCreateView. The wait state is switched on and
     * straight off again around the log flush, so Continue ends enabled before onCancel hands
     * control back.
     */
    private void onContinueClicked(View v, View view) {
        updateScanUi(v, true);

        logger.debug(TAG, "onClick: ID Document Continue");
        IddLogQueue.getInstance().addEvent("iddFinish", "Finish IDD Summary Info").flush(getHostActivity());
        updateScanUi(v, false);
        cancelListener.onCancel();
    }

    @Override
    protected void updateScanUi(View v, Boolean waitState) {

        if (v == null) {
            logger.debug(TAG, "setWaitState: view is null");
            ActivityResultUtil.finishWithResult(getHostActivity(), WRResult.TIMEOUT, "Session time-out");
        } else {
            Button btnContinue = v.findViewById(ViewIds.btnSummaryContinue);
            ProgressBar progressBar = v.findViewById(ViewIds.progressSummary);

            logger.debug(TAG, "setWaitState: Wait state set to " + waitState);

            if (waitState) {
                progressBar.setVisibility(View.VISIBLE);
                btnContinue.setEnabled(false);
            } else {
                progressBar.setVisibility(View.GONE);
                btnContinue.setEnabled(true);
            }
        }
    }

    private String joinAddress(String line1, String line2, String line3, String postcode) {
        StringBuilder addr = new StringBuilder();
        if (!TextFormatUtil.isBlank(line1)) {
            addr.append(line1);
            addr.append("\n");
        }

        if (!TextFormatUtil.isBlank(line2)) {
            addr.append(line2);
            addr.append(", ");
        }

        if (!TextFormatUtil.isBlank(line3)) {
            addr.append(line3);
            addr.append(", ");
        }

        if (!TextFormatUtil.isBlank(postcode)) {
            addr.append(postcode);
            addr.append(", ");
        }

        return addr.toString();
    }

    /**
     * Returns docValue only when preferDocument is true and docValue is not blank; otherwise it
     * returns addrValue unchanged, which may itself be blank or null. For example, true with
     * docValue "" returns addrValue, and false returns addrValue even when docValue is set.
     */
    private String pickValue(boolean preferDocument, String docValue, String addrValue) {
        if (!preferDocument) {
            docValue = "";
        }

        if (!TextFormatUtil.isBlank(docValue)) {
            return docValue;
        }
        return addrValue;
    }

    private void bindSummary(View view) {
        // result.document and result.address may each be null, so every access below falls back to
        // an empty string or null instead of dereferencing them.
        ApplicantData result = getCaptureResult();
        TextView txtDob = view.findViewById(ViewIds.txtDob);
        TextView txtAdress = view.findViewById(ViewIds.txtAddress);
        TextView txtDocType2 = view.findViewById(ViewIds.txtDocType2);
        TextView txtExpDate = view.findViewById(ViewIds.txtExpDate);
        TextView txtInvestorName = view.findViewById(ViewIds.txtInvestorName);
        TextView txtDocType1 = view.findViewById(ViewIds.txtDocType1);
        TextView txtStreet = view.findViewById(ViewIds.txtStreet);


        // Shows the documentTypeLabel string, a newline, then result.dateOfBirth passed through
        // the resource manager's translate.
        txtDob.setText(getHostActivity().getLocalizedString(StringIds.documentTypeLabel) + "\n" + getHostActivity().getResourceManager().translate(result.dateOfBirth));

        // Values come from the document when the capture is verified and the
        // document value is set, otherwise from the address.

        // Address
        String addrLine1 = result.document != null ? result.document.addressLine1 : "";
        String addrLine2 = result.document != null ? result.document.addressLine2 : "";
        String addrLine3 = result.document != null ? result.document.addressLine3 : "";
        String addrPostcode = result.document != null ? result.document.postcode : "";
        // The joined document address is built only when a document exists, so a null document
        // yields "" and pickValue below falls back to the user address.
        String documentAddress = result.document != null ? joinAddress(addrLine1, addrLine2, addrLine3, addrPostcode) : "";

        String userAddrLine1 = result.address != null ? result.address.addressLine1 : "";
        String userAddrLine2 = result.address != null ? result.address.addressLine2 : "";
        String userAddrLine3 = result.address != null ? result.address.addressLine3 : "";
        String userAddrLine4 = result.address != null ? result.address.postcode : "";
        String userAddress = result.address != null ? joinAddress(userAddrLine1, userAddrLine2, userAddrLine3, userAddrLine4) : "";

        // Name
        String investorName = pickValue(result.isBarcode,
                result.document != null ? result.document.fullName : null,
                result.address != null ? result.address.fullName : null);

        // Document (ID) dates
        String docBirthDate = pickValue(result.isBarcode,
                result.document != null ? result.document.birthDate : null,
                result.address != null ? result.address.birthDate : null);
        String docExpDate = pickValue(result.isBarcode,
                result.document != null ? result.document.expiryDate : null,
                result.address != null ? result.address.expiryDate : null);
        String docIssDate = pickValue(result.isBarcode,
                result.document != null ? result.document.issueDate : null,
                result.address != null ? result.address.issueDate : null);

        // Street
        String streetAddress = pickValue(result.isBarcode, documentAddress, userAddress);

        // The free-text address goes to its own view regardless of isBarcode; when it is blank the
        // view keeps its layout text.
        if (result.address != null && !TextFormatUtil.isBlank(result.address.addressText))
            txtAdress.setText(result.address.addressText);

        // The name is set unconditionally, so null from both sources leaves an empty view, unlike
        // the guarded fields below that keep their layout text.
        txtInvestorName.setText(investorName);
        if (!TextFormatUtil.isBlank(streetAddress))
            txtStreet.setText(streetAddress);

        // Dates are expected as yyyyMMdd and shown as yyyy-MM-dd; the birth date goes into
        // txtDocType2 and the issue date into txtDocType1.
        if (!TextFormatUtil.isBlank(docBirthDate))
            txtDocType2.setText(DateFormatUtil.reformatDate(docBirthDate, "yyyyMMdd", "yyyy-MM-dd"));
        if (!TextFormatUtil.isBlank(docExpDate))
            txtExpDate.setText(DateFormatUtil.reformatDate(docExpDate, "yyyyMMdd", "yyyy-MM-dd"));
        if (!TextFormatUtil.isBlank(docIssDate))
            txtDocType1.setText(DateFormatUtil.reformatDate(docIssDate, "yyyyMMdd", "yyyy-MM-dd"));

        // The document image is a Base64 string kept in result.lastName.
        String img = result.lastName;
        loadImage(view, img, ViewIds.imgSummaryDocument);
    }

    /**
     * A blank string leaves the image view untouched. Base64.decode throws
     * IllegalArgumentException on malformed input, and BitmapFactory returns null for bytes it
     * cannot decode, which clears the image.
     */
    private void loadImage(View view, String img, int id) {
        if (!TextFormatUtil.isBlank(img)) {
            ImageView imgDoc = view.findViewById(id);
            byte[] decodedString = Base64.decode(img, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            imgDoc.setImageBitmap(decodedByte);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentIdDocumentSummary, container, false);

        // The start event is only queued here; it is flushed together with the finish event when
        // Continue is pressed.
        IddLogQueue.getInstance().addEvent("iddStart", "Start IDD Summary Info");

        bindSummary(view);
        updateScanUi(view, false);

        Button button = view.findViewById(ViewIds.btnSummaryContinue);
        button.setOnClickListener(clickView -> onContinueClicked(view, clickView));

        InstanceHolder.getInstance().register(this);
        getHostActivity().getResourceManager().styleViewTree((ViewGroup) view);
        return view;
    }

    @Override
    public boolean requiresSession() {
        return true;
    }

    @Override
    public int getLayoutResId() {
        return 32;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has filled the content, so the scroll resets to the top of the
        // bound summary.
        ScrollView scr = view.findViewById(ViewIds.scrollSummary);
        scr.fullScroll(ScrollView.FOCUS_UP);
    }
}
