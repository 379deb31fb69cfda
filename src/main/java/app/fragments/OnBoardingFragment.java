/*
 * Fullscreen onboarding screen with a title, body, image and one action button whose tap moves the
 * activity to another page. The texts and the image come from the strings provider when the view
 * is created. A tap leads to page 6 when the journey context holds both a client context id and a
 * correlation id, and to page 2 otherwise.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrotec.appbase.models.OnboardingText;
import com.fenrotec.appbase.models.CorrelationContext;

import app.binding.ProgressBinding;

public class OnBoardingFragment extends FullscreenFragment {
    private ProgressBinding binding;

    public static OnBoardingFragment newInstance(int page) {
        OnBoardingFragment fragment = new OnBoardingFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The context is checked first so that reading its fields cannot throw when the context is
     * missing.
     */
    private boolean hasJourneyContext() {
        CorrelationContext context = getMainActivity().appSettings.userJourneyContext;
        return context != null && context.clientContextId != null && context.correlationId != null;
    }

    private void onPrimaryClick(View view) {
        this.navigateNext();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        logger.d("OnBoarding", "onCreateView");
        binding = ProgressBinding.inflate(inflater, container, false);
        binding.actionButton.setOnClickListener(this::onPrimaryClick);
        this.bindTexts();
        // The button stays enabled only while the activity's saved index is 0; any other value
        // disables it for this view.
        if (this.getMainActivity().getSavedIndex() != 0) {
            binding.actionButton.setEnabled(false);
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Each text lookup passes its key together with a bundled string resource, except the image
     * alt text, which is looked up by key alone.
     */
    private void bindTexts() {
        binding.includedPanel.titleText.setText(
                getStringsProvider().getStringByKey(OnboardingText.Title.toString(),
                        this.getString(StringIds.titleLabel)
                )
        );
        binding.includedPanel.bodyText.setText(
                getStringsProvider().getStringByKey(OnboardingText.Body.toString(),
                        this.getString(StringIds.bodyLabel)
                )
        );
        binding.actionButton.setText(
                getStringsProvider().getStringByKey(OnboardingText.PrimaryButton.toString(),
                        this.getString(StringIds.primaryButtonLabel)
                )
        );
        binding.includedPanel.imageView.setContentDescription(
                getStringsProvider().getStringByKey(OnboardingText.ImageAltText.toString())
        );
        // The image is replaced only when the provider returns a bitmap, so a null result leaves
        // the view's current image untouched.
        if (getStringsProvider().getImageByKey(OnboardingText.Image.toString()) != null) {
            binding.includedPanel.imageView.setImageBitmap(getStringsProvider().getImageByKey(OnboardingText.Image.toString()));
        }
    }

    private void navigateNext() {
        if (this.hasJourneyContext()) {
            this.getMainActivity().navigateTo(6);
        } else {
            this.getMainActivity().navigateTo(2);
        }
    }
}
