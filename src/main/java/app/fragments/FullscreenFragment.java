/*
 * Base fragment that keeps its screen fullscreen while started. onStart hides the action bar, lets
 * content extend into the display cutout and sets fullscreen window flags. onStop shows the bar
 * again, stops content from using the cutout and clears the fullscreen window flag.
 */
package app.fragments;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import com.fenrotec.gidv.WRFragmentBase;

public class FullscreenFragment extends WRFragmentBase {
    @Override
    public void onStart() {
        super.onStart();
        ActionBar st = getMainActivity().getSupportActionBar();
        if (st != null) {
            st.hide();
        }

        // The layoutInDisplayCutoutMode field exists only from Android P on, hence the version
        // check here and in onStop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowUtils.setLayoutInDisplayCutoutMode(
                    getMainActivity().getWindow().getAttributes(),
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            );
        }
        getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes onStart so a later screen in the same activity gets its action bar and a normal
        // window back.
        ActionBar st = getMainActivity().getSupportActionBar();
        if (st != null) {
            st.show();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowUtils.setLayoutInDisplayCutoutMode(
                    getMainActivity().getWindow().getAttributes(),
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
            );
        }
        getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
