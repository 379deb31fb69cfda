/*
 * Full-screen screen: on start it hides the action bar and sets the window's full-screen flag, and
 * on stop it shows the bar again and clears the flag, so later screens get the normal window back.
 */
package com.solvenix.wrcontroller;

import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

public class FullScreenFragment extends AppFragmentBase {

    @Override
    public void onStart() {
        super.onStart();
        ActionBar actionBar = getMainActivity().getSupportActionBar();

        if (actionBar != null) {

            actionBar.hide();
        }

        getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActionBar actionBar = getMainActivity().getSupportActionBar();

        if (actionBar != null) {

            actionBar.show();
        }

        getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
