/*
 * Intro screen that puts a custom logo layout in place of the action bar's title, styles it with
 * the intro-page theme slot and hides the options menu while it is shown. onStart saves the
 * DisplayMenu setting before turning it off. onStop restores that setting and the regular
 * action-bar and window styling, unless the activity is finishing. updateLogoPadding moves the
 * logo to leave room for the up button and keeps that choice across restarts.
 */
package com.solvenix.wrcontroller;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.solvenix.wrcore.util.ResourceManager;

import res.R;

public class IntroPageFragment extends AppFragmentBase {
    private ImageView logoView;
    /**
     * The last padding choice, reapplied on each start; false until updateLogoPadding is called
     * with true.
     */
    private boolean menuPadded = false;
    /**
     * DisplayMenu as it was before this screen turned it off; restoreMenuState writes it back.
     */
    private boolean savedDisplayMenu;

    @Override
    public void onStart() {
        super.onStart();

        // Read before the overwrite below, so the saved value is the journey's own setting and not
        // this screen's false.
        savedDisplayMenu = getMainActivity().getState().deviceInfo.DisplayMenu;

        ActionBar actionBar = getMainActivity().getSupportActionBar();

        if (actionBar != null) {

            ActionBar.LayoutParams layout =
                    new ActionBar.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            Gravity.CENTER);

            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            View introLayout = LayoutInflater.from(getMainActivity()).inflate(R.layout.intro_page_layout, null);

            logoView = (ImageView)introLayout.findViewById(R.id.logo_image);

            getMainActivity().getResourceManager().styleViewTree(((ViewGroup)introLayout));

            actionBar.setCustomView(introLayout, layout);

            actionBar.setDisplayShowCustomEnabled(true);

            actionBar.setDisplayShowTitleEnabled(false);

            actionBar.setElevation(0);

            // logoView is set only on this branch, so updateLogoPadding needs an earlier start
            // that had an action bar.
            updateLogoPadding(menuPadded);

            getMainActivity().getState().deviceInfo.DisplayMenu = false;

            // Rebuilds the options menu now that DisplayMenu is false.
            getMainActivity().invalidateOptionsMenu();

            getMainActivity().getResourceManager().styleActionBarWithTheme(actionBar, ResourceManager.ThemeSlot.IntroPage);

            getMainActivity().getResourceManager().styleWindowWithTheme(getMainActivity().getWindow(), ResourceManager.ThemeSlot.IntroPage);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Skipped while the activity is finishing, so an activity that is closing is not restyled.
        if (!getMainActivity().isFinishing()) {

            restoreMenuState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    void updateLogoPadding(boolean paddingRight) {
        // 56dp converted to pixels
        int menuWidthPixels = (int) (56 * getMainActivity().getResources().getDisplayMetrics().density);

        if (paddingRight) {
            logoView.setPadding(0, 0, menuWidthPixels, 0);
        } else {
            logoView.setPadding(0, 0, 0, 0);
        }

        ActionBar actionBar = getMainActivity().getSupportActionBar();

        if (actionBar != null) {
            // The up button is shown only when the right padding is applied, which keeps the two
            // in step.
            actionBar.setDisplayHomeAsUpEnabled(paddingRight);
        }

        menuPadded = paddingRight;
    }

    /**
     * Undoes onStart's changes by restoring the saved DisplayMenu, the custom view and the title,
     * then the regular styling; nothing is restored when there is no action bar.
     */
    void restoreMenuState() {
        ActionBar actionBar = getMainActivity().getSupportActionBar();

        if (actionBar != null) {

            getMainActivity().getState().deviceInfo.DisplayMenu = savedDisplayMenu;

            actionBar.setDisplayShowCustomEnabled(false);

            actionBar.setDisplayShowTitleEnabled(true);

            getMainActivity().invalidateOptionsMenu();

            getMainActivity().getResourceManager().styleActionBar(actionBar);

            getMainActivity().getResourceManager().styleWindow(getMainActivity().getWindow());
        }
    }
}
