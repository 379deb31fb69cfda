/*
 * Plain waiting screen that only inflates a content progress layout, keeping its binding from
 * onCreateView until onDestroyView. It sets no text and wires no listeners.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.binding.ContentProgressBinding;

import com.fenrotec.gidv.WRFragmentBase;

public class WaitFragment extends WRFragmentBase {
    private ContentProgressBinding binding;

    public static WaitFragment newInstance(int page) {
        WaitFragment fragment = new WaitFragment();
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
        logger.d("IDVaaSWaitFragment", "onCreateView");
        binding = ContentProgressBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding here lets the destroyed view hierarchy be garbage-collected while
        // the fragment instance lives on.
        binding = null;
    }
}
