/*
 * Screen with two actions. Its button opens the app-complete redirect address, with the
 * correlation id filled in, in whichever app handles it. Tapping the body text restarts the app at
 * MainActivity through Navigator. Unlike the confirm-another-way screen, opening the address
 * leaves this activity running.
 */
package app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrotec.appbase.models.ApplicationState;
import com.fenrotec.appbase.models.ConfirmIdentityText;
import com.fenrotec.gidv.MainActivity;
import com.fenrotec.gidv.WRFragmentBase;

import app.binding.ScrollTextBinding;

import util.Navigator;

public class RedirectFragment extends WRFragmentBase {
    private ScrollTextBinding binding;

    public static RedirectFragment newInstance(int page) {
        RedirectFragment fragment = new RedirectFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Nothing starts when no installed app resolves the intent, and the fragment stays on screen
     * in either case.
     */
    private void openUrl(String inputUrl, View view) {
        Uri uri = Uri.parse(inputUrl)
                .buildUpon()
                .build();

        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, uri);
        if (openUrlIntent.resolveActivity(this.getMainActivity().getPackageManager()) != null) {
            this.getMainActivity().startActivity(openUrlIntent);
        }
    }

    private void openMainActivity(View v) {
        Navigator.restartApp(getMainActivity(), getActivity(), MainActivity.class);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        binding = ScrollTextBinding.inflate(inflater, container, false);

        ApplicationState applicationState = getMainActivity().appSettings;

        // Every {correlationId} in the template is replaced. The journey context and its
        // correlation id must be non-null, or this line throws while the view is being created.
        String inputUrl = applicationState.getAppCompleteRedirectUrl()
                .replace("{correlationId}", applicationState.userJourneyContext.correlationId);
        binding.actionButton.setText(getStringsProvider().getStringByKey(ConfirmIdentityText.PrimaryButton.toString()));
        binding.actionButton.setOnClickListener(v -> openUrl(inputUrl, v));
        // The body text itself acts as the restart control.
        binding.bodyText.setOnClickListener(this::openMainActivity);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
