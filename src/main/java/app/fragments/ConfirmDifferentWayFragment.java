/*
 * Shows one button that opens an alternate identity confirmation web address, built from app
 * settings, and then closes the hosting activity. onCreateView inflates the layout, labels the
 * button from the strings provider, fills the correlation id into the address template and wires
 * the click. The view binding is valid only from onCreateView until onDestroyView.
 */
package app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrotec.appbase.models.ConfirmIdentityOtherText;
import com.fenrotec.gidv.WRFragmentBase;

import app.binding.ButtonTextScrollBinding;

public class ConfirmDifferentWayFragment extends WRFragmentBase {
    private ButtonTextScrollBinding binding;

    /**
     * The page number is kept in the arguments bundle under the key page, so it is still there
     * when the fragment is re-created.
     */
    public static ConfirmDifferentWayFragment newInstance(int page) {
        ConfirmDifferentWayFragment fragment = new ConfirmDifferentWayFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        logger.d("ConfirmDifferentWay", "onCreateView");
        binding = ButtonTextScrollBinding.inflate(inflater, container, false);

        binding.button.setText(getStringsProvider().getStringByKey(ConfirmIdentityOtherText.PrimaryButton.toString()));
        // String.replace swaps every literal {correlationId} in the template and throws if the
        // correlation id is null, so the journey context must be filled before this view is
        // created.
        String inputUrl = getMainActivity().appSettings.getAlternateIDConfirmationUrl()
                .replace("{correlationId}", getMainActivity().appSettings.userJourneyContext.correlationId);
        binding.button.setOnClickListener(v -> openUrlAndFinish(inputUrl, v));
        setWaitState(false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void openUrlAndFinish(String inputUrl, View view) {
        Uri uri = Uri.parse(inputUrl)
                .buildUpon()
                .build();

        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, uri);
        if (openUrlIntent.resolveActivity(this.getMainActivity().getPackageManager()) != null) {
            this.getMainActivity().startActivity(openUrlIntent);
        }
        // The activity finishes even when no app can handle the intent, so a tap always leaves
        // this screen.
        getMainActivity().finish();
    }

    private void setWaitState(Boolean mustWait) {
        logger.d("ConfirmDifferentWay", "setWaitState: Wait state set to " + mustWait);
        if (mustWait) {
            binding.progressBar.setVisibility(View.VISIBLE);
            binding.button.setEnabled(false);
        } else {
            binding.progressBar.setVisibility(View.GONE);
            binding.button.setEnabled(true);
        }
    }
}
