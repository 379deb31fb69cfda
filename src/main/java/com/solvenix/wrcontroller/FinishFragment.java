/*
 * Shows the closing screen of the journey. Tapping its underlined link can open the configured
 * return URL in a browser, then hands the caller a result intent and closes the task. The result
 * always carries the traveller ID. It adds the STO alias only when the helper flag CreateSTO is
 * set, and the document JSON only when SendDataEndOfJourney is set.
 */
package com.solvenix.wrcontroller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.TextFormatUtil;

public class FinishFragment extends AppFragmentBase {
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param pageNumber Page number.
     * @return A new instance of FinishFragment.
     */
    static FinishFragment newInstance(int pageNumber) {
        // Stores the page number under the "page" argument key, the same key the other fragment
        // factories use, so the value survives fragment re-creation.
        FinishFragment fragment = new FinishFragment();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
          fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_finish, container, false);
        getMainActivity().getResourceManager().styleViewTree((ViewGroup) rootView);

        final IdvSession state = getMainActivity().getState();

        TextView linkTextView = rootView.findViewById(R.id.link_text);
        // Adds the underline bit to the existing paint flags rather than replacing them, so any
        // flags already set stay in place.
        linkTextView.setPaintFlags(linkTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The session reference is captured once here, but the click reads its return URL at tap
        // time.
        linkTextView.setOnClickListener(v -> onLinkClicked(state, v));

        return rootView;
    }

    private void onLinkClicked(IdvSession state, View view) {
        logger.println(3, "FinishFragment", "urlClicked");
        // A blank return URL skips the browser step, but the result below is still returned and
        // the screen still closes.
        if (!TextFormatUtil.isBlank(state.deviceInfo.GoBackAfterCompleteIdentityUrl)) {
            logger.println(3, "FinishFragment", "valid uri");

            /*
             * Open the URL in a browser if it is available
             */
            Uri webpage = Uri.parse(state.deviceInfo.GoBackAfterCompleteIdentityUrl).buildUpon().build();
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            // resolveActivity returns null when no installed app handles the view intent; in that
            // case no browser is launched, so startActivity cannot fail with
            // ActivityNotFoundException.
            if (intent.resolveActivity(getMainActivity().getPackageManager()) != null) {
                logger.println(3, "FinishFragment", "Opening browser intent");
                getMainActivity().startActivity(intent);
            }
        }

        String travellerId = getMainActivity().getTravellerId();

        final Intent intent = new Intent();;

        /* Put IDV ID value*/
        intent.putExtra(WRController.IDV_ID_KEY, travellerId);

        /* Put STO Data value*/
        if ( getMainActivity().getIdvHelper().getBoolean("CreateSTO")) {
            // The STO alias is the traveller ID itself, the same value stored under the IDV ID
            // key.
            intent.putExtra(WRController.STO_ALIAS_KEY, getMainActivity().getTravellerId());
        }

        /* Put Mrz Data value*/
        if ( getMainActivity().getIdvHelper().getBoolean("SendDataEndOfJourney")) {
            intent.putExtra(WRController.MRZ_DATA_KEY, buildDocumentJson());
        }

        logger.println(3, "FinishFragment", "finishing with RESULT_OK");
        // setResult has to come before finishAndRemoveTask so the activity that called
        // startActivityForResult receives RESULT_OK with these extras.
        getMainActivity().setResult(Activity.RESULT_OK, intent);
        getMainActivity().finishAndRemoveTask();
    }
}
