package com.solvenix.wrcontroller;

import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

public class FullScreenFragment extends AppFragmentBase {

    /**
     * The action bar and the fullscreen flag are changed together here.
     */
    @Override
    public void M0() {
        super.M0();
        ActionBar actionBar = getMainActivity().getSupportActionBar();

        if (actionBar != null) {

            actionBar.m();
        }

        getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void N0() {
        // This reverses the changes made in M0.
        super.N0();
        ActionBar actionBar = getMainActivity().getSupportActionBar();

        if (actionBar != null) {

            actionBar.H();
        }

        getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
