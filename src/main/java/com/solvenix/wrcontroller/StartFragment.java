package com.solvenix.wrcontroller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solvenix.wrcore.restapi.UserJourneyApi;

public class StartFragment extends IntroPageFragment {
    /**
     * This is the event handler for the Start button's onClick message.
     *
     * @param v The view that received the click event.
     */
    private void onStartClicked(View v) {
        // A context counts as valid only if it has at least one catalog step. Otherwise the user
        // goes to page 2.
        if (hasValidContext()) {
            // proceed with the main activity
            logger.println(3, "AppStart", "Valid context");
            // Terms of service come before guidance: page 6 is used when terms are enabled, and
            // page 5 when only guidance is. With neither enabled, the next step starts directly.
            if (getMainActivity().getState().deviceInfo.DisplayTermsOfService) {
                getMainActivity().navigateToPosition(6);
            } else if (getMainActivity().getState().deviceInfo.DisplayGuidanceScreens) {
                getMainActivity().navigateToPosition(5);
            } else {
                getMainActivity().moveToNextStep();
            }
        } else {
            logger.println(3, "AppStart", "Invalid context");
            getMainActivity().navigateToPosition(2);
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param pageNumber Page number.
     * @return A new instance of StartFragment.
     */
    static StartFragment newInstance(int pageNumber) {
        // The page number is stored under "page" so that the fragment can read it back after being
        // recreated.
        StartFragment fragment = new StartFragment();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Method used to check if there is a valid context, and if it has valid steps
     *
     * @return True if valid context
     */
    private boolean hasValidContext() {

        // A null config, a null step list or an empty step list each make the context invalid.
        UserJourneyApi.UserJourneyContext config = getMainActivity().getState().config;
        if (config != null) {
            if (config.ContextCatalogSteps != null && config.ContextCatalogSteps.size() != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.info("AppStart", "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_start, container, false);
        Button startButton = rootView.findViewById(R.id.start_button);
        startButton.setOnClickListener(this::onStartClicked);
        getMainActivity().getResourceManager().styleViewTree((ViewGroup) rootView);
        return rootView;
    }
}
