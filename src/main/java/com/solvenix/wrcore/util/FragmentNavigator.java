/*
 * Drives screen changes in one fragment container through a FragmentManager held by a process-wide
 * navigator. showFragment replaces the container's fragment, pushes a back stack entry under the
 * tag and records the request code. popFragment undoes the latest entry. The stored request code
 * is shared by every user of the instance and reflects only the most recent showFragment call.
 */
package com.solvenix.wrcore.util;

import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui2.AnimIds;
import app.ui2.BaseFragment;
import app.ui2.ViewIds;

/**
 * Wraps a FragmentManager for the fragment navigation operations we need.
 */
public final class FragmentNavigator {
    private final Logger2 logger = Logger2.getInstance();

    private static FragmentNavigator instance;

    private final FragmentManager fragmentManager;
    private int requestCode;

    /**
     * The cached instance is reused, and the manager passed in is ignored, unless no instance
     * exists yet or the held manager is destroyed.
     */
    public static synchronized FragmentNavigator getInstance(FragmentManager fragmentManager) {
        if (FragmentNavigator.instance == null || FragmentNavigator.instance.fragmentManager.isDestroyed()) {
            FragmentNavigator.instance = new FragmentNavigator(fragmentManager);
        }

        return FragmentNavigator.instance;
    }

    private FragmentNavigator(FragmentManager fragmentManager) {
        logger.println(Log.DEBUG, "WRFragmentManager", "WRFragmentManager initialized");

        this.fragmentManager = fragmentManager;
        // -1 means no fragment has been shown through this navigator yet.
        this.requestCode = -1;
    }

    public void showFragment(BaseFragment frag, int requestCode, String tag, boolean useEntry) {
        this.logger.println(Log.DEBUG, "WRFragmentManager", "Starting new fragment " + tag + " (" + requestCode + ")");
        if (this.fragmentManager != null) {
            this.requestCode = requestCode;

            FragmentTransaction ft = this.fragmentManager.beginTransaction();

            // With useEntry, the pop animations are also used for the forward transition, so the
            // new fragment comes in the way a back navigation would.
            if (useEntry) {
                ft.setCustomAnimations(AnimIds.popEnter, AnimIds.popExit, AnimIds.popEnter, AnimIds.popExit);
            } else {
                ft.setCustomAnimations(AnimIds.enter, AnimIds.exit, AnimIds.popEnter, AnimIds.popExit);
            }

            ft.setReorderingAllowed(true);
            ft.replace(ViewIds.fragmentContainer, frag, tag);
            ft.addToBackStack(tag);
            ft.commit();
        }
    }

    public int getRequestCode() {
        return this.requestCode;
    }

    public boolean popFragment() {
        this.logger.println(Log.DEBUG, "WRFragmentManager", "previousFragment");
        if (this.fragmentManager != null) {
            // popBackStack is asynchronous, so true means a pop was requested, not that a fragment
            // was removed. With an empty back stack, nothing changes.
            this.fragmentManager.popBackStack();
            return true;
        } else {
            return false;
        }
    }
}
