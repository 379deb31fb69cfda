/*
 * Fullscreen waiting screen. Once its view is created, it shows only the progress view, hides the
 * content view and sets the body text from the strings provider.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import com.fenrotec.appbase.models.ConnectingAppText;

import app.binding.QrWaitBinding;

public class QrWaitFragment extends FullscreenFragment {
    private QrWaitBinding binding;

    public static QrWaitFragment newInstance(int page) {
        QrWaitFragment fragment = new QrWaitFragment();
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
        logger.d("QRWaitFragment", "onCreateView");
        binding = QrWaitBinding.inflate(inflater, container, false);
        this.showWaitView();
        binding.bodyText.setText(
                getStringsProvider().getStringByKey(ConnectingAppText.Body.toString())
        );
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Hides the action bar on every resume, on top of the hide inherited from
     * FullscreenFragment.onStart, so the bar stays hidden when the user returns to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        ActionBar st = getMainActivity().getSupportActionBar();
        if (st != null) {
            st.hide();
        }
    }

    /**
     * No method in this class makes the content view visible again.
     */
    private void showWaitView() {
        binding.progressView.setVisibility(View.VISIBLE);
        binding.contentView.setVisibility(View.GONE);
    }
}
